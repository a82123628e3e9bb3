package com.pelbeza.culliganap.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class IOUtils {

    /**
     * The versionName of the app's manifest.
     */
    public static String getVersionNumber(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /**
     * The portal's invoice date (MM-dd-yyyy, the app's date format) as a date to order by; null
     * when the text is no such date.
     */
    public static Date getOrderDate(String invoiceDate) {
        try {
            return new SimpleDateFormat("MM-dd-yyyy", Locale.US).parse(invoiceDate);
        } catch (ParseException e) {
            return null;
        }
    }
}
