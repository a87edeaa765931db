package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import common.Store;

/** Facts about this install: the store it was built for, the app version, install time, screen. */
public final class StoreDetector {

    private StoreDetector() {
    }

    /** This build is the Google Play one (AppModule also sends "google_play"). */
    public static Store getStore() {
        return Store.GOOGLE_PLAY;
    }

    public static String getAppVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    /** The first install time in milliseconds, or 0 when unknown. */
    public static long getInstallTime(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.firstInstallTime : 0L;
    }

    /** Milliseconds since the app was installed from the store. */
    public static long getStoreMillis(Context context) {
        return System.currentTimeMillis() - getInstallTime(context);
    }

    /** The screen width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
