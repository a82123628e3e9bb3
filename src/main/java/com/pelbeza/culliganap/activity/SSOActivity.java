/*
 * Carries out SSO login inside a WebView and turns the page's result into an app session. onCreate
 * clears cookies and WebView data, loads a portal page, and registers a JavaScript bridge named
 * "app". The page reports a result by calling app.onSSOSuccess with a JSON string. The bridge runs
 * navigateToMainActivity only while the last started page has the portal's scheme and host. On
 * success it stores the same user fields as the password login, using the e-mail from the reply
 * and the SSO login type, then clears the task and opens HomeScreenActivity. currentPageUrl is
 * written by the WebViewClient and read by the bridge, which WebView calls on its own background
 * thread; that is why the field is volatile.
 */
package com.pelbeza.culliganap.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.culliganap.Constants;
import com.pelbeza.culliganap.MySingleton;
import com.pelbeza.culliganap.R;
import com.pelbeza.culliganap.SessionManager;
import com.pelbeza.culliganap.utils.SharedPreferencesUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SSOActivity extends AppCompatActivity {
    /**
     * Reference address for isPortalUrl and the fallback page when the intent supplies no usable
     * url.
     */
    private static final String PORTAL_URL = "https://portal.example/mobile/index.psg";

    WebView mWebview;
    String docuUrl;
    private ProgressBar mProgressBar;
    private volatile String currentPageUrl;

    /**
     * Compares only the scheme and host, ignoring case, so any path, query or port on the portal
     * host passes. A different scheme fails. So does a string without a scheme, because getScheme
     * returns null and equalsIgnoreCase(null) is false.
     */
    private static boolean isPortalUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        Uri portal = Uri.parse(PORTAL_URL);
        return portal.getScheme().equalsIgnoreCase(uri.getScheme())
                && portal.getHost().equalsIgnoreCase(uri.getHost());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sso);
        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Removing all cookies makes each visit start without an earlier portal session.
            CookieManager.getInstance().removeAllCookies(null);
        }

        Bundle extras = getIntent().getExtras();
        // The default applies only when the "url" key is missing. Any url that fails isPortalUrl
        // is replaced by the constant.
        String requestedUrl = extras.getString("url", PORTAL_URL);
        docuUrl = isPortalUrl(requestedUrl) ? requestedUrl : PORTAL_URL;

        mProgressBar = findViewById(R.id.progressBar);
        // Scales the bar five times taller.
        mProgressBar.setScaleY(5f);
        mWebview = findViewById(R.id.webview);
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.clearCache(true);
        mWebview.clearHistory();
        mWebview.clearFormData();
        mWebview.clearMatches();
        mWebview.getSettings().setAppCacheEnabled(true);
        mWebview.getSettings().setDomStorageEnabled(true);
        try {
            mWebview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }

        mWebview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebview.getSettings().setUseWideViewPort(true);
        mWebview.getSettings().setBuiltInZoomControls(true);
        mWebview.getSettings().setSupportZoom(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        mWebview.getSettings().setAllowFileAccess(true);
        mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // The bridge is registered before the first loadUrl so that script on the first page can
        // already call window.app.
        mWebview.addJavascriptInterface(new JavaScriptInterface(this), "app");
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Records the start of every navigation, including redirects, so the bridge checks
                // the page now loading.
                currentPageUrl = url;
            }
        });

        mWebview.loadUrl(docuUrl);

        // At 100 the bar is hidden; any lower value shows it again with determinate progress.
        mWebview.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {

                super.onProgressChanged(view, progress);
                mProgressBar.setProgress(progress);
                if (progress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setIndeterminate(false);
                    mProgressBar.setProgress(progress);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem){
        // The action-bar Up arrow closes this screen, returning to whatever is below it.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Unlike LoginActivity, this uses optString, so missing user fields are stored as "" rather
     * than aborting. finishAffinity closes this activity and the ones below it in the task, such
     * as LoginActivity, before HomeScreenActivity starts. A non-success status shows the reply's
     * message; if message is missing, getString throws and the outer catch logs it to Crashlytics.
     */
    private void navigateToMainActivity(JSONObject jsonObject) {
        try {
            String message = jsonObject.getString("status");
            if (message.equalsIgnoreCase("Success")) {
                try {
                    JSONObject userObj = (JSONObject) jsonObject.get("user");
                    SharedPreferencesUtils.setParam(this, "userId", userObj.optString("userId"));
                    SharedPreferencesUtils.setParam(this, "tempEmployeeId", userObj.optString("employeeId"));
                    SharedPreferencesUtils.setParam(this, "employeeId", userObj.optString("employeeId"));
                    SharedPreferencesUtils.setParam(this, "customerId", userObj.optString("customerId", "CUS001"));
                    SharedPreferencesUtils.setParam(this, "userName", userObj.optString("userName"));

                    SharedPreferencesUtils.setParam(this, "myEmail", userObj.optString("emailId"));
                    SharedPreferencesUtils.setParam(this, "temp_emp_email", userObj.optString("emailId"));
                    SharedPreferencesUtils.setParam(this, Constants.LOGIN_TYPE, Constants.SSO_LOGIN);

                    JSONArray roles = (JSONArray) jsonObject.get("roles");
                    for (int i = 0; i < roles.length(); i++) {
                        JSONObject role = roles.getJSONObject(i);
                        if (role.getString("isApproverQueue").equals("1")) {
                            // As in LoginActivity, the last role flagged "1" decides roleName.
                            SharedPreferencesUtils.setParam(this, "roleName", role.optString("roleName"));
                        }
                    }
                    MySingleton.getInstance().setInvoiceChangesDone(true);

                    SessionManager sessionManager = new SessionManager(this);
                    sessionManager.createLoginSession();

                    finishAffinity();
                    Intent i = new Intent(this, HomeScreenActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

    /* Bridge exposed to the page as "app"; receives the SSO login result as JSON */
    public class JavaScriptInterface {

        Context mContext;

        public JavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void onSSOSuccess(String json) {
            // Calls are ignored while no page has started, because currentPageUrl is still null,
            // or when the current page is off the portal scheme and host.
            if (!isPortalUrl(currentPageUrl)) {
                return;
            }
            try {
                // Shows the raw JSON before parsing it. Invalid JSON shows the exception text and
                // logs it.
                Toast.makeText(getApplicationContext(), json, Toast.LENGTH_SHORT).show();
                JSONObject jsonObject = new JSONObject(json);
                navigateToMainActivity(jsonObject);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                FirebaseCrashlytics.getInstance().log(e.toString());
            }
        }
    }

}
