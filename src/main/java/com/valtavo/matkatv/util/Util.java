/*
 * Small Android helpers: dp-to-pixel conversion, checking for and launching installed apps,
 * opening a store listing, parsing time strings, converting Unix time and reading airplane mode.
 */
package com.valtavo.matkatv.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.Settings;

import java.util.Date;

public class Util {
    public static float convertDpToPx(int dp){
        // Uses the system display metrics rather than a Context's resources; for example, 16 dp at
        // density 2.0 gives 32.0 px.
        return (float) dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * An app counts as installed only if it exposes a launch intent, so an installed package
     * without a launcher activity reads as not installed.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        return intent != null;
    }

    public static void openPlayStore(Context context, String packageName) {
        // The market: scheme opens the store app. Without one, ActivityNotFoundException switches
        // to the web listing, and that second start is not caught.
        try {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(marketIntent);
        } catch (ActivityNotFoundException anfe) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(browserIntent);
        }
    }

    public static void openApp(Context context, String packageName) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            context.startActivity(launchIntent);//null pointer check in case package name was not found
        }
    }


    // Parses an "HH:mm:ss" string into hours
    public static double parseStorageTime(String duration) {
        // Example: "01:30:36" gives 1 + 0.5 + 0.01 = 1.51 hours. Fewer than three fields throws
        // ArrayIndexOutOfBoundsException, and a non-numeric field throws NumberFormatException.
        String[] fields = duration.split(":");
        return Double.parseDouble(fields[0]) + Double.parseDouble(fields[1]) / 60 + Double.parseDouble(fields[2]) / 3600;
    }

    public static Date unixTimeToDate(long unixTime) {
        // Converts seconds to the milliseconds Date expects, multiplying in long arithmetic.
        return new Date(unixTime * 1000);
    }

    public static boolean isAirplaneMode(Context context) {
        // Any nonzero value counts as airplane mode on, and a missing setting defaults to 0,
        // meaning off.
        return Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }
}
