/*
 * Stand-in for the Alipay SDK's PayTask: the official artifact is not served here, and it is a
 * billing service. It takes no payment: every order answers unpaid ("6001"), unless a test's own
 * call to answerPaid(true) makes it answer paid ("9000"). The app never calls answerPaid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static boolean paid;

    public PayTask(Activity activity) {
    }

    public static void answerPaid(boolean answer) {
        paid = answer;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", paid ? "9000" : "6001");
        return result;
    }
}
