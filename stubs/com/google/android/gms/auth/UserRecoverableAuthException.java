package com.google.android.gms.auth;

import android.content.Intent;

/** STAND-IN, not Google Play services: Play services and Google sign-in cannot be had here. An auth failure the user can fix on the screen the intent opens. Kept for google-api-client-android. */
public class UserRecoverableAuthException extends GoogleAuthException {

    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
