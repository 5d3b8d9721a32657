/*
 * Two static helpers the request wrappers call around a request: a connectivity test on the active
 * network, and a long message shown over the screen.
 */
package com.gallato.benegold.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

public class Util {

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network counts as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A snackbar over the activity's content, or a toast when the context is not an activity.
     */
    public static void showSnakBar(Context context, String message) {
        if (context instanceof Activity) {
            // A snackbar needs a view to attach to, and the activity's content view serves as that
            // anchor; other contexts have no such view, hence the toast.
            Snackbar.make(((Activity) context).findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
}
