package com.google.android.gms.common.api;

/** STAND-IN, not Google Play services: Play services and Google sign-in cannot be had here. An OAuth scope. */
public final class Scope {

    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }
}
