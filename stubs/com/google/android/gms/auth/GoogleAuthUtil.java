package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

/**
 * STAND-IN, not Google Play services: Play services and Google sign-in cannot be had here.
 * What google-api-client-android's GoogleAccountCredential asks of it. The access token of the
 * configured Google account (the system property "google_account") is the system property
 * "google_access_token"; there is no token for any other account, nor when that property is unset.
 */
public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        String token = System.getProperty("google_access_token");
        if (accountName == null || !accountName.equals(System.getProperty("google_account"))
                || token == null || token.isEmpty()) {
            throw new GoogleAuthException("No access token for " + accountName);
        }
        return token;
    }

    /** The stand-in caches no token, so there is nothing to clear. */
    public static void clearToken(Context context, String token) throws GoogleAuthException, IOException {
    }
}
