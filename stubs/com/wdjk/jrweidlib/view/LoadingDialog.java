package com.wdjk.jrweidlib.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Stand-in (see util.ActivityStack): one loading dialog at a time.
 */
public class LoadingDialog {
    private static ProgressDialog dialog;

    public static void show(Context context) {
        dismiss(context);
        dialog = ProgressDialog.show(context, null, "Loading...");
    }

    public static void dismiss(Context context) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
