/*
 * Shows a session-expired dialog when an activity of the app resumes an hour or more after the app
 * last lost focus. It registers itself for lifecycle callbacks on the given Application.
 * onActivityPaused and updateTouch stamp mLostFocusDate, and onActivityResumed checks the elapsed
 * seconds through shouldShowUnlockScreen. Confirming the dialog either logs out through
 * SessionManager or restarts at HomeScreenActivity, depending on the stored login type. Each
 * resume also stops the previous Waiter and starts a new one for the same period.
 */
package com.pelbeza.culliganap.sessionexpire;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pelbeza.culliganap.Constants;
import com.pelbeza.culliganap.SessionManager;
import com.pelbeza.culliganap.activity.HomeScreenActivity;
import com.pelbeza.culliganap.utils.SharedPreferencesUtils;

import java.util.Date;

public class DefaultApplock implements Application.ActivityLifecycleCallbacks {
    private Application mCurrentApp;
    final String TAG = "DefaultApplock";
    private Date mLostFocusDate;
    private Waiter waiter;
    /**
     * Limit in milliseconds, 1000 * 60 * 60 = 3,600,000, which is one hour; the expiry check
     * compares seconds against WAIT_TIME / 1000 = 3600.
     */
    private long WAIT_TIME = 1000 * 60 * 60;

    public DefaultApplock(Application app) {
        mCurrentApp = app;
        mCurrentApp.unregisterActivityLifecycleCallbacks(this);
        mCurrentApp.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The earlier Waiter is stopped before the field is replaced, so it is not left running
        // without a reference.
        if (waiter != null)
            waiter.stopThread();
        waiter = new Waiter(activity, WAIT_TIME);
        waiter.start();
        if (shouldShowUnlockScreen()) {
            Log.d(TAG, "time over");
            new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Expired!!!")
                    .setContentText("You session has been expired.")
                    .setConfirmText("Ok")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            // Clearing the stamp stops the dialog from appearing again on the next
                            // resume.
                            mLostFocusDate = null;

                            // LOGIN_TYPE falls back to NORMAL_LOGIN when unset, so a missing
                            // preference takes the logout path.
                            if (SharedPreferencesUtils.getParam(activity, Constants.LOGIN_TYPE, Constants.NORMAL_LOGIN).equals(Constants.NORMAL_LOGIN)) {
                                // session expire
                                SessionManager session = new SessionManager(activity);
                                session.logoutUser();
                            } else {
                                // finishAffinity closes this task's activities, then
                                // HomeScreenActivity opens in a new task with CLEAR_TOP.
                                activity.finishAffinity();
                                Intent intent = new Intent(activity, HomeScreenActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                activity.startActivity(intent);
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * True only when a stamp exists and is at least 3600 s old; a shorter gap clears the stamp, so
     * it cannot add up across resumes. Example: paused at 10:00 and resumed at 10:30 gives 1800 <
     * 3600, so the result is false and the stamp is cleared.
     */
    private boolean shouldShowUnlockScreen() {
        Boolean value = false;
        if (mLostFocusDate != null) {
            Log.d(TAG, "Timeout ->" + timeSinceLocked());
            if (timeSinceLocked() >= WAIT_TIME / 1000) {
                value = true;
            } else {
                mLostFocusDate = null;
            }
        }
        Log.d(TAG, value.toString());
        return value;
    }

    /**
     * Needs mLostFocusDate to be non-null, which the caller checks first. Integer division
     * truncates to whole seconds, and abs keeps the gap positive if the clock moved backwards.
     */
    private int timeSinceLocked() {
        Date now = new Date();
        int diff = (int) ((now.getTime() - mLostFocusDate.getTime()) / 1000);
        return Math.abs(diff);
    }

    @Override
    public void onActivityCreated(Activity a, Bundle b) {
    }

    @Override
    public void onActivityDestroyed(Activity a) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (waiter != null)
            waiter.stopThread();
        // Records when focus was lost, for the next onActivityResumed.
        mLostFocusDate = new Date();
    }

    /**
     * Called on user activity: resets the Waiter and restamps the lost-focus time to now.
     */
    public void updateTouch() {
        if (waiter != null)
            waiter.touch();
        mLostFocusDate = new Date();
    }

    @Override
    public void onActivitySaveInstanceState(Activity a, Bundle b) {
    }

    @Override
    public void onActivityStarted(Activity a) {
    }

    @Override
    public void onActivityStopped(Activity a) {
    }
}
