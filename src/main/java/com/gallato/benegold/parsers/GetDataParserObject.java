/*
 * Fetches a JSON object with an HTTP GET through Volley and passes it to a listener the caller
 * supplies, optionally behind a progress dialog that cannot be cancelled. The constructor does all
 * the work: it checks connectivity, builds the request with its success and error callbacks, and
 * queues it on one static queue shared by every instance. Each outcome ends in a listener call,
 * and a null argument means no result.
 */
package com.gallato.benegold.parsers;

import android.app.AlertDialog;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.gallato.benegold.R;
import com.gallato.benegold.util.MyCustomProgressDialog;
import com.gallato.benegold.util.Util;

import org.json.JSONObject;

public class GetDataParserObject {

    AlertDialog dialog;

    Context mContext;
    public GetDataParserObject(final Context context, String methodName, final boolean flag, final OnGetResponseListner listner){

        mContext = context;

        // This check runs before any dialog or request exists, so when offline the listener gets
        // null before the constructor returns and nothing is queued.
        if (!Util.isConnected(context)) {
            Util.showSnakBar(context, context.getResources().getString(R.string.internectconnectionerror));
            listner.onGetResponse(null);
            return;
        }
        // The dialog is assigned only here, and showpDialog and hidepDialog are called only under
        // the same flag, so they never see a null dialog.
        if(flag) {

            dialog = MyCustomProgressDialog.ctor(context);
            dialog.setCancelable(false);
            dialog.setMessage("Please wait...");
            showpDialog();

        }

        JsonObjectRequest  jsonReq;
        jsonReq = new JsonObjectRequest(Request.Method.GET, methodName, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // If the listener throws while handling a real response, it is called a
                        // second time with null, so one request can reach it twice.
                        try{
                            listner.onGetResponse(response);
                        }catch (Exception e){
                            listner.onGetResponse(null);
                            e.printStackTrace();
                        }

                        // On success the dialog is hidden after the listener runs, while on error
                        // it is hidden first.
                        if(flag) {
                            hidepDialog();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(flag) {
                    hidepDialog();
                }
                Util.showSnakBar(context, context.getResources().getString(R.string.networkerror));
                listner.onGetResponse(null);
                VolleyLog.d("Error: " + error.getMessage());
            }
        });

        // Adding request to request queue
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        // The retry policy above sets an initial timeout of 0 ms with Volley's default retry count
        // and backoff multiplier.
        addToRequestQueue(jsonReq);
    }

    private static RequestQueue mRequestQueue;

    /**
     * One queue on the application context serves every request object, here and in the other
     * parsers.
     */
    public RequestQueue getRequestQueue() {
        return sharedRequestQueue(mContext);
    }

    /**
     * Creates the queue on the first call and returns it on every later call, ignoring the context
     * passed then. Using the application context keeps the queue from holding on to the first
     * caller's context object.
     */
    static RequestQueue sharedRequestQueue(Context context) {
        // lazy initialize the request queue, the queue instance will be
        // created when it is accessed for the first time
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());

        }

        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    private void showpDialog() {
        if (!dialog.isShowing())
            dialog.show();
    }

    private void hidepDialog() {
        if (dialog.isShowing())
            dialog.dismiss();
    }

    public interface OnGetResponseListner{
        void onGetResponse(JSONObject response);
    }
}
