/*
 * Exercises both ways to sign in: the password form on LoginActivity and the SSO page in
 * SSOActivity's WebView. Password tests fill the form through login() and click sign-in. They read
 * the outcome from the started-activity queue, toasts, field errors and the preferences kept by
 * SharedPreferencesUtils, including what Remember me brings back to the next form. A storage
 * permission request comes after the click, so tests either grant it up front or answer it through
 * onRequestPermissionsResult. SSO tests fetch the portal page's result JSON with portalPage and
 * hand it to the WebView's "app" interface as the page's script would. They check that it counts
 * only for a page started on the portal.
 */
package com.pelbeza.culliganap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.pelbeza.culliganap.activity.HomeScreenActivity;
import com.pelbeza.culliganap.activity.LoginActivity;
import com.pelbeza.culliganap.activity.SSOActivity;
import com.pelbeza.culliganap.utils.SharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller that start() builds; tearDown pauses, stops and destroys each one.
     */
    private final List<ActivityController<?>> built = new ArrayList<>();

    @Before
    public void setUp() {
        Jobs.portal();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : built) {
            c.pause().stop().destroy();
        }
    }

    /**
     * Builds and sets up an activity of the given type, keeps its controller for teardown and
     * returns the running activity. With a null intent, Robolectric supplies a default launch
     * intent.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        built.add(c);
        return c.get();
    }

    private boolean signedIn() {
        return (Boolean) SharedPreferencesUtils.getParam(app, SessionManager.IS_LOGIN, false);
    }

    /**
     * Reads a preference with "" as the default, so a key never written reads as "", which the
     * password check after Remember me relies on.
     */
    private Object pref(String key) {
        return SharedPreferencesUtils.getParam(app, key, "");
    }

    /**
     * Starts a fresh LoginActivity and types the credentials without pressing sign-in, so each
     * test decides when to submit.
     */
    private LoginActivity login(String user, String password) {
        LoginActivity a = start(LoginActivity.class, null);
        ((EditText) a.findViewById(R.id.email)).setText(user);
        ((EditText) a.findViewById(R.id.password)).setText(password);
        return a;
    }

    @Test
    public void rightPasswordOpensHomeAndRememberMeFillsTheNextForm() {
        // Granted up front so the click signs in straight away instead of first asking for storage
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity a = login("approver1", "secret1");
        ((CheckBox) a.findViewById(R.id.saveLoginCheckBox)).setChecked(true);
        a.findViewById(R.id.email_sign_in_button).performClick();
        // Sign-in is asynchronous; peek waits for the start without taking it from the queue.
        Jobs.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(HomeScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertEquals("E1001", pref("employeeId"));
        assertEquals("Approver", pref("roleName"));
        assertEquals("CUS001", pref("customerId"));
        assertEquals(Constants.NORMAL_LOGIN, pref(Constants.LOGIN_TYPE));
        assertTrue(signedIn());

        // A second LoginActivity in the same test reads what Remember me stored from the first.
        LoginActivity next = start(LoginActivity.class, null);
        assertEquals("approver1", ((EditText) next.findViewById(R.id.email)).getText().toString());
        // the user id is remembered, the password is not stored
        assertEquals("", ((EditText) next.findViewById(R.id.password)).getText().toString());
        assertEquals("", pref("saveLoginPassword"));
        assertTrue(((CheckBox) next.findViewById(R.id.saveLoginCheckBox)).isChecked());
    }

    @Test
    public void wrongPasswordShowsThePortalsMessage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        login("approver1", "wrong1").findViewById(R.id.email_sign_in_button).performClick();
        Jobs.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid user id or password", ShadowToast.getTextOfLatestToast());
        // The portal refused the password, so nothing is started and IS_LOGIN stays false.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(signedIn());
    }

    @Test
    public void emptyEmailOrShortPasswordIsRefusedOnTheField() {
        LoginActivity a = login("", "secret1");
        a.findViewById(R.id.email_sign_in_button).performClick();
        // The error is set during the click itself, so it is read without waiting.
        assertEquals(a.getString(R.string.error_field_required), ((EditText) a.findViewById(R.id.email)).getError().toString());

        ((EditText) a.findViewById(R.id.email)).setText("approver1");
        ((EditText) a.findViewById(R.id.password)).setText("se");
        a.findViewById(R.id.email_sign_in_button).performClick();
        assertEquals(a.getString(R.string.error_invalid_password), ((EditText) a.findViewById(R.id.password)).getError().toString());
        // Runs any posted main-looper work, so the checks below would see a permission request or
        // a screen start if the click had led to one.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(a).getLastRequestedPermission());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void storagePermissionIsAskedAndItsAnswerDecides() {
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Denied first, then granted, each on a new LoginActivity, so one test covers both
        // answers.
        for (int answer : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            LoginActivity a = login("approver1", "secret1");
            a.findViewById(R.id.email_sign_in_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(storage[0], shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
            shadowOf(app).clearNextStartedActivities();
            // Delivers the answer straight to the activity. The start queue was cleared just
            // before, so only what this answer starts is seen.
            a.onRequestPermissionsResult(1, storage, new int[]{answer});
        }
        // Only the denial produced this toast; the granted round adds none, so the total stays at
        // 1.
        assertEquals("You must allow permission for update your app.", ShadowToast.getTextOfLatestToast());
        // The granted answer goes on to sign in, which starts Home asynchronously.
        Jobs.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(HomeScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** The portal's page as the WebView's form posts it; answers the JSON its script hands to app.onSSOSuccess. */
    private static String portalPage(String url, String form) throws Exception {
        HttpsURLConnection http = (HttpsURLConnection) new URL(url).openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        String html = new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // The JSON starts at the character after the first '>' following id="sso-result", which is
        // the end of that element's opening tag, and runs to the next </script>.
        int start = html.indexOf('>', html.indexOf("id=\"sso-result\"")) + 1;
        return new JSONObject(html.substring(start, html.indexOf("</script>", start))).toString();
    }

    @Test
    public void ssoPageSignsInAndOpensHome() throws Exception {
        // The SSO button starts SSOActivity; its intent is replayed to build that screen.
        start(LoginActivity.class, null).findViewById(R.id.ssoLogin).performClick();
        WebView web = start(SSOActivity.class, shadowOf(app).getNextStartedActivity()).findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("https://portal.example/mobile/index.psg", url);
        // Reports the page as started on the portal address, as the WebView would. The next test
        // shows that another address here makes the result ignored.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        String json = portalPage(url, "userid=approver2&password=secret2");

        ((SSOActivity.JavaScriptInterface) shadowOf(web).getJavascriptInterface("app")).onSSOSuccess(json);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeScreenActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Constants.SSO_LOGIN, pref(Constants.LOGIN_TYPE));
        assertEquals("E1002", pref("employeeId"));
        assertEquals("approver2@northwind.example", pref("myEmail"));
        assertTrue(signedIn());
    }

    @Test
    public void ssoResultFromAPageOffThePortalIsIgnored() throws Exception {
        // A url extra that points elsewhere still leaves the WebView on the portal page, as the
        // next line asserts.
        WebView web = start(SSOActivity.class, new Intent(app, SSOActivity.class)
                .putExtra("url", "https://elsewhere.example/sso")).findViewById(R.id.webview);
        assertEquals("https://portal.example/mobile/index.psg", shadowOf(web).getLastLoadedUrl());
        // Here the started page is off the portal, so the genuine portal JSON below must not sign
        // anyone in.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://elsewhere.example/sso", null);
        String json = portalPage("https://portal.example/mobile/index.psg", "userid=approver2&password=secret2");
        ((SSOActivity.JavaScriptInterface) shadowOf(web).getJavascriptInterface("app")).onSSOSuccess(json);
        // No screen is started and IS_LOGIN stays false.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(signedIn());
    }
}
