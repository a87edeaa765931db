package com.google.android.gms.auth;

import android.content.Intent;

/** STAND-IN, not Google Play services: Play services and Google sign-in cannot be had here. Play services are missing or out of date. Kept for google-api-client-android, which catches it. */
public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {

    private final int connectionStatusCode;

    GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
        super(message, intent);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
