/*
 * Decides, from Firebase Remote Config values, whether the installed app must be updated, and
 * reports the result to a listener. The Builder collects the context and listener; Builder.check
 * builds the checker and runs check at once. check compares the remote expected version with the
 * installed versionName after letters and hyphens are removed.
 */
package com.pelbeza.culliganap.views;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class ForceUpdateChecker {
    private static final String TAG = "ForceUpdateChecker";
    /**
     * Remote Config parameter keys read by check.
     */
    public static final String KEY_UPDATE_REQUIRED = "force_update_required";
    public static final String KEY_CURRENT_VERSION = "force_update_current_version";
    public static final String KEY_UPDATE_URL = "force_update_store_url";
    public static final String KEY_IS_CANCEL = "force_is_cancel";
    public static final String IMAGE_LIMIT_SIZE = "choicepay_image_limit_size";

    private OnUpdateNeededListener onUpdateNeededListener;
    private Context context;

    public static ForceUpdateChecker.Builder with(Context context) {
        return new ForceUpdateChecker.Builder(context);
    }

    public ForceUpdateChecker(Context context, OnUpdateNeededListener onUpdateNeededListener) {
        this.context = context;
        this.onUpdateNeededListener = onUpdateNeededListener;
    }

    /**
     * Reads the currently active Remote Config values without fetching. It has three outcomes:
     * flag off gives ("", false, false); flag on with different versions gives (url, true, cancel
     * flag); flag on with equal versions gives ("", false, cancel flag). The listener is called
     * every time, so it must be set.
     */
    public void check() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        String currentVersion = remoteConfig.getString(KEY_CURRENT_VERSION);
        String appVersion = getAppVersion(context);
        String updateUrl = remoteConfig.getString(KEY_UPDATE_URL);
        boolean isCancelAvailable = remoteConfig.getBoolean(KEY_IS_CANCEL);

        if (remoteConfig.getBoolean(KEY_UPDATE_REQUIRED)) {
            // Exact string comparison, so "1.2" and "1.2.0" count as different and make an update
            // required.
            if (!TextUtils.equals(currentVersion, appVersion)) {
                onUpdateNeededListener.onUpdateNeeded(updateUrl, true, isCancelAvailable);
            } else {
                onUpdateNeededListener.onUpdateNeeded("", false, isCancelAvailable);
            }
        } else {
            onUpdateNeededListener.onUpdateNeeded("", false, false);
        }
    }

    public static String getAppVersion(Context context) {
        String result = "";

        try {
            result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // Removes every letter and hyphen, so "1.4.2-beta" becomes "1.4.2".
            result = result.replaceAll("[a-zA-Z]|-", "");
        } catch (PackageManager.NameNotFoundException e) {
            // On lookup failure the result stays "", which differs from any non-empty remote
            // version.
            Log.e(TAG, e.getMessage());
        }

        return result;
    }

    public interface OnUpdateNeededListener {
        void onUpdateNeeded(String updateUrl, boolean isRequired, boolean isCancelAvailable);
    }

    /**
     * Collects the context and listener; check builds the checker and runs it in one call.
     */
    public static class Builder {
        private Context context;
        private OnUpdateNeededListener onUpdateNeededListener;

        public Builder(Context context) {
            this.context = context;
        }

        public ForceUpdateChecker.Builder onUpdateNeeded(OnUpdateNeededListener onUpdateNeededListener) {
            this.onUpdateNeededListener = onUpdateNeededListener;
            return this;
        }

        public ForceUpdateChecker build() {
            return new ForceUpdateChecker(context, onUpdateNeededListener);
        }

        public ForceUpdateChecker check() {
            ForceUpdateChecker forceUpdateChecker = build();
            forceUpdateChecker.check();
            return forceUpdateChecker;
        }
    }
}
