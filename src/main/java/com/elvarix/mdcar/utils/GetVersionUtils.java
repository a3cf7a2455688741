/*
 * Reads facts about the installed app, a downloaded apk and the device through PackageManager,
 * Build, TelephonyManager and, by reflection, the hidden SystemProperties class. Each lookup turns
 * its failure into a neutral value ("", 0, null or false) instead of throwing, so callers compare
 * against those values rather than catching exceptions.
 */
package com.elvarix.mdcar.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * App version, downloaded update apk, device brand and EMUI version.
 */
public class GetVersionUtils {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // The lookup is for this app's own package; "" is only the fallback when it fails.
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Where UpdateService saves the new apk: the app's external Download dir (covered by the
     * FileProvider paths, so it can be handed to the installer).
     */
    public static String getApkPath(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return new File(dir, "update.apk").getAbsolutePath();
    }

    /**
     * The versionName of the apk at the path, or null when there is no readable apk.
     */
    public static String getApkVersionName(Context context, String apkPath) {
        if (apkPath == null) {
            return null;
        }
        // getPackageArchiveInfo parses the apk file without installing it and returns null for a
        // missing or unparsable file.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null ? null : info.versionName;
    }

    /**
     * Whether an app with this package name is installed (the map apps).
     */
    public static boolean isAvilible(Context context, String packageName) {
        try {
            // Returning normally means the package manager knows the package;
            // NameNotFoundException means it does not.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * The EMUI major version from ro.build.version.emui ("EmotionUI_10.0.0" gives 10); 0 when the
     * device has none.
     */
    public static int getHWEMUI() {
        String emui = getSystemProperty("ro.build.version.emui");
        if (emui == null) {
            return 0;
        }
        Matcher matcher = Pattern.compile("(\\d+)").matcher(emui);
        // find() takes only the first run of digits, so "EmotionUI_9.1.0" gives 9.
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
    }

    /**
     * The device IMEI where the phone permission is granted and the system still gives it;
     * "" otherwise (Android 10 and later give it to no ordinary app).
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        // The permission is checked first, so getDeviceId is never reached without it.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager == null ? null : manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    private static String getSystemProperty(String key) {
        try {
            // SystemProperties is not part of the public SDK, so it is reached by reflection; any
            // failure to find or call get() gives null.
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            // get() answers "" for an unset key, so an empty value is mapped to null and callers
            // only need to test for null.
            return value == null || value.isEmpty() ? null : value;
        } catch (Exception e) {
            return null;
        }
    }
}
