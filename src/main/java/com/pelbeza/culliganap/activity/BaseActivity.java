/*
 * Base for activities that share session handling. Each subclass listens for a finish broadcast
 * while it is in the foreground, and on receipt shows an expiry dialog whose confirm button logs
 * the user out. User interactions are passed to the application object through touch.
 * setPendingMyIntent lets a caller end a normal login after an hour without use. onCreate builds
 * the filter and receiver that onResume registers and onPause unregisters, so subclasses must call
 * through to all three.
 */
package com.pelbeza.culliganap.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pelbeza.culliganap.Constants;
import com.pelbeza.culliganap.MyApplication;
import com.pelbeza.culliganap.SessionManager;
import com.pelbeza.culliganap.utils.SharedPreferencesUtils;

import java.util.concurrent.TimeUnit;

public abstract class BaseActivity extends AppCompatActivity {
    IntentFilter intentFilter;
    BroadcastReceiver myReceiver;
    public BaseActivity() {
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intentFilter = new IntentFilter();
        // Only this action is matched, so the dialog appears only for that broadcast. The receiver
        // is built here in onCreate because onResume registers it and needs it to exist.
        intentFilter.addAction("com.pelbeza.culligan.ACTION_FINISH");
        myReceiver =new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.v("Second Activity", "Finishing Activity");
                // Skipped when the activity is already closing, so no dialog is opened over an
                // activity that is going away.
                if (!isFinishing()){
                    new SweetAlertDialog(BaseActivity.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("Expired!!!")
                            .setContentText("You session has been expired.")
                            .setConfirmText("Ok")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    SessionManager sessionManager = new SessionManager(BaseActivity.this);
                                    sessionManager.logoutUser();
                                }
                            })
                            .show();
                }
            }
        };

    }
    public MyApplication getApp(){
        return (MyApplication)getApplication();
    }
    @Override
    public void onUserInteraction(){
        super.onUserInteraction();
        // Every touch or key event in any subclass reaches the application object here, so a
        // subclass that overrides this must call super to keep doing so.
        getApp().touch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, so only the foreground activity shows the dialog. onPause
        // must stay paired with this, because unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        registerReceiver(myReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(myReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * prevTime is a wall-clock time in milliseconds and the difference is truncated to whole
     * seconds. 3,599,999 ms gives 3599 and keeps the session; 3,600,000 ms gives 3600 and logs
     * out. When no login type is stored, the default NORMAL_LOGIN applies and the limit holds. Any
     * other stored type is never logged out here.
     */
    public void setPendingMyIntent(long prevTime){
        long currTime       = System.currentTimeMillis();
        long timeDiff       = TimeUnit.MILLISECONDS.toSeconds(currTime - prevTime);

        Object loginType    = SharedPreferencesUtils.getParam(this, Constants.LOGIN_TYPE, Constants.NORMAL_LOGIN);
        // Normal logins expire after an hour of inactivity
        if(loginType.equals(Constants.NORMAL_LOGIN) && timeDiff >= 3600){
            SessionManager sessionManager = new SessionManager(this);
            sessionManager.logoutUser();
        }
    }
}
