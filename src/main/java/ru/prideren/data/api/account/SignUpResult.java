package ru.prideren.data.api.account;

/** No token until the email is confirmed; userId is what confirmEmail and the resend take. */
public class SignUpResult {

    private String accessToken;
    private long userId;

    public String getAccessToken() {
        return accessToken;
    }

    public long getUserId() {
        return userId;
    }
}
