/*
 * Checks where the splash screen leads after its two-second wait: to LoginActivity on a fresh
 * start, and to HomeScreenActivity once IS_LOGIN is stored as true. afterSplash builds the splash
 * and stops the looper clock just short of two seconds to confirm nothing has started yet. It then
 * moves past the two seconds and returns the class that was started.
 */
package com.pelbeza.culliganap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import com.pelbeza.culliganap.activity.HomeScreenActivity;
import com.pelbeza.culliganap.activity.LoginActivity;
import com.pelbeza.culliganap.activity.SplashScreenActivity;
import com.pelbeza.culliganap.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private String afterSplash() {
        Application app = RuntimeEnvironment.getApplication();
        long t0 = SystemClock.uptimeMillis();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // The splash's fade-in runs on the looper clock during setup; the 2 s count from onCreate.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900 - (SystemClock.uptimeMillis() - t0)));
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(app).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void splashOpensLoginWhenNobodyIsSignedIn() {
        assertEquals(LoginActivity.class.getName(), afterSplash());
    }

    @Test
    public void splashOpensHomeWhenASessionExists() {
        // Only the login flag is stored; it is enough for the splash to choose Home.
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), SessionManager.IS_LOGIN, true);
        assertEquals(HomeScreenActivity.class.getName(), afterSplash());
    }
}
