package com.google.android.gms.common;

import android.content.Context;

/**
 * STAND-IN, not Google Play services: Play services and Google sign-in cannot be had here.
 * Play services count as present exactly when a Google account is configured (the system property
 * "google_account", see GoogleSignIn); otherwise they are missing.
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        String account = System.getProperty("google_account");
        return account == null || account.isEmpty() ? ConnectionResult.SERVICE_MISSING : ConnectionResult.SUCCESS;
    }
}
