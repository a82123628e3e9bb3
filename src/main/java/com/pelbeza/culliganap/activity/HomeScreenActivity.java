/*
 * Home screen with a bottom navigation bar bound to a view pager of fragments, with titles set for
 * tab positions 0 to 3. onCreate reads a stored session time. If it is nonzero, onCreate starts
 * the update check and subscribes to a news topic; if it is zero, it logs out instead. The check
 * calls back onUpdateNeeded, which either shows a blocking dialog or goes straight to
 * loadAfterPopup. Only loadAfterPopup builds the UI, registers the device token with the server
 * and listens for badge-count broadcasts that bump the numbers on the home tab's fragment.
 */
package com.pelbeza.culliganap.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.toolbox.JsonObjectRequest;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationAdapter;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationViewPager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pelbeza.culliganap.INetwork;
import com.pelbeza.culliganap.MyApplication;
import com.pelbeza.culliganap.MyFirebaseMessagingService;
import com.pelbeza.culliganap.Network;
import com.pelbeza.culliganap.R;
import com.pelbeza.culliganap.SessionManager;
import com.pelbeza.culliganap.adapter.ViewPagerAdapter;
import com.pelbeza.culliganap.utils.SharedPreferencesUtils;
import com.pelbeza.culliganap.utils.Utility;
import com.pelbeza.culliganap.views.ForceUpdateChecker;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeScreenActivity extends BaseActivity implements ForceUpdateChecker.OnUpdateNeededListener {

    private AHBottomNavigation bottomNavigation;
    private ViewPagerAdapter adapter;
    private AHBottomNavigationViewPager viewPager;
    private ArrayList<AHBottomNavigationItem> bottomNavigationItems = new ArrayList<>();
    private AHBottomNavigationAdapter navigationAdapter;
    private int[] tabColors;

    /**
     * updateBottomNavigationItems builds items only when this and its argument are both true.
     */
    private boolean useMenuResource = true;
    /**
     * Only onDestroy touches this handler, clearing anything posted to it.
     */
    private Handler handler = new Handler();
    /**
     * The fragment the adapter last reported as current; the tab listener refreshes it after
     * switching pages.
     */
    private Fragment currentFragment;
    /**
     * Stays null until loadAfterPopup runs, so it is registered only after the update dialog is
     * passed.
     */
    BroadcastReceiver notificationReceiver;
    /**
     * Set by the first back press and cleared two seconds later; a second press while it is set
     * leaves the screen.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Zero means no stored session; it is also handed to setPendingMyIntent once loading proceeds.
     */
    long sessionMilliseconds = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_home);

        // The default is a Long so the cast holds when the key has never been stored.
        sessionMilliseconds = (Long) SharedPreferencesUtils.getParam(HomeScreenActivity.this, "session_milliseconds", Long.valueOf(0));
        // With no session, nothing is built here; the UI appears only after the update check calls
        // onUpdateNeeded.
        if (sessionMilliseconds != 0) {
            ForceUpdateChecker.with(this).onUpdateNeeded(this).check();
            FirebaseMessaging.getInstance().subscribeToTopic("SmartAPNews");
        } else {
            SessionManager session = new SessionManager(HomeScreenActivity.this);
            session.logoutUser();
        }
    }

    /**
     * Runs once no update is needed or the user picks the "Later" option; everything the screen
     * shows is set up from here.
     */
    private void loadAfterPopup() {
        setPendingMyIntent(sessionMilliseconds);
        // The token arrives asynchronously; a failed fetch only shows a toast and skips device
        // registration, while the UI below is still built.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (!task.isSuccessful()) {
                    Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // A null result throws here and is logged to Crashlytics rather than sent to
                    // the server.
                    String token = Objects.requireNonNull(task.getResult());
                    updateToken(token);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log(e.toString());
                }
            }
        });

        // initUI must come first: init's helpers call methods on bottomNavigation, which initUI
        // looks up.
        initUI();
        init();
        notificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any broadcast matching the badge filter refreshes the home tab's counts.
                setNotificationCount();
            }
        };
        registerReceiver();
    }

    /**
     * Shows a progress dialog that cannot be dismissed and posts the employee id, token and
     * platform; the dialog is also handed to postRequest, and both callbacks cancel it.
     */
    private void updateToken(String token) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(HomeScreenActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("Loading...");
        pDialog.show();
        pDialog.setCancelable(false);
        JSONObject mainObj = new JSONObject();
        try {
            // An employee id that was never stored is sent as an empty string.
            mainObj.put("employeeId", SharedPreferencesUtils.getParam(HomeScreenActivity.this, "employeeId", ""));
            mainObj.put("deviceId", token);
            mainObj.put("deviceType", "Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = Network.postRequest("https://invoices.example/rest/login/register/device", mainObj, new INetwork() {
            @Override
            public void success(JSONObject result) {
                try {
                    pDialog.cancel();
                    // Any status other than "Success", in any letter case, shows the server
                    // message; an empty message or the literal text "null" falls back to the
                    // generic login text.
                    if (!result.optString("status").equalsIgnoreCase("Success")) {
                        String error = result.optString("message");
                        Toast.makeText(HomeScreenActivity.this, error.equals("") | error.equalsIgnoreCase("null") ? "Please enter valid login details!" : error, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(String message) {
                if (pDialog != null) {
                    pDialog.cancel();
                }
                Toast.makeText(HomeScreenActivity.this, "Network problem, please try again!", Toast.LENGTH_SHORT).show();
            }
        }, pDialog);
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Adds one to the counts held by the first page's HomeFragment when the app badge is positive.
     * For example, inProg 3 and completed 5 show "4", "In Process (4)" and "Completed (6)". The
     * fragment's fields are not changed, so repeated broadcasts keep showing one above the stored
     * counts. A failed cast or a view that is not ready yet is logged, not thrown.
     */
    private void setNotificationCount() {
        try {
            int appIconBadgeCount = Utility.getBadgeCount(HomeScreenActivity.this);
            if (appIconBadgeCount > 0) {
                HomeFragment homeFragment = (HomeFragment) adapter.getItem(0);
                homeFragment.tv_circle.setText("" + (homeFragment.inProg + 1));
                homeFragment.tvInProg.setText("In Process (" + (homeFragment.inProg + 1) + ")");
                homeFragment.tvCompleted.setText("Completed (" + (homeFragment.completed + 1) + ")");
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

    /**
     * Sets up an uncolored bar with items from the menu resource, visible, with the selected
     * background shown and titles always shown.
     */
    private void init() {
        updateBottomNavigationColor(false);
        updateBottomNavigationItems(true);
        showOrHideBottomNavigation(true);
        updateSelectedBackgroundVisibility(true);
        setForceTitleHide(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The back-press timer uses its own Handler, so its reset is not cancelled here.
        handler.removeCallbacksAndMessages(null);
        // unRegisterReceiver catches the IllegalArgumentException raised for a receiver that is
        // not registered.
        unRegisterReceiver();
    }

    private void initUI() {

        // Before Lollipop, vector drawables from resources need this compat switch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }

        bottomNavigation = findViewById(R.id.bottom_navigation);
        viewPager = findViewById(R.id.view_pager);

        bottomNavigation.setTranslucentNavigationEnabled(true);


        // On each tab change, this sets the action bar title, hides the keyboard and switches the
        // page without animation, then records the page's fragment.
        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                switch (position) {
                    case 0:
                        getSupportActionBar().setTitle("Home");
                        break;
                    case 1:
                        getSupportActionBar().setTitle("Search");
                        break;

                    case 2:
                        getSupportActionBar().setTitle("Delegation");
                        break;

                    case 3:
                        getSupportActionBar().setTitle("More");
                        break;
                }


                // The keyboard can only be hidden through the window token of the view that has
                // focus.
                View view = getWindow().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // If no fragment is known yet, the adapter is asked before the page changes. When
                // it still has none, the method returns early without asking again.
                if (currentFragment == null) {
                    currentFragment = adapter.getCurrentFragment();
                }


                viewPager.setCurrentItem(position, false);

                if (currentFragment == null) {
                    return true;
                }



                // This read comes after setCurrentItem, so it reflects the newly selected page.
                currentFragment = adapter.getCurrentFragment();

                return true;

            }
        });


        // A limit of 4 keeps neighbouring pages alive while switching, so they are not rebuilt.
        viewPager.setOffscreenPageLimit(4);
        adapter = new ViewPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(adapter);
        currentFragment = adapter.getCurrentFragment();
        getSupportActionBar().setTitle("Home");

    }

    public void updateBottomNavigationColor(boolean isColored) {
        bottomNavigation.setColored(isColored);
    }

    public boolean isBottomNavigationColored() {
        return bottomNavigation.isColored();
    }

    /**
     * tabColors is passed as it stands to setupWithBottomNavigation.
     */
    public void updateBottomNavigationItems(boolean isIconsColored) {
        if (useMenuResource && isIconsColored) {
            navigationAdapter = new AHBottomNavigationAdapter(this, R.menu.bottom_navigation);
            navigationAdapter.setupWithBottomNavigation(bottomNavigation, tabColors);
        }
    }

    public void showOrHideBottomNavigation(boolean isVisible) {
        if (isVisible) {
            // true animates the bar in or out.
            bottomNavigation.restoreBottomNavigation(true);
        } else {
            bottomNavigation.hideBottomNavigation(true);
        }
    }

    public void updateSelectedBackgroundVisibility(boolean isVisible) {
        bottomNavigation.setSelectedBackgroundVisible(isVisible);
    }

    public void setForceTitleHide(boolean forceTitleHide) {
        bottomNavigation.setTitleState(forceTitleHide ? AHBottomNavigation.TitleState.ALWAYS_HIDE : AHBottomNavigation.TitleState.ALWAYS_SHOW);
    }

    /**
     * The new instance runs onCreate again, including the session check and the update check.
     */
    public void reload() {
        startActivity(new Intent(HomeScreenActivity.this, HomeScreenActivity.class));
        finish();
    }

    public int getBottomNavigationNbItems() {
        return bottomNavigation.getItemsCount();
    }

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit.", Toast.LENGTH_SHORT).show();
        // This no-argument Handler posts to the looper of the thread calling onBackPressed, and
        // the flag resets after 2000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Overloads the platform registerReceiver with a one-argument version that listens for the
     * badge-count filter; a rejected registration is printed, not thrown.
     */
    public void registerReceiver() {
        try {
            registerReceiver(notificationReceiver, new IntentFilter(MyFirebaseMessagingService.BADGE_COUNT_FILTER));

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void unRegisterReceiver() {
        try {
            unregisterReceiver(notificationReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpdateNeeded(final String updateUrl, boolean compulsoryUpdate, boolean isCancel) {
        if (compulsoryUpdate) {
            String noBtnTxt = "No, thanks";
            if (isCancel) {
                noBtnTxt = "Later";
            }
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("New version available!!!")
                    .setMessage("Please, update the app to new version to continue.")
                    .setCancelable(false)
                    .setPositiveButton("Update",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    redirectStore(updateUrl);
                                    // Home closes, so coming back without updating starts the app
                                    // and this check again.
                                    HomeScreenActivity.this.finish();
                                }
                            }).setNegativeButton(noBtnTxt,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (isCancel) {
                                        loadAfterPopup();
                                    } else {
                                        HomeScreenActivity.this.finish();
                                    }
                                }
                            }).create();
            dialog.show();
        } else {
            loadAfterPopup();
        }
    }

    private void redirectStore(String updateUrl) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
        // NEW_TASK starts the store link in its own task, separate from this screen's.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
