package com.google.android.gms.common.api;

/** STAND-IN, not Google Play services: Play services and Google sign-in cannot be had here. An OAuth scope; the stand-in grants every scope, so it keeps none. */
public final class Scope {

    public Scope(String scopeUri) {
    }
}
