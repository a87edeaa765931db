package com.google.android.gms.common;

/** STAND-IN, not Google Play services: Play services and Google sign-in cannot be had here. The availability codes the app reads. */
public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private final int statusCode;

    public ConnectionResult(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + (statusCode == SUCCESS ? "SUCCESS" : statusCode == SERVICE_MISSING
                ? "SERVICE_MISSING" : "UNKNOWN_ERROR_CODE(" + statusCode + ")") + "}";
    }
}
