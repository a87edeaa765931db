/*
 * Writes one flag to the shared settings file with apply, which updates the in-memory value at
 * once and saves it to disk in the background.
 */
package ru.prideren.data.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Inject;

/** Whether the user went to rate the app, in the "english_words_settings" file. */
public class RatingPreferences {

    /**
     * Other classes share this file, so the key must stay distinct from theirs.
     */
    private static final String KEY_APP_RATED = "app_rated";

    private final SharedPreferences preferences;

    @Inject
    public RatingPreferences(Context context) {
        this.preferences = context.getSharedPreferences("english_words_settings", Context.MODE_PRIVATE);
    }

    public void setAppRated(boolean rated) {
        preferences.edit().putBoolean(KEY_APP_RATED, rated).apply();
    }
}
