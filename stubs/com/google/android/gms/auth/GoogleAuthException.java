package com.google.android.gms.auth;

/** STAND-IN, not Google Play services: Play services and Google sign-in cannot be had here. An access token could not be had. */
public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
