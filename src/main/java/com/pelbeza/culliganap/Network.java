package com.pelbeza.culliganap;

import android.content.Context;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Posts JSON bodies to the portal as Volley requests. The postRequest* methods that return the
 * request leave queueing to the caller; postRequestWithDialog1 and postWithDialog queue it
 * themselves.
 */
public class Network {

    /**
     * A given progress dialog is closed here on an error only: on success the caller closes it,
     * or turns it into its result alert.
     */
    public static JsonObjectRequest postRequest(String url, JSONObject body, final INetwork iNetwork, final SweetAlertDialog pDialog) {
        return build(url, body, iNetwork, pDialog, false);
    }

    public static JsonObjectRequest postRequest(String url, JSONObject body, INetwork iNetwork) {
        return build(url, body, iNetwork, null, false);
    }

    public JsonObjectRequest postRequest1(String url, JSONObject body, INetwork iNetwork) {
        return build(url, body, iNetwork, null, false);
    }

    /**
     * Shows a "Loading..." dialog that closes when the answer comes, whichever it is.
     */
    public static JsonObjectRequest postRequestWithDialog(Context context, String url, JSONObject body, INetwork iNetwork) {
        return build(url, body, iNetwork, showProgress(context), true);
    }

    public static void postRequestWithDialog1(Context context, String url, JSONObject body, INetwork iNetwork) {
        MyApplication.getInstance().addToRequestQueue(postRequestWithDialog(context, url, body, iNetwork));
    }

    public static void postWithDialog(Context context, String url, JSONObject body, INetwork iNetwork) {
        postRequestWithDialog1(context, url, body, iNetwork);
    }

    private static SweetAlertDialog showProgress(Context context) {
        SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE).setTitleText("Loading...");
        pDialog.setCancelable(false);
        pDialog.show();
        return pDialog;
    }

    private static JsonObjectRequest build(String url, JSONObject body, final INetwork iNetwork,
                                           final SweetAlertDialog pDialog, final boolean closeOnSuccess) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body,
                response -> {
                    if (closeOnSuccess) {
                        close(pDialog);
                    }
                    iNetwork.success(response);
                },
                error -> {
                    close(pDialog);
                    iNetwork.fail(messageOf(error));
                });
        // Approve, reject and the GL changes are not safe to send twice, so a slow answer is
        // waited for rather than retried.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return request;
    }

    private static void close(SweetAlertDialog pDialog) {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.cancel();
        }
    }

    /**
     * The error's message; when it has none, the HTTP status and body, else the error's kind.
     */
    static String messageOf(VolleyError error) {
        if (error.getMessage() != null) {
            return error.getMessage();
        }
        NetworkResponse response = error.networkResponse;
        if (response != null) {
            String body = response.data == null ? "" : new String(response.data, StandardCharsets.UTF_8);
            return "HTTP " + response.statusCode + (body.isEmpty() ? "" : ": " + body);
        }
        return error.getClass().getSimpleName();
    }
}
