/*
 * Walks the account screens from the main menu against a local stub backend whose base URL reaches
 * the app through a system property. Each test starts from a signed-out menu and hands results
 * between screens by hand, because each screen is built separately. Views are found by their
 * visible text or hint, and the menu header is checked after each step. @Before must set the
 * property before the app is reinitialized and must install synchronous Rx schedulers before any
 * screen is built; @After undoes all of this so later tests start clean.
 */
package ru.prideren.englishwords.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import res.Ids;
import ru.prideren.englishwords.EnglishWordsApp;
import ru.prideren.englishwords.main.MainActivity;
import ru.prideren.englishwords.widget.UserHeaderView;
import stubs.backend.BackendServer;

/**
 * The walk from the menu: sign up, confirm, sign out, sign in again, delete the account; and
 * sign-in with a Google account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EnglishWordsApp.class)
public class AccountFlowTest {
    private static final String EMAIL = "walk@example.com";
    private static final String PASSWORD = "secret1";
    /**
     * A new stub server is made for each test and stopped in tearDown.
     */
    private BackendServer server;
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        // Restores the real Rx schedulers so the inline ones installed in openTheMenu don't leak
        // into other test classes.
        RxJavaPlugins.reset(); RxAndroidPlugins.reset();
        server.stop();
        // Clears all three properties so the next test's app setup does not point at this test's
        // stopped server or reuse its Google answers.
        System.clearProperty("api_base_url");
        System.clearProperty("google_account");
        System.clearProperty("google_access_token");
    }

    @Before
    public void openTheMenu() throws Exception {
        // The base URL is read back from the server rather than built from a fixed port.
        server = new BackendServer(0);
        System.setProperty("api_base_url", server.getBaseUrl());
        // Rebuilds the app after the property is set, which is why the two steps come in this
        // order.
        EnglishWordsApp.getInstance().reinitialize();
        // Trampoline schedulers run io and main-thread work inline, so a network call started by a
        // click has finished by the time idle() returns.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Opens the menu, which must show the signed-out header before any test step runs.
        main.get().findViewById(Ids.main_menu).performClick();
        idle();
        assertHeader(null);
    }

    @Test
    public void signUpConfirmSignOutSignInAndDeleteFromTheMenu() {

        // Sign in -> "create one" -> sign up, then the code the server sent.
        Activity signIn = openSignIn();
        click(signIn, "No account yet? Create one");
        // Sign-up is started for a result from sign-in, so the test builds it from the captured
        // intent and passes its result back itself.
        Intent signUpIntent = shadowOf(signIn).getNextStartedActivityForResult().intent;
        Activity signUp = Robolectric.buildActivity(SignUpActivity.class, signUpIntent).setup().get();
        fillIn(signUp);
        click(signUp, "Create account");
        // The confirmation code is taken from the stub server's pending code for EMAIL.
        type(signUp, "Code from the email", server.getPendingConfirmationCode(EMAIL));
        click(signUp, "Confirm");
        // Delivers sign-up's result code to sign-in, which must then finish with RESULT_OK, as
        // backToMenu asserts.
        shadowOf(signIn).receiveResult(signUpIntent, shadowOf(signUp).getResultCode(), null);
        backToMenu(signIn);
        assertHeader(EMAIL);

        click(main.get(), "Sign out");
        assertHeader(null);

        signIn = openSignIn();
        fillIn(signIn);
        click(signIn, "Sign in");
        backToMenu(signIn);
        assertHeader(EMAIL);

        click(main.get(), "Delete account");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertHeader(null);
        assertFalse(server.hasUser(EMAIL));
    }

    @Test
    public void signInWithGoogleFromTheMenuAndARefusedTokenLeavesTheUserSignedOut() {
        // The account and token are read from these properties during Google sign-in, and the
        // first token is one the stub server has not registered.
        System.setProperty("google_account", EMAIL);
        System.setProperty("google_access_token", "token-the-backend-does-not-know");
        Activity signIn = openSignIn();
        signInWithGoogle(signIn);
        // A refused token keeps the sign-in screen open and shows an error text, which is looked
        // up without the clickable filter.
        assertFalse(signIn.isFinishing());
        assertTrue(find(signIn.getWindow().getDecorView(), "Google sign-in failed", false) != null);

        // Registers the token with the server, then retries on the same sign-in screen, which must
        // now finish and sign the user in.
        server.addGoogleAccount("google-token", EMAIL);
        System.setProperty("google_access_token", "google-token");
        signInWithGoogle(signIn);
        backToMenu(signIn);
        assertHeader(EMAIL);
    }

    /** Taps the Google button and answers the Google sign-in screen it starts. */
    private static void signInWithGoogle(Activity signIn) {
        click(signIn, "Sign in with Google");
        Intent google = shadowOf(signIn).getNextStartedActivityForResult().intent;
        // Answers the started Google screen with RESULT_OK and an empty intent.
        shadowOf(signIn).receiveResult(google, Activity.RESULT_OK, new Intent());
        idle();
    }

    /** Taps the header's sign-in button; the menu's activity goes to the background. */
    private Activity openSignIn() {
        ((UserHeaderView) main.get().findViewById(Ids.menu_user_header)).getChildAt(2).performClick();
        // Child 2 of the header is the sign-in button, as assertHeader also expects.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // Pausing and stopping the menu lets backToMenu drive it through restart and resume, as
        // when returning from another screen.
        main.pause().stop();
        return Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
    }

    /**
     * Requires the account screen to have finished with RESULT_OK, then resumes the menu and
     * drains the looper so the header shows the new state.
     */
    private void backToMenu(Activity account) {
        assertTrue(account.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
        main.restart().resume();
        idle();
    }

    /** The header shows the email with sign out and delete, or (email null) the sign-in button alone. */
    private void assertHeader(String email) {
        UserHeaderView header = main.get().findViewById(Ids.menu_user_header);
        // Child 0 (the email), sign-out and delete share one visibility; child 2 (the sign-in
        // button) takes the opposite one, so for example with email null child 0 must be GONE and
        // child 2 VISIBLE.
        int signedIn = email != null ? View.VISIBLE : View.GONE;
        assertEquals(signedIn, header.getChildAt(0).getVisibility());
        if (email != null) assertEquals(email, ((TextView) header.getChildAt(0)).getText().toString());
        assertEquals(email != null ? View.GONE : View.VISIBLE, header.getChildAt(2).getVisibility());
        assertEquals(signedIn, main.get().findViewById(Ids.main_menu_sign_out).getVisibility());
        assertEquals(signedIn, main.get().findViewById(Ids.main_menu_delete_account).getVisibility());
    }

    private static void click(Activity activity, String text) {
        // performClick returns true only when a click listener ran, and the text is the failure
        // message; if no view matches, find returns null and the call throws instead.
        assertTrue(text, find(activity.getWindow().getDecorView(), text, true).performClick());
        idle();
    }

    private static void fillIn(Activity activity) {
        type(activity, "Email", EMAIL);
        type(activity, "Password", PASSWORD);
    }

    private static void type(Activity activity, String hint, String text) {
        // Fields are matched by hint, so this fails when no visible field shows that text or hint.
        find(activity.getWindow().getDecorView(), hint, false).setText(text);
    }

    /** The shown view (a clickable one for a tap) whose text or hint is the given text. */
    private static TextView find(View view, String text, boolean tap) {
        // An invisible or gone view is skipped together with all its children, so hidden controls
        // never match.
        if (view.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares against any CharSequence; a null hint becomes the string "null",
        // so a hintless view matches only its text.
        if (view instanceof TextView && (!tap || view.isClickable()) && (text.contentEquals(((TextView) view).getText()) || text.contentEquals(String.valueOf(((TextView) view).getHint())))) {
            return (TextView) view;
        }
        // The loop runs only for view groups and returns the first match in child order, depth
        // first.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text, tap);
            if (found != null) return found;
        }
        return null;
    }

    private static void idle() {
        // Runs every task queued on the main looper, including those posted by the clicks above.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
