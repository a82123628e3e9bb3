package com.pelbeza.culliganap;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.pelbeza.culliganap.sessionexpire.DefaultApplock;

import java.io.File;

/**
 * The app's Application: holds the one Volley queue and the session lock that user touches feed.
 */
public class MyApplication extends Application {

    public static final String TAG = MyApplication.class.getSimpleName();
    private static MyApplication mInstance;
    private RequestQueue mRequestQueue;
    private DefaultApplock appLock;
    /**
     * Set to 1 when an invoice action went through, so the list behind it closes on resume.
     */
    public int getBack = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        appLock = new DefaultApplock(this);
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    /**
     * Every user touch restarts the idle clock of the session lock.
     */
    public void touch() {
        appLock.updateTouch();
    }

    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Built as Volley.newRequestQueue builds it on current Android (HttpURLConnection),
            // without that helper's links to the old Apache HTTP client.
            mRequestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
            mRequestQueue.start();
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }
}
