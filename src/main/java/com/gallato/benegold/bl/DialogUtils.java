package com.gallato.benegold.bl;

import android.app.ProgressDialog;
import android.content.Context;

import com.gallato.benegold.util.MyCustomProgressDialog;

public class DialogUtils {

    /**
     * Shows a progress dialog that the back key cannot close; the caller dismisses it.
     */
    public static ProgressDialog showProgressDialog(Context context, String message) {
        ProgressDialog dialog = MyCustomProgressDialog.ctor(context);
        dialog.setCancelable(false);
        dialog.setMessage(message);
        dialog.show();
        return dialog;
    }
}
