/*
 * Each test starts a BackendServer, points api_base_url at it and builds AccountRepository on
 * AppModule's Retrofit. It then checks the messages that refused calls fail with, and the session
 * that a confirmation leaves. No scheduler hooks are set here, so checks on test() wait up to ten
 * seconds with awaitDone before asserting.
 */
package ru.prideren.data.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.network.AppModule;
import ru.prideren.data.preferences.AppPreferences;
import ru.prideren.data.preferences.AppStoreConfig;
import ru.prideren.data.preferences.SessionPreferences;
import stubs.backend.BackendServer;

/**
 * AccountRepository's refusals and the jobs no screen test takes, against the backend stand-in
 * through the app's own Retrofit (AppModule). Sign-up, confirm, sign-in, sign-out and delete from
 * the menu, and Google sign-in from the sign-in screen, are AccountFlowTest's; a rejected token
 * is PremiumPlansManagerTest's.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRepositoryTest {

    private static final String EMAIL = "ann@example.com";
    private static final String PASSWORD = "secret1";

    private BackendServer server;
    private TokenStore tokenStore;
    private AccountRepository repository;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer(0);
        // Set before AppModule builds Retrofit, and cleared in tearDown.
        System.setProperty("api_base_url", server.getBaseUrl());
        Context context = RuntimeEnvironment.getApplication();
        AppModule module = new AppModule(context);
        tokenStore = new TokenStore(context);
        repository = new AccountRepository(context, module.accountService(module.retrofit(tokenStore)), tokenStore,
                new SessionPreferences(context), new AppStoreConfig(context), new AppPreferences(context));
    }

    @After
    public void tearDown() {
        System.clearProperty("api_base_url");
        server.stop();
    }

    /**
     * Sign-up returns the user id that confirmEmail and resendEmailConfirmationCode take.
     */
    private long signUp() {
        return repository.signUp(EMAIL, PASSWORD).blockingGet().getUserId();
    }

    @Test
    public void signInIsRefusedUntilTheEmailIsConfirmed() {
        signUp();
        // Sign-up alone leaves no session.
        assertFalse(repository.isSignedIn());
        // The refusal arrives as the error message of the Single.
        repository.signIn(EMAIL, PASSWORD).test().awaitDone(10, TimeUnit.SECONDS).assertErrorMessage("The email is not confirmed");
    }

    @Test
    public void aWrongCodeIsRefusedAndAResentCodeStartsTheSession() {
        long userId = signUp();
        repository.confirmEmail(userId, EMAIL, "wrong").test().awaitDone(10, TimeUnit.SECONDS).assertErrorMessage("Wrong confirmation code");
        // A fresh code is issued, and the server exposes the pending one so the test can confirm
        // with it.
        repository.resendEmailConfirmationCode(userId).blockingGet();
        repository.confirmEmail(userId, EMAIL, server.getPendingConfirmationCode(EMAIL)).blockingAwait();
        // Confirming signs in: the user id kept in SessionPreferences is the token's user_uuid
        // claim.
        assertEquals(JwtDecoder.decode(tokenStore.getAccessToken()).get("user_uuid"), new SessionPreferences(RuntimeEnvironment.getApplication()).getUserId());
        // Once the email is confirmed, there is nothing left to resend.
        repository.resendEmailConfirmationCode(userId).test().awaitDone(10, TimeUnit.SECONDS).assertErrorMessage("Nothing to confirm");
    }

    @Test
    public void passwordResetLinkIsSent() {
        signUp();
        repository.sendPasswordResetLink(EMAIL).blockingAwait();
        // The server keeps the link it sent; an unknown email is refused with its own message.
        assertNotNull(server.getPasswordResetLink(EMAIL));
        repository.sendPasswordResetLink("nobody@example.com").test().awaitDone(10, TimeUnit.SECONDS).assertErrorMessage("No account with this email");
    }
}
