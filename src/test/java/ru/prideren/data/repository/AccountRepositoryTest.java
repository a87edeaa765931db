package ru.prideren.data.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.network.AppModule;
import app.subscription.PremiumStatus;
import ru.prideren.data.preferences.AppPreferences;
import ru.prideren.data.preferences.AppStoreConfig;
import ru.prideren.data.preferences.SessionPreferences;
import stubs.backend.BackendServer;

/** AccountRepository's jobs against the backend stand-in, through the app's own Retrofit (AppModule). */
@RunWith(RobolectricTestRunner.class)
public class AccountRepositoryTest {

    private static final String EMAIL = "ann@example.com";
    private static final String PASSWORD = "secret1";

    private BackendServer server;
    private TokenStore tokenStore;
    private AppStoreConfig plans;
    private AccountRepository repository;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer(0);
        System.setProperty("api_base_url", server.getBaseUrl());
        Context context = RuntimeEnvironment.getApplication();
        AppModule module = new AppModule(context);
        tokenStore = new TokenStore(context);
        plans = new AppStoreConfig(context);
        repository = new AccountRepository(context, module.accountService(module.retrofit(tokenStore)), tokenStore,
                new SessionPreferences(context), plans, new AppPreferences(context));
    }

    @After
    public void tearDown() {
        System.clearProperty("api_base_url");
        server.stop();
    }

    private long signUp() {
        return repository.signUp(EMAIL, PASSWORD).blockingGet().getUserId();
    }

    private void signUpAndConfirm() {
        repository.confirmEmail(signUp(), EMAIL, server.getPendingConfirmationCode(EMAIL)).blockingAwait();
    }

    @Test
    public void signUpWaitsForTheEmailConfirmation() {
        assertTrue(signUp() > 0);
        assertNotNull(server.getPendingConfirmationCode(EMAIL));
        assertFalse(repository.isSignedIn());
        repository.signIn(EMAIL, PASSWORD).test().awaitDone(10, TimeUnit.SECONDS).assertErrorMessage("The email is not confirmed");
    }

    @Test
    public void confirmEmailStartsTheSession() {
        long userId = signUp();
        repository.confirmEmail(userId, EMAIL, "wrong").test().awaitDone(10, TimeUnit.SECONDS).assertErrorMessage("Wrong confirmation code");
        repository.confirmEmail(userId, EMAIL, server.getPendingConfirmationCode(EMAIL)).blockingAwait();
        assertEquals(EMAIL, repository.getUser().getEmail());
        assertEquals(JwtDecoder.decode(tokenStore.getAccessToken()).get("user_uuid"), new SessionPreferences(RuntimeEnvironment.getApplication()).getUserId());
    }

    @Test
    public void resendCodeGivesACodeThatConfirms() {
        long userId = signUp();
        repository.resendEmailConfirmationCode(userId).blockingGet();
        repository.confirmEmail(userId, EMAIL, server.getPendingConfirmationCode(EMAIL)).blockingAwait();
        assertTrue(repository.isSignedIn());
        repository.resendEmailConfirmationCode(userId).test().awaitDone(10, TimeUnit.SECONDS).assertErrorMessage("Nothing to confirm");
    }

    @Test
    public void signInChecksThePassword() {
        signUpAndConfirm();
        repository.logout().blockingAwait();
        repository.signIn(EMAIL, "wrong1").test().awaitDone(10, TimeUnit.SECONDS).assertErrorMessage("Wrong email or password");
        assertFalse(repository.isSignedIn());
        repository.signIn(EMAIL, PASSWORD).blockingGet();
        assertEquals(EMAIL, repository.getUser().getEmail());
    }

    @Test
    public void signInWithGoogleTakesTheEmailFromGoogle() {
        server.addGoogleAccount("google-access-token", "gina@gmail.com");
        repository.signInWithGoogle("google-access-token", "Gina").blockingGet();
        assertEquals("gina@gmail.com", repository.getUser().getEmail());
        assertTrue(server.hasUser("gina@gmail.com"));
    }

    @Test
    public void passwordResetLinkIsSent() {
        signUpAndConfirm();
        repository.sendPasswordResetLink(EMAIL).blockingAwait();
        assertNotNull(server.getPasswordResetLink(EMAIL));
        repository.sendPasswordResetLink("nobody@example.com").test().awaitDone(10, TimeUnit.SECONDS).assertErrorMessage("No account with this email");
    }

    @Test
    public void planIsTheServersAndFreeWithoutSession() {
        assertEquals(PremiumStatus.FREE, repository.getPlan().blockingGet());
        signUpAndConfirm();
        assertEquals(PremiumStatus.FREE, repository.getPlan().blockingGet());
        server.setPlan(EMAIL, "forever");
        assertEquals(PremiumStatus.FOREVER, repository.getPlan().blockingGet());
        assertEquals(PremiumStatus.FOREVER, plans.getServerPremiumStatus());
    }

    @Test
    public void signOutClearsTheSessionAndPlan() {
        signUpAndConfirm();
        server.setPlan(EMAIL, "forever");
        repository.getPlan().blockingGet();
        repository.logout().blockingAwait();
        assertFalse(repository.isSignedIn());
        assertNull(repository.getUser());
        assertNull(tokenStore.getAccessToken());
        assertEquals(PremiumStatus.FREE, plans.getServerPremiumStatus());
    }

    @Test
    public void deleteAccountRemovesItOnTheServer() {
        signUpAndConfirm();
        repository.deleteAccount().blockingAwait();
        assertFalse(server.hasUser(EMAIL));
        assertFalse(repository.isSignedIn());
    }

    @Test
    public void rejectedTokenEndsTheSession() {
        signUpAndConfirm();
        tokenStore.setAccessToken(tokenStore.getAccessToken() + "x");
        repository.getPlan().test().awaitDone(10, TimeUnit.SECONDS).assertError(AccountRepository.InvalidAccessTokenException.class);
        assertFalse(repository.isSignedIn());
        assertNull(tokenStore.getAccessToken());
    }
}
