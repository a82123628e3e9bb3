package com.pelbeza.culliganap.utils;

import android.content.Context;

public class Utility {

    /**
     * Reads the stored badge counter, 0 when none has been saved.
     */
    public static int getBadgeCount(Context context) {
        int badgeCount = (int) SharedPreferencesUtils.getParam(context, "badgeCount", 0);
        return badgeCount;
    }

    public static void setBadgeCount(Context context, int count) {
        SharedPreferencesUtils.setParam(context, "badgeCount", count);
    }
}
