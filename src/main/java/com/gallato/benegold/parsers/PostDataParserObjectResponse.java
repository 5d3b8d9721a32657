/*
 * Sends one form-encoded Volley POST and hands the reply to the listener as a JSONObject. It
 * checks connectivity first, optionally shows a progress dialog, and queues on the request queue
 * shared with GetDataParserObject. Being offline, a network error, a body that is not a JSON
 * object, or a listener that throws all end in a call with null, so callers must treat null as
 * failure.
 */
package com.gallato.benegold.parsers;

import android.app.AlertDialog;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.gallato.benegold.R;
import com.gallato.benegold.bl.DialogUtils;
import com.gallato.benegold.util.Util;

import org.json.JSONObject;

import java.util.Map;

/**
 * Sibling of GetDataParserObject: construction fires one form POST of params, and the listener
 * receives the answer parsed as a JSON object, or null on any failure.
 */
public class PostDataParserObjectResponse {

    /**
     * Null unless flag is true; both callbacks test flag before touching it.
     */
    AlertDialog dialog;

    public PostDataParserObjectResponse(final Context context, String methodName, final Map<String, String> params, final boolean flag, final OnGetResponseListner listner) {

        if (!Util.isConnected(context)) {
            Util.showSnakBar(context, context.getResources().getString(R.string.internectconnectionerror));
            listner.onGetResponse(null);
            return;
        }
        if (flag) {
            dialog = DialogUtils.showProgressDialog(context, "Please wait...");
        }

        StringRequest postReq = new StringRequest(Request.Method.POST, methodName,
                response -> {
                    try {
                        // A reply that is empty or is not a JSON object throws here, and the
                        // listener gets null instead.
                        listner.onGetResponse(new JSONObject(response));
                    } catch (Exception e) {
                        listner.onGetResponse(null);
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
            listner.onGetResponse(null);
        }) {
            // Volley form-encodes this map into the body when the request is sent. It is the
            // caller's own map, not a copy, so changes made before then are sent too.
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };

        postReq.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        GetDataParserObject.sharedRequestQueue(context).add(postReq);
    }

    public interface OnGetResponseListner {
        void onGetResponse(JSONObject response);
    }
}
