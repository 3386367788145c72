package com.peltera.CaringStar.Util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

/**
 * Two small helpers for activities.
 */
public class ToolsClass {

    /**
     * 加载对话框
     */
    public Dialog createLoadingDialog(Context context, String msg) {
        // The dialog is returned unshown; the caller decides when to show and dismiss it.
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        return dialog;
    }

    public static void startNewAcyivity(Context context, Class<?> cls) {
        // Starts cls with an explicit intent that carries no extras and no flags.
        context.startActivity(new Intent(context, cls));
    }
}
