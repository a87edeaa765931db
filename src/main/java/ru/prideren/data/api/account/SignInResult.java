/*
 * Reply to email and password sign-in: the access token.
 */
package ru.prideren.data.api.account;

public class SignInResult {

    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
