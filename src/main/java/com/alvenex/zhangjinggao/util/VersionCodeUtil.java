/*
 * Tells whether a server version number is newer than the app's installed version name by
 * comparing the dot-separated numbers one by one.
 */
package com.alvenex.zhangjinggao.util;

import android.content.pm.PackageManager;

import com.alvenex.zhangjinggao.application.App;

/** Compares a server version number such as "1.0.1" with the app's version name. */
public class VersionCodeUtil {
    public static boolean hasNewVersion(String number) {
        try {
            App app = App.getInstance();
            return compare(number, app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName) > 0;
        } catch (PackageManager.NameNotFoundException | NumberFormatException | NullPointerException e) {
            // An unreadable version, missing package info or a null counts as not newer.
            return false;
        }
    }

    static int compare(String a, String b) {
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Missing parts count as 0, so "1.0" equals "1.0.0", and "1.0.10" against "1.0.9"
            // gives 1, which means newer.
            int diff = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }
}
