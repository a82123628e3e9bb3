/*
 * Robolectric tests of the home screen reached through a real sign-in: registering the messaging
 * token with the portal, the More tab's About and logout, the update dialog, tabs removed before
 * their replies arrive, and a push message raising the badge. Before each test the portal's data
 * is put back to its seed. After each test the four update properties are cleared and every
 * activity built through start() is driven to destroyed, so neither carries into the next test.
 * home() and answerUpdate() build on start(), and device() reads back what the portal recorded.
 */
package com.pelbeza.culliganap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pelbeza.culliganap.activity.AboutActivity;
import com.pelbeza.culliganap.activity.DelegationFragment;
import com.pelbeza.culliganap.activity.HomeFragment;
import com.pelbeza.culliganap.activity.HomeScreenActivity;
import com.pelbeza.culliganap.activity.LoginActivity;
import com.pelbeza.culliganap.utils.SharedPreferencesUtils;
import com.pelbeza.culliganap.utils.Utility;
import com.pelbeza.culliganap.views.ForceUpdateChecker;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * The one Robolectric application; its shadow holds the queue of started activities, and it is
     * the context for the preference reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers made by start(), so tearDown can destroy them. Activities and services built
     * directly with Robolectric are not tracked here.
     */
    private final List<ActivityController<?>> built = new ArrayList<>();

    @Before
    public void setUp() {
        // Starts the server if needed and reseeds it, so every test sees the same invoices and
        // counts.
        Jobs.portal();
    }

    @After
    public void tearDown() {
        // System properties live for the whole JVM, so the update flags set by answerUpdate would
        // otherwise raise the dialog in every later test.
        for (String key : new String[]{ForceUpdateChecker.KEY_UPDATE_REQUIRED, ForceUpdateChecker.KEY_CURRENT_VERSION,
                ForceUpdateChecker.KEY_UPDATE_URL, ForceUpdateChecker.KEY_IS_CANCEL}) {
            System.clearProperty(key);
        }
        for (ActivityController<?> c : built) {
            // Walks each activity through the rest of its lifecycle so its listeners and pending
            // work end with the test.
            c.pause().stop().destroy();
        }
    }

    /**
     * setup() creates, starts, resumes and shows the activity before the controller is recorded
     * for tearDown.
     */
    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        built.add(c);
        return c.get();
    }

    /** Signs approver1 in and opens the Home the sign-in starts. */
    private HomeScreenActivity home() {
        // Drops intents left by earlier steps, so the Home intent read during sign-in is the one
        // this login started.
        shadowOf(app).clearNextStartedActivities();
        HomeScreenActivity home = start(HomeScreenActivity.class, Jobs.signIn("approver1", "secret1"));
        shadowOf(app).clearNextStartedActivities(); // the tabs' own permission requests
        return home;
    }

    private static BottomNavigationView tabs(HomeScreenActivity home) {
        // The navigation view is taken as child 0 of the bottom_navigation container; the cast
        // fails if the layout puts something else first.
        return (BottomNavigationView) ((ViewGroup) home.findViewById(R.id.bottom_navigation)).getChildAt(0);
    }

    /** What the portal recorded as approver1's device, if anything. */
    private static JSONObject device() {
        try {
            // optJSONObject answers null while nothing is recorded for E1001, which is what lets
            // until() poll on it. A missing "devices" key throws instead, and that becomes a test
            // failure.
            return PortalServer.state().getJSONObject("devices").optJSONObject("E1001");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void homeRegistersTheMessagingTokenForTheEmployee() throws Exception {
        // Sign-in comes before the reset, so any device entry found later must have been written
        // by Home after the reset.
        Intent intent = Jobs.signIn("approver1", "secret1");
        PortalServer.reset();
        // Deleting first forces a new token; that value is the one the portal must end up holding
        // as deviceId.
        FirebaseMessaging.getInstance().deleteToken();
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        start(HomeScreenActivity.class, intent);
        // Registration happens off the test's thread, so the portal state is polled until the
        // entry appears.
        Jobs.until(() -> device() != null);
        JSONObject device = device();
        assertEquals(token, device.getString("deviceId"));
        assertEquals("Android", device.getString("deviceType"));
    }

    @Test
    public void moreTabShowsAboutsVersionAndLogsOut() {
        HomeScreenActivity home = home();
        // Item id 3 is the fourth tab; the pager must follow to page 3 and the title to "More".
        tabs(home).setSelectedItemId(3);
        assertEquals(3, ((ViewPager) home.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals("More", home.getSupportActionBar().getTitle());

        home.findViewById(R.id.tv_about).performClick();
        Intent about = shadowOf(app).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        // Robolectric only records the About intent, so the activity is built from it here to read
        // its version text.
        assertEquals("Version 1.0", ((TextView) start(AboutActivity.class, about).findViewById(R.id.version)).getText().toString());

        home.findViewById(R.id.tv_logout).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        // The read defaults to true, so false proves logout stored false rather than the key just
        // being absent.
        assertFalse((Boolean) SharedPreferencesUtils.getParam(app, SessionManager.IS_LOGIN, true));
    }

    /** Opens Home with Remote Config asking for version 2.0 and answers its update dialog with the button given. */
    private HomeScreenActivity answerUpdate(boolean cancelable, int button, String label) {
        // The properties must be in place before home() builds the activity, because the dialog is
        // expected as soon as Home opens.
        System.setProperty(ForceUpdateChecker.KEY_UPDATE_REQUIRED, "true");
        System.setProperty(ForceUpdateChecker.KEY_CURRENT_VERSION, "2.0");
        System.setProperty(ForceUpdateChecker.KEY_UPDATE_URL, "https://store.example/apps/culliganap");
        System.setProperty(ForceUpdateChecker.KEY_IS_CANCEL, String.valueOf(cancelable));
        HomeScreenActivity home = home();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New version available!!!", shadowOf(dialog).getTitle().toString());
        // While the dialog is up the tabs have no items; they appear only once Home goes on, as
        // the Later case below shows with 4.
        assertEquals(0, tabs(home).getMenu().size());
        assertEquals(label, dialog.getButton(button).getText().toString());
        dialog.getButton(button).performClick();
        // Runs what the button click posted to the main looper before the caller checks the
        // outcome.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void forcedUpdateOpensTheStoreClosesHomeOrGoesOnLater() {
        // Non-cancelable dialog: the positive button reads "Update" and opens the store link in an
        // ACTION_VIEW intent.
        HomeScreenActivity home = answerUpdate(false, DialogInterface.BUTTON_POSITIVE, "Update");
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://store.example/apps/culliganap", store.getDataString());
        assertTrue(home.isFinishing());  // coming back starts the app and this check again

        // Declining a non-cancelable update also closes Home.
        assertTrue(answerUpdate(false, DialogInterface.BUTTON_NEGATIVE, "No, thanks").isFinishing());

        // A cancelable dialog labels its negative button "Later"; Home stays open and fills its
        // four tabs.
        home = answerUpdate(true, DialogInterface.BUTTON_NEGATIVE, "Later");
        assertFalse(home.isFinishing());
        assertEquals(4, tabs(home).getMenu().size());
    }

    @Test
    public void tabsLeftBeforeTheirRepliesArriveTakeThemWithoutCrashing() {
        SharedPreferencesUtils.setParam(app, "employeeId", "E9999");  // the portal refuses delegation/assigned
        // Delegated is set true so the refused delegation reply can be seen resetting it to false.
        SharedPreferencesUtils.setParam(app, "isDelegated", true);
        // A bare AppCompatActivity hosts the two fragments alone, without Home or its tabs.
        FragmentManager tabs = Robolectric.buildActivity(AppCompatActivity.class).setup().get().getSupportFragmentManager();
        Fragment home = new HomeFragment(), delegation = new DelegationFragment();
        tabs.beginTransaction().add(android.R.id.content, home).add(android.R.id.content, delegation).commitNow();
        // Both fragments leave before the looper has run, so their requests answer after they are
        // detached; the test passes if the toast and the flag change arrive without an exception.
        tabs.beginTransaction().remove(home).remove(delegation).commitNow();
        Jobs.until(() -> "Unknown employee 'E9999'".equals(ShadowToast.getTextOfLatestToast())
                && !(Boolean) SharedPreferencesUtils.getParam(app, "isDelegated", true));
    }

    @Test
    public void pushMessageRaisesTheBadgeAndHomesCounts() {
        HomeScreenActivity home = home();
        TextView circle = home.findViewById(R.id.tv_circle);
        // Waits for the portal's count of 2 before sending the push, so the change to 3 can only
        // come after the push.
        Jobs.until(() -> circle.getText().toString().equals("2"));
        Bundle message = new Bundle();
        message.putString("notification.title", "New invoice");
        Intent push = new Intent(app, MyFirebaseMessagingService.class).putExtras(message);
        // create() then startCommand() hands the push intent to the service; the title rides in
        // the extras under "notification.title".
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        // The badge count is read right after startCommand returns and must already be 1.
        assertEquals(1, Utility.getBadgeCount(app));
        Jobs.until(() -> circle.getText().toString().equals("3"));
    }
}
