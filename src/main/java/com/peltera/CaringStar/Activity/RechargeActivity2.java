/*
 * Takes an amount typed by the user, offers a payment-method choice in a bottom popup, and posts
 * an order request in a background task. The request is built from the stored token, device id,
 * user id and SIM, plus the Wi-Fi IP. When the server answers with State_0, the returned prepay_id
 * goes to one of two SDKs. Alipay runs on a worker thread and reports back through mHandler as a
 * toast; WeChat receives a signed PayReq. payMode is set by the popup buttons before getPayBill
 * runs, and it decides both the PayType sent and which SDK is called afterwards.
 */
package com.peltera.CaringStar.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.peltera.CaringStar.Logic.PostPaymentDAL;
import com.peltera.CaringStar.Model.PaymentResultModel;
import com.peltera.CaringStar.Model.PostPaymentRequestModel;
import com.peltera.CaringStar.R;
import com.peltera.CaringStar.Util.AuthResult;
import com.peltera.CaringStar.Util.Constant;
import com.peltera.CaringStar.Util.MD5;
import com.peltera.CaringStar.Util.PayResult;
import com.peltera.CaringStar.Util.ToolsClass;

import java.util.Map;
import java.util.concurrent.Executors;

public class RechargeActivity2 extends Activity {
    /**
     * Intent extra key that RechargeActivity uses when sending a product to RechargeActivity3;
     * this class never reads it.
     */
    public static final String MODEL = "model";

    //控件定义
    private ImageView       BackImageView;
    private TextView        TitleText;
    private TextView        phone_tv;                              //当前SIM卡
    protected EditText      money_edt;                             //输入充值金额
    private PopupWindow     SelectPayPopupWindow;

    //全局变量
    private Context          context;
    private SharedPreferences  globalVariablesp;
    private Dialog               progressDialog;
    private PaymentResultModel   paymentModel;
    private AsyncPostPayment     asyncPostPayment;
    public PostPaymentDAL         postPaymentDAL;
    protected PostPaymentRequestModel postPaymentRequestModel;

    // 平台
    public static final int PAY_WX = 1;
    /**
     * These values are stored in payMode and sent unchanged as PayType in the order request.
     */
    public static final int PAY_ZFB = 2;
    private int payMode;

