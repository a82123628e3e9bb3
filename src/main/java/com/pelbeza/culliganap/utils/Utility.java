/*
 * Reads and writes the badge count stored under the "badgeCount" preference, defaulting to 0 when
 * unset.
 */
package com.pelbeza.culliganap.utils;

import android.content.Context;

public class Utility {

    public static int getBadgeCount(Context context) {
        return (int) SharedPreferencesUtils.getParam(context, "badgeCount", 0);
    }

    public static void setBadgeCount(Context context, int count) {
        SharedPreferencesUtils.setParam(context, "badgeCount", count);
    }
}
