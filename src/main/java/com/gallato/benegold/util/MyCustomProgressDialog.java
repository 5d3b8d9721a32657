/*
 * Builds an indeterminate ProgressDialog on the given context and returns it unshown; the message,
 * cancelability and show() are left to the caller.
 */
package com.gallato.benegold.util;

import android.app.ProgressDialog;
import android.content.Context;

public class MyCustomProgressDialog {

    /**
     * An indeterminate progress dialog, not yet shown.
     */
    public static ProgressDialog ctor(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        return dialog;
    }
}
