/*
 * Fetches a product list and three remaining-time figures in the background, using the token and
 * SIM stored in shared preferences, then fills three text views and a grid. A checkbox gates two
 * routes. The recharge button opens RechargeActivity2 for a typed amount. A grid tap passes the
 * tapped item to RechargeActivity3 under RechargeActivity2.MODEL. A loading dialog is shown while
 * the fetch runs, and cancelling that dialog cancels the task.
 */
package com.peltera.CaringStar.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltera.CaringStar.Adapter.ProductAdapter;
import com.peltera.CaringStar.Logic.ProductDAL;
import com.peltera.CaringStar.Model.ProductsModel;
import com.peltera.CaringStar.Model.ProductsRequestModel;
import com.peltera.CaringStar.R;
import com.peltera.CaringStar.Util.Constant;
import com.peltera.CaringStar.Util.ToolsClass;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class RechargeActivity extends Activity {

    //控件定义
    private ImageView       BackImageView;
    private TextView        TitleText;
    private TextView        phone_tv;                             //当前SIM卡
    private TextView        time_tv;                              //剩余总流量时间
    private TextView        month_time_tv;                        //剩余月流量
    private TextView        day_time_tv;                          //剩余天数
    private GridView        gridView;
    private CheckBox        Agreement_cb;                         //同意协议
    private Button          recharge_Button;                      //充值按钮

    //全局变量
    private Context             context;
    private SharedPreferences   globalVariablesp;
    private Dialog              progressDialog;
    private ProductsRequestModel productsRequestModel;
    private ProductsModel         productsModel;
    private ProductAdapter        productAdapter;
    /**
     * Backing list shared with productAdapter; showView replaces its contents in place, so the
     * adapter, built once over this same instance, sees new items after notifyDataSetChanged.
     */
    private List<ProductsModel.ItemBean> list = new ArrayList<ProductsModel.ItemBean>();
    private ProductDAL productDAL;
    /**
     * Kept in a field so the dialog's cancel listener, registered in initView, can reach the task
     * that initData starts later.
     */
    private AsyncProduct asyncProduct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_recharge);
        init();
        initView();
        initListener();
        // Order matters: init loads the preferences and request model used by initView, and
        // initData needs the grid and the dialog that initView creates.
        initData();
    }

    private void init()
    {
        context             = this;
        globalVariablesp    = getSharedPreferences("globalvariable", Activity.MODE_PRIVATE);
        productsRequestModel= new ProductsRequestModel();
        // Missing keys give empty strings, which are sent in the request unchanged; both values
        // are read once per activity creation.
        productsRequestModel.Token     = globalVariablesp.getString("Access_Token", "");
        productsRequestModel.Phone     = globalVariablesp.getString("SIM", "");
    }

    private void initView()
    {
        progressDialog = new ToolsClass().createLoadingDialog(context, context.getResources().getString(R.string.app_Loding));
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
            @Override public void onCancel(DialogInterface dialog) {
                asyncProduct.cancel(true);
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

        TitleText           = findViewById(R.id.main_title_textview_left);
        TitleText.setVisibility(View.VISIBLE);
        TitleText.setText(R.string.RechargeVC_Title);
        phone_tv            = findViewById(R.id.Phone_number_tv);
        phone_tv.setText(globalVariablesp.getString("SIM", ""));
        time_tv             = findViewById(R.id.time_tv);
        month_time_tv       = findViewById(R.id.month_time_tv);
        day_time_tv         = findViewById(R.id.day_time_tv);
        gridView            = findViewById(R.id.gridView);
        Agreement_cb	    = findViewById(R.id.Agreement_cb);
        recharge_Button		= findViewById(R.id.Recharge_Button);
        recharge_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToolsClass.startNewAcyivity(context, RechargeActivity2.class);
            }
        });

        // The agreement starts unchecked, so the button stays disabled and grey until the checkbox
        // listener enables it.
        Agreement_cb.setChecked(false);
        recharge_Button.setClickable(false);
        recharge_Button.setEnabled(false);
        recharge_Button.setBackgroundColor(getResources().getColor(R.color.Color_Gray_little));
    }

    private void initListener()
    {
        Agreement_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @SuppressLint("NewApi")
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    recharge_Button.setClickable(true);
                    recharge_Button.setEnabled(true);
                    recharge_Button.setBackground(getResources().getDrawable(R.drawable.button_selecor_blue_greyshallow));
                } else {
                    recharge_Button.setClickable(false);
                    recharge_Button.setEnabled(false);
                    recharge_Button.setBackgroundColor(getResources().getColor(R.color.Color_Gray_little));
                }
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid taps do nothing until the agreement is checked, matching the disabled
                // recharge button.
                if (Agreement_cb.isChecked()) {
                    Intent intent = new Intent(context, RechargeActivity3.class);
                    // The item goes through the Intent as an extra, so ItemBean must be
                    // Serializable or Parcelable for this putExtra call to compile.
                    intent.putExtra(RechargeActivity2.MODEL, list.get(position));
                    startActivity(intent);
                }
            }
        });
    }

    private void initData()
    {
        productAdapter = new ProductAdapter(context, list);
        gridView.setAdapter(productAdapter);
        asyncProduct = new AsyncProduct();
        // Each fetch gets a new cached thread pool instead of the default serial executor;
        // doInBackground ignores its parameters.
        asyncProduct.executeOnExecutor(Executors.newCachedThreadPool());
        progressDialog.show();
    }

    private void showView(){
        // Values are shown as raw numbers via String.valueOf, with no units or formatting.
        time_tv.setText(String.valueOf(productsModel.counttime));
        month_time_tv.setText(String.valueOf(productsModel.residuetime));
        day_time_tv.setText(String.valueOf(productsModel.residuedays));
        // Clearing and refilling keeps the same list object that the adapter holds.
        list.clear();
        list.addAll(productsModel.Item);
        productAdapter.notifyDataSetChanged();
    }

    class AsyncProduct extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            // The DAL is stored in a field so onPostExecute, on the UI thread, can read its state
            // and parsed model; the returned string itself is not used.
            productDAL = new ProductDAL();
            return productDAL.GetProduct(productsRequestModel);
        }

        @Override
        protected void onPostExecute(String result) {
            // Only State_0 updates the screen; on any other state the views keep their earlier
            // values, and the dialog is dismissed either way.
            if (productDAL.returnState() == Constant.State_0) {
                productsModel = productDAL.returnProductsModel();
                showView();
            }
            progressDialog.dismiss();
        }
    }
}
