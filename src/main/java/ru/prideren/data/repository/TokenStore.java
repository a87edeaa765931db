/*
 * Persists the session token under one key in the "english_words_settings" preferences, the file
 * TrialRepository also writes, and hands it out as the auth token.
 */
package ru.prideren.data.repository;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Inject;

/** Keeps the session token (a JWT) in the app's settings file. */
public class TokenStore implements AuthTokenProvider {

    private static final String KEY_ACCESS_TOKEN = "access_token";

    private final SharedPreferences preferences;

    @Inject
    public TokenStore(Context context) {
        this.preferences = context.getSharedPreferences("english_words_settings", Context.MODE_PRIVATE);
    }

    public String getAccessToken() {
        // Null until a token has been stored.
        return preferences.getString(KEY_ACCESS_TOKEN, null);
    }

    public void setAccessToken(String token) {
        // apply() writes in the background; passing null removes the key.
        preferences.edit().putString(KEY_ACCESS_TOKEN, token).apply();
    }

    @Override
    public String getAuthToken() {
        return getAccessToken();
    }
}
