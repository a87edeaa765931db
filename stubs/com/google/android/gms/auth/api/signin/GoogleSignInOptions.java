package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

/** STAND-IN, not Google Play services: Play services and Google sign-in cannot be had here. What a sign-in asks for; the stand-in grants it all, so it keeps nothing. */
public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    public static final class Builder {

        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestEmail() {
            return this;
        }

        public Builder requestId() {
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            return this;
        }

        public GoogleSignInOptions build() {
            return DEFAULT_SIGN_IN;
        }
    }
}
