/*
 * Shows and hides one shared progress dialog kept in a static field, so cancelLoading closes
 * whatever showLoadingDialog last opened.
 */
package com.cyvania.pathfinderacademy.utility;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog {

    static ProgressDialog progressDialog;

    public static void showLoadingDialog(Context context, String message) {
        // While a dialog is showing, later calls are ignored, so the dialog keeps the message from
        // the first call.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    public static void cancelLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

}
