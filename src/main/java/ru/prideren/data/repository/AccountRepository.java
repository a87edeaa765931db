/*
 * Signs users in, up and out against the account API and keeps the resulting session and premium
 * plan in local preferences. Each public network call wraps an AccountService request and maps its
 * ServerResponse through a private handler, which throws an Exception carrying the server's error
 * text (or a fixed message) on failure. On success, the sign-in, sign-up and email-confirmation
 * handlers pass the returned token to saveSession. clearSession undoes this and resets the stored
 * plan to FREE. getPlan and deleteAccount check for a stored token first and skip the network when
 * there is none.
 */
package ru.prideren.data.repository;

import android.content.Context;
import android.text.TextUtils;

import javax.inject.Inject;

import io.reactivex.Completable;
import io.reactivex.Single;

import app.subscription.PremiumStatus;
import account.UserAccount;

import retrofit2.HttpException;
import retrofit2.Response;

import ru.prideren.data.api.ServerResponse;
import ru.prideren.data.api.account.AccountService;
import ru.prideren.data.api.account.ConfirmEmailResult;
import ru.prideren.data.api.account.PlanResult;
import ru.prideren.data.api.account.ResendEmailConfirmationCodeResult;
import ru.prideren.data.api.account.SignInResult;
import ru.prideren.data.api.account.SignInWithGoogleResult;
import ru.prideren.data.api.account.SignUpResult;
import ru.prideren.data.preferences.AppStoreConfig;
import ru.prideren.data.preferences.AppPreferences;
import ru.prideren.data.preferences.SessionPreferences;

/**
 * Holds no session state of its own; the token lives in TokenStore, the email and user id in
 * SessionPreferences, and the plan in AppStoreConfig, so every read goes back to those stores.
 */
public class AccountRepository {

    private final AccountService accountService;
    private final SessionPreferences preferences;
    private final AppStoreConfig planPreferences;
    private final TokenStore tokenStore;
    private final AppPreferences appSettings;
    private final Context context;

    @Inject
    public AccountRepository(Context context, AccountService accountService, TokenStore tokenStore, SessionPreferences preferences, AppStoreConfig planPreferences, AppPreferences appSettings) {
        this.context = context;
        this.accountService = accountService;
        this.tokenStore = tokenStore;
        this.preferences = preferences;
        this.planPreferences = planPreferences;
        this.appSettings = appSettings;
    }

    /**
     * Returns without touching any store when the token is null or empty, so a successful response
     * with no token leaves the previous session as it was.
     */
    private void saveSession(String serverToken, String email) {
        if (serverToken == null || TextUtils.isEmpty(serverToken)) {
            return;
        }
        // The user id is the value JwtDecoder.decode gives for the "user_uuid" key; anything that
        // is not a String is stored as null, which later makes getUser return null.
        Object userId = JwtDecoder.decode(serverToken).get("user_uuid");
        tokenStore.setAccessToken(serverToken);
        preferences.setEmail(email);
        preferences.setUserId(userId instanceof String ? ((String) userId) : null);
    }

    /**
     * Resetting the plan here means a signed-out user reads FREE from planPreferences without
     * calling getPlan.
     */
    private void clearSession() {
        tokenStore.setAccessToken(null);
        preferences.setEmail(null);
        preferences.setUserId(null);
        planPreferences.setPlan(PremiumStatus.FREE);
    }

    /**
     * Shared pattern with the other handle* methods: a failed flag or missing data becomes an
     * Exception with the server's error text, which a map() caller turns into an error signal.
     */
    private ConfirmEmailResult handleConfirmEmail(String email, ServerResponse<ConfirmEmailResult> response) throws Exception {
        if (!response.isSuccess() || response.getData() == null) {
            String error = response.getError();
            throw new Exception(error != null ? error : "Confirm email error");
        } else {
            saveSession(response.getData().getAccessToken(), email);
            return response.getData();
        }
    }

    /**
     * Checks only the success flag, not the data, so an empty body on success still counts as
     * deleted.
     */
    private static Boolean handleDeleteAccount(ServerResponse<?> response) throws Exception {
        if (!response.isSuccess()) {
            String error = response.getError();
            throw new Exception(error != null ? error : "Delete account error");
        } else {
            return true;
        }
    }

    /**
     * Blocking: execute() runs the HTTP call on the calling thread, so this is only invoked
     * through Single.fromCallable in getPlan, where it runs on subscription.
     */
    private PlanResult fetchPlan() throws Exception {
        Response<ServerResponse<PlanResult>> httpResponse = accountService.getPlan("it_en").execute();
        ServerResponse<PlanResult> result = httpResponse.body();
        if(!httpResponse.isSuccessful()) {
            // The stored token is no longer accepted: drop the session
            if (httpResponse.code() == 401) {
                clearSession();
                throw new InvalidAccessTokenException();
            }

            // Non-401 HTTP failures surface as retrofit's HttpException, so callers can read the
            // status code.
            throw new HttpException(httpResponse);
        }

        // A successful HTTP status with an empty body is treated as an error rather than as a FREE
        // plan.
        if (result == null) {
            throw new Exception("Plan error: result is null");
        }

        if ((!result.isSuccess()) || (result.getData()) == null) {
            String error = result.getError();
            throw new Exception("Plan error: " + (error != null ? error : "null"));
        } else {
            return result.getData();
        }
    }

