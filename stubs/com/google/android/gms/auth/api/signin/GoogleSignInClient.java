package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

/**
 * STAND-IN, not Google Play services: Play services and Google sign-in cannot be had here.
 * The sign-in intent names no screen of Google's; whoever starts it answers it, and
 * GoogleSignIn.getSignedInAccountFromIntent reads the configured account.
 */
public class GoogleSignInClient {

    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final Context context;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).setPackage(context.getPackageName());
    }
}