    /**
     * Message codes for mHandler; in this class only aliPay sends a message, with SDK_PAY_FLAG.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the map returned by PayTask.payV2; the cast is unchecked.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();

                    // Success depends only on the status string equalling "9000"; any other value,
                    // including null, shows the second toast.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(RechargeActivity2.this, "\u93c0\ue219\u7caf\u93b4\u612c\u59db", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(RechargeActivity2.this, "\u93c0\ue219\u7caf\u6fb6\u8fab\u89e6", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // Both the status and the result code must match for the first toast; the auth
                    // code is appended in both branches.
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(RechargeActivity2.this,
                                "\u93ba\u581f\u6f48\u93b4\u612c\u59db\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT)
                                .show();

                    } else {
                        Toast.makeText(RechargeActivity2.this,
                                "\u93ba\u581f\u6f48\u6fb6\u8fab\u89e6" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_recharge2);
        init();
        initView();
        initListener();
        initData();
    }

    private String getlocalip(){
        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        String ip = ipAddress == 0 ? "" : (ipAddress & 0xFF) + "."
                +((ipAddress >> 8 ) & 0xFF)+ "."
                +((ipAddress >> 16 ) & 0xFF) + "."
                +(ipAddress >> 24 & 0xFF);
        return ip;
    }

    private void init() {
        context = this;
        globalVariablesp = getSharedPreferences("globalvariable", Activity.MODE_PRIVATE);
        postPaymentRequestModel = new PostPaymentRequestModel();
        postPaymentRequestModel.Token      = globalVariablesp.getString("Access_Token", "");
        // Missing ids default to -1; ProductId is always 0 here, and the order is defined by Money
        // and PayType set later.
        postPaymentRequestModel.DeviceId   = globalVariablesp.getInt("DeviceID", -1);
        postPaymentRequestModel.UserId     = globalVariablesp.getInt("UserID", -1);
        // The IP is captured once at creation and is not refreshed before each payment request.
        postPaymentRequestModel.IP         = getlocalip();
        postPaymentRequestModel.Phone      = globalVariablesp.getString("SIM", "");
        postPaymentRequestModel.ProductId  = 0;
    }

    private void initView() {
        progressDialog = new ToolsClass().createLoadingDialog(context, context.getResources().getString(R.string.app_Loding));
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override public void onCancel(DialogInterface dialog) {
                asyncPostPayment.cancel(true);
            }
        });

        BackImageView = findViewById(R.id.main_title_button_left);
        BackImageView.setImageResource(R.drawable.app_back);
        BackImageView.setVisibility(View.VISIBLE);
        BackImageView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });

        TitleText = findViewById(R.id.main_title_textview_left);
        TitleText.setVisibility(View.VISIBLE);
        TitleText.setText(R.string.RechargeVC_Title);
        phone_tv = findViewById(R.id.Phone_number_tv);
        phone_tv.setText(globalVariablesp.getString("SIM", ""));
        money_edt = findViewById(R.id.money_edt);
        Button Recharge_Button = findViewById(R.id.Recharge_Button);

        Recharge_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here; the text is parsed as an int later, in
                // getPayBill.
                if (money_edt.getText().toString().trim().isEmpty()) {
                    Toast.makeText(context, R.string.app_PleaseInputMoney, Toast.LENGTH_SHORT).show();
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);// 隐藏键盘
                    SettingPopupWindow();
                }
            }
        });
    }

    private void initListener() {

    }

    private void initData() {

    }

    public void SettingPopupWindow() {
        LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // R.id.Photograph_Button serves as the Alipay choice and R.id.SelectImage_Button as the
        // WeChat choice in this popup.
        final View view = factory.inflate(R.layout.select_pay_popview, null, true);

        LinearLayout Alipay_Button = view.findViewById(R.id.Photograph_Button);
        LinearLayout WeChatPay_Button = view.findViewById(R.id.SelectImage_Button);
        Button Cancel_Button = view.findViewById(R.id.Cancel_Button);

        Alipay_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // payMode must be set before getPayBill, which copies it into PayType, and before
                // onPostExecute reads it to pick the SDK.
                payMode = PAY_ZFB;
                getPayBill();
                SelectPayPopupWindow.dismiss();


            }
        });

        WeChatPay_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payMode = PAY_WX;
                getPayBill();
                SelectPayPopupWindow.dismiss();
            }
        });

        Cancel_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectPayPopupWindow.dismiss();
            }
        });

        // A new popup is built on each click; the focusable flag plus a background drawable let
        // outside touches and Back dismiss it.
        SelectPayPopupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        SelectPayPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        SelectPayPopupWindow.setFocusable(true);
        SelectPayPopupWindow.setTouchable(true);
        SelectPayPopupWindow.setOutsideTouchable(true);
        // TitleText only supplies the window; Gravity.BOTTOM with zero offsets places the popup at
        // the bottom of the screen.
        SelectPayPopupWindow.showAtLocation(TitleText, Gravity.BOTTOM, 0, 0);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N) {
            SelectPayPopupWindow.update();
        }
    }

    protected void getPayBill() {
        // Money is the trimmed whole-number text, e.g. " 50 " becomes 50; no unit conversion is
        // done here.
        postPaymentRequestModel.Money = Integer.parseInt(money_edt.getText().toString().trim());
        postPaymentRequestModel.PayType = payMode;
        asyncPostPayment = new AsyncPostPayment();
        asyncPostPayment.executeOnExecutor(Executors.newCachedThreadPool());
        progressDialog.show();
    }



    class AsyncPostPayment extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            postPaymentDAL = new PostPaymentDAL();
            return postPaymentDAL.PostPayment(postPaymentRequestModel);
        }

        @Override
        protected void onPostExecute(String result) {
            // With any state other than State_0, or a payMode outside the two constants, no SDK is
            // called and only the dialog is dismissed.
            if (postPaymentDAL.returnState() == Constant.State_0) {
                paymentModel = postPaymentDAL.returnPaymentModel();
                if (payMode == PAY_WX) {
                    wxPay();
                }else if (payMode == PAY_ZFB){
                    aliPay();
                }
            }
            progressDialog.dismiss();
        }
    }

    /**
     * 支付宝支付业务
     */
    public void aliPay() {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // The server's prepay_id is passed to payV2 as the complete order string.
                String orderInfo = paymentModel.prepay_id;
                // payV2 blocks until the payment flow ends, so it runs on its own thread; the true
                // argument asks the SDK to show its loading view.
                PayTask alipay = new PayTask(RechargeActivity2.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Log.i("msp", result.toString());

                // The result map is posted to mHandler so the toast is shown on the UI thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 微信支付业务
     */

    @SuppressLint("DefaultLocale")
    public void wxPay() {
        // Whole seconds, e.g. 12345678 ms becomes "12345".
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // Signature input is key=value pairs in ascending key order joined with &, e.g.
        // "appid=...&noncestr=...&package=Sign=WXPay&...", then "&key=" and the API key are
        // appended and the MD5 hex digest is uppercased.
        String stringA = "appid=" + "YOUR_WECHAT_APP_ID" +
                "&noncestr=" + "25E484227E160877621C4B3CBE205AA7" +
                "&package="+ "Sign=WXPay"+
                "&partnerid=" + "YOUR_WECHAT_MCH_ID" +
                "&prepayid=" + paymentModel.prepay_id +
                "&timestamp=" + timeStamp;
        String stringSignTemp = stringA + "&key=" + "YOUR_WECHAT_API_KEY";
        String sign =  MD5.getMessageDigest(stringSignTemp.getBytes()).toUpperCase();

        Log.i("123", "sign=" + sign);

        // The false argument turns off signature checking of the WeChat app; the app id must be
        // registered before sendReq.
        final IWXAPI wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        // Each field must carry exactly the value used in stringA, or the signature will not
        // match.
        PayReq payReq = new PayReq();
        payReq.appId       =  "YOUR_WECHAT_APP_ID";                        //公众账号ID
        payReq.nonceStr    =  "25E484227E160877621C4B3CBE205AA7";          //随机字符串
        payReq.packageValue=  "Sign=WXPay";                                //扩展字段
        payReq.partnerId   =  "YOUR_WECHAT_MCH_ID";                        //商户号
        payReq.prepayId    =  paymentModel.prepay_id;                      //预支付ID
        payReq.sign        =  sign;                                        //签名
        payReq.timeStamp   =  timeStamp;                                   //时间戳
        // sendReq only hands the request to the WeChat app; the payment outcome is not handled in
        // this class.
        wxApi.sendReq(payReq);

    }
}
