package com.pelbeza.culliganap.permissionutils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Asks for runtime permissions and runs each request's action when the activity hands on the
 * system's answer through notifyPermissionsChange.
 */
public class PermissionsManager {

    private static final int REQUEST_CODE = 1;
    private static PermissionsManager instance;
    private final List<Pending> pending = new ArrayList<>();

    private static class Pending {
        final List<String> permissions;
        final PermissionsResultAction action;

        Pending(List<String> permissions, PermissionsResultAction action) {
            this.permissions = permissions;
            this.action = action;
        }
    }

    public static synchronized PermissionsManager getInstance() {
        if (instance == null) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    /**
     * Runs action.onGranted at once when every permission is already granted; otherwise asks the
     * system for the missing ones.
     */
    public void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions, PermissionsResultAction action) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            action.onGranted();
            return;
        }
        pending.add(new Pending(missing, action));
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    /**
     * Settles every waiting request that this answer concerns: granted when each of its
     * permissions was granted. An empty answer (the request was cancelled) denies them all.
     */
    public void notifyPermissionsChange(String[] permissions, int[] results) {
        List<String> answered = Arrays.asList(permissions);
        List<PermissionsResultAction> granted = new ArrayList<>();
        List<PermissionsResultAction> denied = new ArrayList<>();
        Iterator<Pending> iterator = pending.iterator();
        while (iterator.hasNext()) {
            Pending request = iterator.next();
            boolean concerned = answered.isEmpty();
            boolean allGranted = !answered.isEmpty();
            for (String permission : request.permissions) {
                int i = answered.indexOf(permission);
                if (i < 0) {
                    allGranted = false;
                } else {
                    concerned = true;
                    allGranted &= results[i] == PackageManager.PERMISSION_GRANTED;
                }
            }
            if (concerned) {
                iterator.remove();
                (allGranted ? granted : denied).add(request.action);
            }
        }
        // The actions run after the list is settled, so one may ask again.
        for (PermissionsResultAction action : granted) {
            action.onGranted();
        }
        for (PermissionsResultAction action : denied) {
            action.onDenied();
        }
    }
}
