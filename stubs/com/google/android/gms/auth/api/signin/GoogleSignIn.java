package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;

/**
 * STAND-IN, not Google Play services: Play services and Google sign-in cannot be had here.
 * The signed-in Google account is the one named by the system property "google_account" (an
 * email); without it nobody is signed in. The stand-in account holds every scope it is asked for,
 * and its access token is the system property "google_access_token" (see GoogleAuthUtil).
 */
public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return currentAccount();
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account != null;
    }

    /** The result of the sign-in intent: the configured account, or a failed task when none is. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        return new Task<>(currentAccount());
    }

    static GoogleSignInAccount currentAccount() {
        String email = System.getProperty("google_account");
        return email == null || email.isEmpty() ? null : new GoogleSignInAccount(new Account(email, "com.google"));
    }
}
