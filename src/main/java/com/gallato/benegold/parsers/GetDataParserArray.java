/*
 * Wraps one Volley GET that answers with a JSON array. The constructor checks connectivity, may
 * show a progress dialog, and queues the request on the queue it shares with GetDataParserObject.
 * Every outcome is reported through the listener: being offline or a network error reaches it as
 * null after a snackbar, and a listener that throws on the array is called a second time with
 * null.
 */
package com.gallato.benegold.parsers;

import android.app.AlertDialog;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonArrayRequest;
import com.gallato.benegold.R;
import com.gallato.benegold.bl.DialogUtils;
import com.gallato.benegold.util.Util;

import org.json.JSONArray;

/**
 * Sibling of GetDataParserObject for links that answer a JSON array: construction fires one GET,
 * and the listener receives the array, or null on any failure.
 */
public class GetDataParserArray {

    /**
     * Set only when flag is true; every use tests flag first, so it stays null when no dialog was
     * asked for.
     */
    AlertDialog dialog;

    public GetDataParserArray(final Context context, String methodName, final boolean flag, final OnGetResponseListener listener) {

        // When offline, the listener gets null before the constructor returns, with no dialog
        // shown and no request queued.
        if (!Util.isConnected(context)) {
            Util.showSnakBar(context, context.getResources().getString(R.string.internectconnectionerror));
            listener.onGetResponse(null);
            return;
        }
        if (flag) {
            dialog = DialogUtils.showProgressDialog(context, "Please wait...");
        }

        JsonArrayRequest jsonReq = new JsonArrayRequest(Request.Method.GET, methodName, null,
                response -> {
                    try {
                        listener.onGetResponse(response);
                    } catch (Exception e) {
                        listener.onGetResponse(null);
                        e.printStackTrace();
                    }
                    if (flag && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }, error -> {
            if (flag && dialog.isShowing()) {
                dialog.dismiss();
            }
            Util.showSnakBar(context, context.getResources().getString(R.string.networkerror));
            listener.onGetResponse(null);
        });

        // Initial timeout of 0 ms with Volley's default retry count and backoff multiplier, the
        // same policy the POST wrapper uses.
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        GetDataParserObject.sharedRequestQueue(context).add(jsonReq);
    }

    public interface OnGetResponseListener {
        void onGetResponse(JSONArray response);
    }
}
