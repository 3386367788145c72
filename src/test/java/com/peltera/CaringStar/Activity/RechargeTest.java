/*
 * Robolectric tests that drive the three recharge screens against a local HTTP server from
 * WebServiceStub. RechargeActivity shows the balance and products, RechargeActivity2 pays a typed
 * amount, and RechargeActivity3 pays a fixed product price. Each test signs in through the
 * "globalvariable" shared preferences, and Constant.ServiceUrl is pointed at the server.
 * AsyncTasks wait on a PausedExecutorService until runTasks runs them, so a test can check the
 * loading dialog before and after the request. Every order the server accepts is kept in
 * service.orders, which lastOrder reads. PayTask.answerPaid sets the payment answer per test, and
 * tearDown resets it.
 */
package com.peltera.CaringStar.Activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.peltera.CaringStar.Model.ProductsModel;
import com.peltera.CaringStar.R;
import com.peltera.CaringStar.Util.Constant;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;

import stub.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
    /**
     * The phone number is both the server's key and the signed-in "SIM" preference; if the two
     * differ, the server answers state 1.
     */
    private static final String SIM    = "13800138000";
    /**
     * These are the expected toast texts after a paid and an unpaid PayTask answer, compared
     * exactly with what the activity shows.
     */
    private static final String PAID   = "\u93c0\ue219\u7caf\u93b4\u612c\u59db";
    private static final String UNPAID = "\u93c0\ue219\u7caf\u6fb6\u8fab\u89e6";

    private WebServiceStub        service;
    /**
     * JUnit makes a new test instance for each test, so each test gets its own paused executor.
     */
    private PausedExecutorService executor = new PausedExecutorService();

    @Before
    public void setUp() throws Exception {
        service = new WebServiceStub();
        // This SIM has counttime 120, residuetime 30 and residuedays 15, which
        // showsBalanceAndProductsOfSignedInSim later expects as "120 30 15".
        service.addSim(SIM, 120, 30, 15);
        service.addProduct(SIM, 11, "月卡", 30);
        service.addProduct(SIM, 12, "季卡", 80);
        // This must be set before any activity starts, or the DAL requests would go to the default
        // address instead of this server.
        Constant.ServiceUrl = service.url();
        signIn("token-1");
        // From here on, AsyncTask work is queued rather than run, until runTasks calls
        // executor.runAll.
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    @After
    public void tearDown() {
        service.stop();
        // The paid flag is static, so without this reset a paid answer would leak into the next
        // test.
        PayTask.answerPaid(false);
    }

    private void signIn(String token) {
        // The activities read these keys; alipayPaysTypedAmount shows them sent as Token
        // "token-1", Phone, DeviceId 7 and UserId 9. commit() writes synchronously, so the values
        // exist before the activity reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("globalvariable", Activity.MODE_PRIVATE).edit()
                .putString("Access_Token", token).putString("SIM", SIM).putInt("DeviceID", 7).putInt("UserID", 9).commit();
    }

    private <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // setup() takes the activity through create, start and resume; idling then runs posted
        // main-thread work, but background tasks still wait for runTasks.
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void runTasks() {
        // Queued background work runs first, then the idle delivers its results to the main
        // thread, where the views and dialogs change.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** 点金额输入框, 输入金额, 点充值, 再点弹窗中的buttonId; 返回弹窗, 无弹窗时为null */
    private PopupWindow pay(Activity activity, String money, int buttonId) {
        EditText money_edt = activity.findViewById(R.id.money_edt);
        money_edt.requestFocus();
        shadowOf(activity).setCurrentFocus(activity.getWindow().getCurrentFocus());
        // append adds to the text already in the field. Passing "" keeps it: "80" in
        // RechargeActivity3, or the "25" typed earlier in alipayPaysTypedAmount.
        money_edt.append(money);
        activity.findViewById(R.id.Recharge_Button).performClick();
        // This is null when no popup has been shown, which is how
        // emptyAmountAsksForMoneyAndCancelSendsNothing detects that the empty amount was refused.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null) {
            popup.getContentView().findViewById(buttonId).performClick();
            // The popup button starts the payment request, so the queued task and its callbacks
            // are run here.
            runTasks();
        }
        return popup;
    }

    private String awaitToast() throws InterruptedException {
        // This polls at most 300 times with 10 ms sleeps, about 3 seconds, idling the main looper
        // each time, so a toast that comes after runTasks is still seen. It returns null if no
        // toast appears.
        for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private String lastOrder(String... keys) {
        // This reads the newest recorded order, so call it only after an order is expected; with
        // no orders, get(-1) throws.
        JsonObject order = service.orders.get(service.orders.size() - 1);
        StringBuilder values = new StringBuilder();
        for (String key : keys) {
            // Values are joined with spaces and trim drops the last one; for example ProductId,
            // Money and PayType give "12 80 2".
            values.append(order.get(key).getAsString()).append(' ');
        }
        return values.toString().trim();
    }

    @Test
    public void showsBalanceAndProductsOfSignedInSim() {
        RechargeActivity activity = start(RechargeActivity.class, null);
        // The loading dialog stays open while the GetProduct task sits in the paused executor.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        runTasks();
        assertEquals(SIM, text(activity, R.id.Phone_number_tv));
        assertEquals("120 30 15", text(activity, R.id.time_tv) + " " + text(activity, R.id.month_time_tv)
                + " " + text(activity, R.id.day_time_tv));
        GridView grid = activity.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        // Position 1 is the second product added in setUp, so it renders as name "季卡" with price
        // 80.
        assertEquals("季卡\n80元", ((TextView) grid.getAdapter().getView(1, null, grid)).getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void nonZeroStateShowsNothingAndClosesDialog() {
        // An empty token makes the server answer state 1, so no figures or products arrive, yet
        // the dialog must still close.
        signIn("");
        RechargeActivity activity = start(RechargeActivity.class, null);
        runTasks();
        assertEquals("", text(activity, R.id.time_tv) + text(activity, R.id.day_time_tv));
        assertEquals(0, ((GridView) activity.findViewById(R.id.gridView)).getAdapter().getCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void agreementTurnsRechargeOnAndOff() {
        RechargeActivity activity = start(RechargeActivity.class, null);
        runTasks();
        TextView recharge = activity.findViewById(R.id.Recharge_Button);
        int gray = activity.getResources().getColor(R.color.Color_Gray_little);
        assertFalse(recharge.isEnabled());
        assertEquals(gray, ((ColorDrawable) recharge.getBackground()).getColor());
        ((GridView) activity.findViewById(R.id.gridView)).performItemClick(null, 1, 1);
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.Agreement_cb).performClick();
        assertTrue(recharge.isEnabled());
        assertEquals(R.drawable.button_selecor_blue_greyshallow, shadowOf(recharge.getBackground()).getCreatedFromResId());
        recharge.performClick();
        // With no product chosen, the recharge button opens RechargeActivity2 for a typed amount.
        assertEquals(RechargeActivity2.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.Agreement_cb).performClick();
        assertFalse(recharge.isEnabled());
        assertEquals(gray, ((ColorDrawable) recharge.getBackground()).getColor());
    }

    @Test
    public void backArrowClosesAndCancelStopsRequest() {
        RechargeActivity activity = start(RechargeActivity.class, null);
        // The dialog is cancelled before the queued request runs, and the figures stay empty
        // afterwards.
        ShadowDialog.getLatestDialog().cancel();
        runTasks();
        assertEquals("", text(activity, R.id.time_tv));
        activity.findViewById(R.id.main_title_button_left).performClick();
        assertTrue(activity.isFinishing());

        RechargeActivity2 activity2 = start(RechargeActivity2.class, null);
        activity2.findViewById(R.id.main_title_button_left).performClick();
        assertTrue(activity2.isFinishing());
    }

    @Test
    public void emptyAmountAsksForMoneyAndCancelSendsNothing() {
        RechargeActivity2 activity = start(RechargeActivity2.class, null);
        // An empty amount gives a toast and no popup; with "25", Cancel closes the popup and no
        // order reaches the server.
        assertNull(pay(activity, "", R.id.Cancel_Button));
        assertEquals(activity.getString(R.string.app_PleaseInputMoney), ShadowToast.getTextOfLatestToast());

        assertFalse(pay(activity, "25", R.id.Cancel_Button).isShowing());
        assertTrue(service.orders.isEmpty());
    }

    @Test
    public void alipayPaysTypedAmount() throws Exception {
        RechargeActivity2 activity = start(RechargeActivity2.class, null);
        assertFalse(pay(activity, "25", R.id.Photograph_Button).isShowing());
        // The popup's Photograph_Button leads to PayType 2, and a typed amount is sent with
        // ProductId 0.
        assertEquals("token-1 13800138000 7 9 0 25 2",
                lastOrder("Token", "Phone", "DeviceId", "UserId", "ProductId", "Money", "PayType"));
        assertEquals(UNPAID, awaitToast());

        ShadowToast.reset();
        PayTask.answerPaid(true);
        // The second call leaves "25" in the field and reaches the same button, this time with a
        // paid answer.
        pay(activity, "", R.id.Photograph_Button);
        assertEquals(PAID, awaitToast());
    }

    @Test
    public void weChatPaySendsSignedPayReq() throws Exception {
        // This makes the package manager report an installed com.tencent.mm with these meta-data
        // entries before the activity starts.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 638058496);
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);

        RechargeActivity2 activity = start(RechargeActivity2.class, null);
        pay(activity, "25", R.id.SelectImage_Button);
        // SelectImage_Button leads to PayType 1 for the same amount 25.
        assertEquals("25 1", lastOrder("Money", "PayType"));

        PayReq payReq = new PayReq();
        // The PayReq is read back from the extras of the activity that the app started.
        payReq.fromBundle(shadowOf(activity).getNextStartedActivity().getExtras());
        assertEquals(lastOrder("prepay_id"), payReq.prepayId);
        // The signing string must match the app's exactly: parameters in alphabetical order joined
        // by "&", with the key appended at the end.
        String signed = "appid=YOUR_WECHAT_APP_ID&noncestr=25E484227E160877621C4B3CBE205AA7&package=Sign=WXPay"
                + "&partnerid=YOUR_WECHAT_MCH_ID&prepayid=" + payReq.prepayId + "&timestamp=" + payReq.timeStamp
                + "&key=YOUR_WECHAT_API_KEY";
        byte[] digest = MessageDigest.getInstance("MD5").digest(signed.getBytes());
        // BigInteger(1, digest) reads the digest as positive, and "%032X" gives 32 uppercase hex
        // digits with leading zeros kept.
        assertEquals(String.format("%032X", new BigInteger(1, digest)), payReq.sign);
    }

    @Test
    public void nonZeroPaymentStateCallsNoPaySdk() throws Exception {
        // When the order gets state 1, no payment call follows: no toast, the dialog closes, and
        // the server records nothing.
        signIn("");
        RechargeActivity2 activity = start(RechargeActivity2.class, null);
        pay(activity, "25", R.id.Photograph_Button);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(awaitToast());
        assertTrue(service.orders.isEmpty());
    }

    @Test
    public void listedProductOpensRechargeActivity3AndPaysForIt() throws Exception {
        RechargeActivity activity = start(RechargeActivity.class, null);
        runTasks();
        activity.findViewById(R.id.Agreement_cb).performClick();
        ((GridView) activity.findViewById(R.id.gridView)).performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RechargeActivity3.class.getName(), intent.getComponent().getClassName());
        // Grid position 1 is product 12, passed as a Serializable ItemBean under
        // RechargeActivity2.MODEL.
        assertEquals(12, ((ProductsModel.ItemBean) intent.getSerializableExtra(RechargeActivity2.MODEL)).ProductId);

        RechargeActivity3 activity3 = start(RechargeActivity3.class, intent);
        assertEquals("80", text(activity3, R.id.money_edt));
        pay(activity3, "", R.id.Photograph_Button);
        // Paying with the field as it is sends the product's id and its price of 80.
        assertEquals("12 80 2", lastOrder("ProductId", "Money", "PayType"));
        assertEquals(UNPAID, awaitToast());
    }
}