    /**
     * Stores the mapped plan before returning it, so the preference and the emitted value always
     * agree.
     */
    private PremiumStatus applyPlan(PlanResult result) throws Exception {
        PremiumStatus plan = PremiumStatus.fromString(result.getPlan(), PremiumStatus.FREE);
        planPreferences.setPlan(plan);
        return plan;
    }

    private static ResendEmailConfirmationCodeResult handleResendCode(ServerResponse<ResendEmailConfirmationCodeResult> response) throws Exception {
        if (!response.isSuccess() || response.getData() == null) {
            String error = response.getError();
            throw new Exception(error != null ? error : "Resend email confirmation code error");
        } else {
            return response.getData();
        }
    }

    private static Boolean handleResetLink(ServerResponse<?> response) throws Exception {
        if (!response.isSuccess()) {
            String error = response.getError();
            throw new Exception(error != null ? error : "Send password reset link error");
        } else {
            return true;
        }
    }

    private SignInResult handleSignIn(String email, ServerResponse<SignInResult> response) throws Exception {
        if (!response.isSuccess() || response.getData() == null) {
            String error = response.getError();
            throw new Exception(error != null ? error : "Sign in error");
        } else {
            saveSession(response.getData().getAccessToken(), email);
            return response.getData();
        }
    }

    private SignInWithGoogleResult handleGoogleSignIn(ServerResponse<SignInWithGoogleResult> response) throws Exception {
        if (!response.isSuccess() || response.getData() == null) {
            String error = response.getError();
            throw new Exception(error != null ? error : "Sign in with Google error");
        } else {
            saveSession(response.getData().getAccessToken(), response.getData().getEmail());
            return response.getData();
        }
    }

    private SignUpResult handleSignUp(String email, ServerResponse<SignUpResult> response) throws Exception {
        if (!response.isSuccess() || response.getData() == null) {
            String error = response.getError();
            throw new Exception(error != null ? error : "Sign up error");
        } else {
            saveSession(response.getData().getAccessToken(), email);
            return response.getData();
        }
    }

    /**
     * The device locale's language code is sent with the request; the same lookup is repeated in
     * each network method.
     */
    public Single<SignInResult> signIn(String email, String password) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        return accountService.signIn(email, password, language).map(response -> handleSignIn(email, response));
    }

    /**
     * Thrown by fetchPlan on HTTP 401 after the session has already been cleared, so a caller
     * catching it finds the user signed out.
     */
    public static class InvalidAccessTokenException extends Exception {
    }

    /**
     * Unlike email sign-in, the stored email comes from the server's response, since the caller
     * supplies only a Google access token.
     */
    public Single<SignInWithGoogleResult> signInWithGoogle(String accessToken, String userName) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        return accountService.signInWithGoogle("it_en", accessToken, language, appSettings.getCurrentLanguage().getCode(), userName)
                .map(this::handleGoogleSignIn);
    }

    /**
     * Deferred: nothing is cleared until the Completable is subscribed.
     */
    public Completable logout() {
        return Completable.fromAction(() -> clearSession());
    }

    public Single<SignUpResult> signUp(String email, String password) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        return accountService.signUp(email, password, language, "it_en", appSettings.getCurrentLanguage().getCode()).map(response -> handleSignUp(email, response));
    }

    /**
     * The confirm result is discarded by ignoreElement; only its side effect of saving the session
     * reaches the caller.
     */
    public Completable confirmEmail(long userId, String email, String code) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        return accountService.confirmEmail(userId, code, language)
                .map(response -> handleConfirmEmail(email, response))
                .ignoreElement();
    }

    /**
     * Without a stored token this completes at once and sends no request. Otherwise logout runs
     * via andThen only after the delete succeeds, so a failed delete keeps the session.
     */
    public Completable deleteAccount() {
        if (TextUtils.isEmpty(tokenStore.getAccessToken())) {
            return Completable.complete();
        }
        String language = context.getResources().getConfiguration().locale.getLanguage();
        return accountService.deleteAccount(language).map(response -> handleDeleteAccount(response)).ignoreElement().andThen(logout());
    }

    /**
     * With no token the plan is forced to FREE both in storage and in the emitted value, with no
     * request made.
     */
    public Single<PremiumStatus> getPlan() {
        if (TextUtils.isEmpty(tokenStore.getAccessToken())) {
            planPreferences.setPlan(PremiumStatus.FREE);
            return Single.just(PremiumStatus.FREE);
        }
        return Single.fromCallable(this::fetchPlan).map(this::applyPlan);
    }

    /**
     * Returns null when no user id is stored, including when the token carried no string
     * "user_uuid".
     */
    public UserAccount getUser() {
        String id = preferences.getUserId();
        return TextUtils.isEmpty(id) ? null : new UserAccount(id, preferences.getEmail());
    }

    /**
     * Signed-in state is judged by the stored email alone, not by the token.
     */
    public boolean isSignedIn() {
        return preferences.getEmail() != null;
    }

    public Single<ResendEmailConfirmationCodeResult> resendEmailConfirmationCode(long userId) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        return accountService.resendEmailConfirmationCode(userId, language).map(response -> handleResendCode(response));
    }

    public Completable sendPasswordResetLink(String email) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        // Like deleteAccount, success is judged by the flag only and the result body is dropped.
        return accountService.sendPasswordResetLink(email, language).map(response -> handleResetLink(response)).ignoreElement();
    }
}
