/*
 * Reply to email confirmation, holding the access token it issues.
 */
package ru.prideren.data.api.account;

public class ConfirmEmailResult {

    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
