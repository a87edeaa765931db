/*
 * Reads and writes two string keys in the shared settings file. The getters return null until a
 * value is stored, and the setters save with apply, so the new value is readable at once.
 */
package ru.prideren.data.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Inject;

/** The signed-in user's email and id, in the "english_words_settings" file; null when signed out. */
public class SessionPreferences {

    private static final String KEY_EMAIL = "email";
    private static final String KEY_USER_ID = "user_id";

    private final SharedPreferences preferences;

    @Inject
    public SessionPreferences(Context context) {
        this.preferences = context.getSharedPreferences("english_words_settings", Context.MODE_PRIVATE);
    }

    public String getEmail() {
        return preferences.getString(KEY_EMAIL, null);
    }

    public void setEmail(String email) {
        // Passing null removes the key, so getEmail returns null again.
        preferences.edit().putString(KEY_EMAIL, email).apply();
    }

    public String getUserId() {
        return preferences.getString(KEY_USER_ID, null);
    }

    public void setUserId(String userId) {
        // Passing null removes the key, so getUserId returns null again.
        preferences.edit().putString(KEY_USER_ID, userId).apply();
    }
}
