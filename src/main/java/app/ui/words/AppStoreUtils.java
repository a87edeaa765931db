package app.ui.words;

import android.graphics.Bitmap;

import ru.prideren.data.preferences.LanguagePair;

public class AppStoreUtils {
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
