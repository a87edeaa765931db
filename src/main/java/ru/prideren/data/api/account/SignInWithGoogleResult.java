/*
 * Reply to Google sign-in: the access token and the account's email.
 */
package ru.prideren.data.api.account;

public class SignInWithGoogleResult {

    private String accessToken;
    private String email;

    public String getAccessToken() {
        return accessToken;
    }

    public String getEmail() {
        return email;
    }
}
