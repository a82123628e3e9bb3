/*
 * Checks how a session ends in three cases: after an hour idle on the main looper, after an hour
 * in the background, and when Home opens an hour after sign-in. Each case signs in through Jobs,
 * stores the login type Home reads, and builds Home. expired() then finds the "Expired!!!" dialog,
 * and once it is confirmed nextStarted() and signedIn() read what the app did. Password sessions
 * end at the login screen with IS_LOGIN false; SSO sessions stay signed in and, coming back from
 * the background, reopen Home. Every controller built goes into built so that tearDown destroys
 * it.
 */
package com.pelbeza.culliganap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.pelbeza.culliganap.activity.HomeScreenActivity;
import com.pelbeza.culliganap.activity.LoginActivity;
import com.pelbeza.culliganap.sessionexpire.DefaultApplock;
import com.pelbeza.culliganap.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /**
     * One hour in milliseconds, 60 × 60 × 1000 = 3,600,000; each test uses it as the idle time,
     * the background time or the session age.
     */
    private static final long HOUR = 60 * 60 * 1000;
    private final Application app = RuntimeEnvironment.getApplication();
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

    /** Signs approver1 in, stores the login type given, and opens Home once its first answers are in. */
    private ActivityController<HomeScreenActivity> home(String loginType) {
        // Emptied first so that nextStarted() sees only screens started after this sign-in.
        shadowOf(app).clearNextStartedActivities();
        Intent intent = Jobs.signIn("approver1", "secret1");
        // Stored before Home is built, so Home starts with the login type the test chose.
        SharedPreferencesUtils.setParam(app, Constants.LOGIN_TYPE, loginType);
        ActivityController<HomeScreenActivity> c = Robolectric.buildActivity(HomeScreenActivity.class, intent).setup();
        built.add(c);
        // Waits for the latest dialog to close. Some dialog must have been shown by now, since
        // getLatestDialog returns null otherwise.
        Jobs.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        return c;
    }

    /**
     * Returns the last shown dialog that is still showing and titled "Expired!!!", or null if
     * there is none. Later matches overwrite earlier ones in the loop.
     */
    private static SweetAlertDialog expired() {
        SweetAlertDialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof SweetAlertDialog && "Expired!!!".equals(((SweetAlertDialog) d).getTitleText())) {
                found = (SweetAlertDialog) d;
            }
        }
        return found;
    }

    /**
     * Reads IS_LOGIN, defaulting to false when nothing has been stored.
     */
    private boolean signedIn() {
        return (Boolean) SharedPreferencesUtils.getParam(app, SessionManager.IS_LOGIN, false);
    }

    /** The next screen of the app's that was started, past system permission requests. */
    private String nextStarted() {
        // Skips intents with no component, such as permission requests, and returns the class name
        // of the first app screen, or null when the queue runs out.
        Intent next = shadowOf(app).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(app).getNextStartedActivity();
        }
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void idleForTheWaitersPeriodShowsExpiredAndOkLogsOut() {
        home(Constants.NORMAL_LOGIN);
        // Advances the main looper's clock by a full hour with no input, which brings up the
        // expired dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HOUR));
        Jobs.until(() -> expired() != null);
        expired().getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        assertFalse(signedIn());
        assertEquals(LoginActivity.class.getName(), nextStarted());
    }

    @Test
    public void backFromTheBackgroundAfterAnHourLogsOutPasswordSessionsAndReopensHomeForSso() throws Exception {
        // The lost-focus date sits in private fields, reached by reflection: appLock on the
        // application, and mLostFocusDate on its DefaultApplock.
        Field lock = MyApplication.class.getDeclaredField("appLock");
        Field lost = DefaultApplock.class.getDeclaredField("mLostFocusDate");
        lock.setAccessible(true);
        lost.setAccessible(true);
        for (String type : new String[]{Constants.NORMAL_LOGIN, Constants.SSO_LOGIN}) {
            ActivityController<HomeScreenActivity> c = home(type);
            // Stopping Home sends the app to the background before its lost-focus date is moved
            // back.
            c.pause().stop();
            // Backdates the moment focus was lost by one hour, as if the app had been away that
            // long.
            lost.set(lock.get(app), new Date(System.currentTimeMillis() - HOUR));
            // Bringing Home back to the front shows the expired dialog, which is confirmed below
            // without waiting.
            c.restart().start().resume();
            // Cleared so the check below sees only what the confirm button starts.
            shadowOf(app).clearNextStartedActivities();
            expired().getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
            assertTrue(c.get().isFinishing());
            boolean password = type.equals(Constants.NORMAL_LOGIN);
            // A password login goes to LoginActivity and signs out; SSO starts HomeScreenActivity
            // again and keeps IS_LOGIN true.
            assertEquals((password ? LoginActivity.class : HomeScreenActivity.class).getName(), nextStarted());
            assertEquals(!password, signedIn());
        }
    }

    @Test
    public void homeOpenedAnHourAfterAPasswordSignInLogsOutButNotAfterSso() {
        for (String type : new String[]{Constants.SSO_LOGIN, Constants.NORMAL_LOGIN}) {
            shadowOf(app).clearNextStartedActivities();
            Intent intent = Jobs.signIn("approver1", "secret1");
            SharedPreferencesUtils.setParam(app, Constants.LOGIN_TYPE, type);
            // The session start is stored an hour back, so Home finds the session already an hour
            // old when it is created.
            SharedPreferencesUtils.setParam(app, SessionManager.SESSION_MILLISECONDS, System.currentTimeMillis() - HOUR);
            ActivityController<HomeScreenActivity> c = Robolectric.buildActivity(HomeScreenActivity.class, intent).setup();
            built.add(c);
            boolean password = type.equals(Constants.NORMAL_LOGIN);
            // Password: LoginActivity is started, IS_LOGIN is false and Home is finishing. SSO:
            // nothing is started, the user stays signed in and Home is kept.
            assertEquals(password ? LoginActivity.class.getName() : null, nextStarted());
            assertEquals(!password, signedIn());
            assertEquals(password, c.get().isFinishing());
        }
    }
}
