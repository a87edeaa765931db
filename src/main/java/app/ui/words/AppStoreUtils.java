package app.ui.words;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import app.util.StoreDetector;
import common.Store;
import res.Strings;
import ru.prideren.data.preferences.AppStoreConfig;
import ru.prideren.data.preferences.LanguagePair;

public class AppStoreUtils {

    /** Where and what a support request is sent: address, subject, and the facts the body starts with. */
    public static class SupportInfo {
        final String email;
        final String subject;
        final String body;

        SupportInfo(String email, String subject, String body) {
            this.email = email;
            this.subject = subject;
            this.body = body;
        }
    }

    /**
     * Opens the app's page in the store it was built for; with an AppGallery id, AppGallery's page.
     * The utm source and campaign are not used (callers pass none).
     */
    public static void openStorePage(Activity activity, String packageName, String appGalleryId,
                                     String utmSource, String utmCampaign) {
        String url = !TextUtils.isEmpty(appGalleryId) ? "https://appgallery.huawei.com/app/" + appGalleryId
                : StoreDetector.getStore() == Store.RU_STORE ? "https://www.rustore.ru/catalog/app/" + packageName
                : "https://play.google.com/store/apps/details?id=" + packageName;
        view(activity, url);
    }

    /** Google Play's page where the user manages, and cancels, the subscription bought in the app. */
    public static void openSubscriptions(Context context, AppStoreConfig appStoreConfig) {
        String productId = appStoreConfig.getInAppProductId();
        view(context, "https://play.google.com/store/account/subscriptions?package=" + context.getPackageName()
                + (productId == null ? "" : "&sku=" + productId));
    }

    public static SupportInfo getSupportInfo(Context context) {
        return new SupportInfo("support@app.example",
                context.getString(Strings.app_name) + " " + StoreDetector.getAppVersion(context),
                "Android " + Build.VERSION.RELEASE + ", " + Build.MANUFACTURER + " " + Build.MODEL + "\n\n");
    }

    /** An email to support in the user's mail app. */
    public static void openSupport(Context context, SupportInfo info) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + info.email))
                .putExtra(Intent.EXTRA_SUBJECT, info.subject)
                .putExtra(Intent.EXTRA_TEXT, info.body);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static void view(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
    /** The premium website's path segment for a language pair: its key, e.g. "it_en". */
    public static String getPathSegment(LanguagePair languagePair) {
        return languagePair.getKey();
    }

    /** Longest side, in pixels, of a picture stored for a word. */
    private static final int MAX_PICTURE_SIZE = 512;

    /**
     * Scales a downloaded picture down so its longest side is at most MAX_PICTURE_SIZE, keeping
     * its proportions; a smaller picture is returned as it is.
     */
    public static Bitmap prepareBitmap(Bitmap bitmap) {
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest <= MAX_PICTURE_SIZE) {
            return bitmap;
        }
        float scale = MAX_PICTURE_SIZE / (float) longest;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
