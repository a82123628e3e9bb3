/*
 * Shows an About screen with an up button, a title and the app version read through IOUtils. The
 * up button closes the screen.
 */
package com.pelbeza.culliganap.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.culliganap.R;
import com.pelbeza.culliganap.utils.IOUtils;

public class AboutActivity extends BaseActivity {

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Any exception while setting up the bar or the version is logged to Crashlytics, and the
        // screen stays open with whatever was set before the error.
        try {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle("About");
            }
            String Version = IOUtils.getVersionNumber(AboutActivity.this);
            TextView versionLable = findViewById(R.id.version);
            versionLable.setText("Version " + Version);
        } catch (Exception e1) {
            FirebaseCrashlytics.getInstance().log(e1.toString());
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After finish, the item is still passed on to the parent handler.
        if (item.getItemId() == android.R.id.home) {
            AboutActivity.this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
