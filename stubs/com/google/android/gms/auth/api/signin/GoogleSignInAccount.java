package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

/** STAND-IN, not Google Play services: Play services and Google sign-in cannot be had here. A signed-in account (see GoogleSignIn). */
public class GoogleSignInAccount {

    private final Account account;

    GoogleSignInAccount(Account account) {
        this.account = account;
    }

    public String getEmail() {
        return account.name;
    }

    public Account getAccount() {
        return account;
    }
}
