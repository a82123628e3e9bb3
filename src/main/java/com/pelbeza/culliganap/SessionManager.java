/*
 * Keeps the app's login state in shared preferences and uses it to send the user to the login or
 * home screen. createLoginSession sets the logged-in and session-created flags and the login time.
 * checkLogin reads the logged-in flag to pick a screen, and logoutUser and clearLogin reset it and
 * drop the push-messaging topic subscription and token. Every method uses the Activity given to
 * the constructor, both as the preferences context and to launch the next screen.
 */
package com.pelbeza.culliganap;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pelbeza.culliganap.activity.HomeScreenActivity;
import com.pelbeza.culliganap.activity.LoginActivity;
import com.pelbeza.culliganap.sessiontimeout.MyScheduledReceiver;
import com.pelbeza.culliganap.utils.SharedPreferencesUtils;

public class SessionManager {

    public static final String IS_LOGIN = "IsLoggedIn";
    private static final String KEY_PHONE = "phone";
    private static final String IS_SESSION_CREATED = "IsSessionCreated";
    /**
     * Holds the login moment as epoch milliseconds from System.currentTimeMillis, written on each
     * createLoginSession call.
     */
    public static final String SESSION_MILLISECONDS = "session_milliseconds";
    private final Activity _context;


    public SessionManager(Activity context) {
        this._context = context;
    }


    /**
     * Call after a successful login. All three keys are overwritten, so calling it again restarts
     * the stored session time.
     */
    public void createLoginSession() {
        SharedPreferencesUtils.setParam(_context, IS_LOGIN, true);
        SharedPreferencesUtils.setParam(_context, IS_SESSION_CREATED, true);
        SharedPreferencesUtils.setParam(_context, SESSION_MILLISECONDS, System.currentTimeMillis());

    }

    /**
     * Both branches start the new screen with NEW_TASK and CLEAR_TOP. The home branch also resets
     * the session-created flag to false before leaving.
     */
    public void checkLogin(String myacestatus) {

        if (!this.isLoggedIn()) {
            Intent i = new Intent(_context, LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            _context.startActivity(i);

        } else {


            Intent i = new Intent(_context, HomeScreenActivity.class);
            SharedPreferencesUtils.setParam(_context, IS_SESSION_CREATED, false);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            _context.startActivity(i);
        }

    }


    public void logoutUser() {
        clearLogin();

        try {
            AlarmManager alarmMgr = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(_context, MyScheduledReceiver.class);

            // Cancel only reaches an alarm whose PendingIntent matches this one: the same receiver
            // component and request code 0. Any exception here is logged, and logout still goes on
            // to the login screen.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(_context, 0, intent, 0);
            if (alarmIntent != null) {
                alarmMgr.cancel(alarmIntent);
            }

        } catch (Exception e1) {
            FirebaseCrashlytics.getInstance().log(e1.toString());
        }
        // finishAffinity closes this activity and the ones below it with the same affinity, so
        // Back from the login screen cannot return to signed-in screens.
        _context.finishAffinity();
        Intent i = new Intent(_context, LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        _context.startActivity(i);
    }


    public void clearLogin() {
        FirebaseMessaging.getInstance().unsubscribeFromTopic("SmartAPNews");
        FirebaseMessaging.getInstance().deleteToken();
        SharedPreferencesUtils.setParam(_context, IS_LOGIN, false);
    }


    public boolean isLoggedIn() {
        // A missing key reads as false. The Boolean cast relies on getParam returning the type of
        // its default.
        return (Boolean) SharedPreferencesUtils.getParam(_context, IS_LOGIN, false);
    }


}
