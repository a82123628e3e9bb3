/*
 * Shows a fading splash image for two seconds, then sets a shared invoice-changes flag, hands off
 * to SessionManager.checkLogin and closes itself.
 */
package com.pelbeza.culliganap.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.pelbeza.culliganap.MySingleton;
import com.pelbeza.culliganap.R;
import com.pelbeza.culliganap.SessionManager;

public class SplashScreenActivity extends BaseActivity {
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.hide();

        setContentView(R.layout.activity_splash_screen);

        View img_splash = findViewById(R.id.img_splash);
        YoYo.with(Techniques.FadeIn)
                .duration(1000)
                .playOn(img_splash);

        // The interval equals the total length, so onTick does nothing and onFinish runs once
        // after 2000 ms; the 1000 ms fade-in fills the first half of that time.
        timer = new CountDownTimer(2000, 2000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Set before checkLogin runs, so whatever follows already sees the flag as true.
                MySingleton.getInstance().setInvoiceChangesDone(true);
                SessionManager sessionManager = new SessionManager(SplashScreenActivity.this);
                sessionManager.checkLogin("");
                // Finishing removes the splash, so pressing back from the next screen does not
                // return to it.
                finish();
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving during the splash stops the timer, so no next screen opens.
        timer.cancel();
    }
}
