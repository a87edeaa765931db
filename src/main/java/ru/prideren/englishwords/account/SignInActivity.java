/*
 * Runs the sign-in screen. Each action disables the form, calls AccountRepository on the io thread
 * and re-enables the form on the main thread; a success ends with RESULT_OK. Google sign-in first
 * goes through the Google account picker, then trades the chosen account's token for a session.
 * The SignInOrder extra decides whether "go to sign up" opens SignUpActivity for a result or just
 * finishes back to it.
 */
package ru.prideren.englishwords.account;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;

import javax.inject.Inject;

import config.FeatureFlags;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import res.Strings;
import ru.prideren.data.repository.AccountRepository;
import ru.prideren.englishwords.EnglishWordsApp;

/**
 * Sign in with email and password or with a Google account, or ask for a password-reset link. The
 * screen that comes first in the SignInOrder opens the other for a result; the second one just
 * closes to go back. A successful sign-in closes both.
 */
public class SignInActivity extends AppCompatActivity {

    private static final String EXTRA_EMAIL = "email";
    private static final String EXTRA_ORDER = "sign_in_order";
    private static final int REQUEST_SIGN_UP = 1;
    private static final int REQUEST_GOOGLE_SIGN_IN = 2;

    @Inject
    AccountRepository accountRepository;

    private final CompositeDisposable disposables = new CompositeDisposable();
    private FeatureFlags.SignInOrder order;
    private AccountForm form;
    private EditText emailView;
    private EditText passwordView;

    public static Intent createIntent(Context context, String email, FeatureFlags.SignInOrder order) {
        return new Intent(context, SignInActivity.class)
                .putExtra(EXTRA_EMAIL, email)
                .putExtra(EXTRA_ORDER, order);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The fields come from the application's component, which reinitialize() may have rebuilt
        // since launch.
        EnglishWordsApp.getInstance().getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
        setTitle(Strings.account_sign_in);
        // Null when the extra is missing; openSignUp then treats it like any order other than
        // SIGN_UP_FIRST.
        order = (FeatureFlags.SignInOrder) getIntent().getSerializableExtra(EXTRA_ORDER);

        form = new AccountForm(this);
        // The email comes from the intent, so a user moving between the two screens keeps the
        // typed address.
        emailView = form.addField(Strings.account_email, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, getIntent().getStringExtra(EXTRA_EMAIL));
        passwordView = form.addField(Strings.account_password, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, null);
        form.addButton(Strings.account_sign_in, v -> signIn());
        form.addButton(Strings.account_sign_in_google, v -> startGoogleSignIn());
        form.addButton(Strings.account_forgot_password, v -> sendPasswordResetLink());
        form.addButton(Strings.account_go_sign_up, v -> openSignUp());
    }

    private void signIn() {
        // The form stays disabled until doFinally, which runs on success, on error or on disposal.
        form.setBusy(true);
        // The email is trimmed, while the password is sent exactly as typed.
        disposables.add(accountRepository.signIn(AccountForm.text(emailView), passwordView.getText().toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> form.setBusy(false))
                .subscribe(result -> finishSignedIn(), form::showError));
    }

    private void startGoogleSignIn() {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // The chosen account comes back in onActivityResult under REQUEST_GOOGLE_SIGN_IN.
        startActivityForResult(GoogleSignIn.getClient(this, options).getSignInIntent(), REQUEST_GOOGLE_SIGN_IN);
    }

    /** The account's access token comes from Google on the io thread; the backend then signs it in. */
    private void signInWithGoogle(Account account) {
        form.setBusy(true);
        // getToken blocks on the network, so fromCallable defers it until the io subscription
        // runs. account.name is the account's email; it is used both to get the token and for the
        // backend call.
        disposables.add(Single.fromCallable(() -> GoogleAuthUtil.getToken(this, account.name, "oauth2:email"))
                .flatMap(token -> accountRepository.signInWithGoogle(token, account.name))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> form.setBusy(false))
                .subscribe(result -> finishSignedIn(), form::showError));
    }

    private void sendPasswordResetLink() {
        // Read before the request, so the confirmation names the address that was sent even if the
        // field changes meanwhile.
        String email = AccountForm.text(emailView);
        form.setBusy(true);
        disposables.add(accountRepository.sendPasswordResetLink(email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> form.setBusy(false))
                .subscribe(() -> form.showMessage(getString(Strings.account_reset_link_sent, email)), form::showError));
    }

    private void openSignUp() {
        // With SIGN_UP_FIRST, SignUpActivity opened this screen, so finishing returns to it.
        // Otherwise SignUpActivity opens on top, carrying the typed email.
        if (order == FeatureFlags.SignInOrder.SIGN_UP_FIRST) {
            finish();
        } else {
            startActivityForResult(SignUpActivity.createIntent(this, AccountForm.text(emailView), order), REQUEST_SIGN_UP);
        }
    }

    private void finishSignedIn() {
        // RESULT_OK tells an opener waiting for a result that the user is signed in, so that
        // screen closes as well.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SignUpActivity ended with the user signed in, so this screen closes with it.
        if (requestCode == REQUEST_SIGN_UP && resultCode == RESULT_OK) {
            finishSignedIn();
        } else if (requestCode == REQUEST_GOOGLE_SIGN_IN && resultCode == RESULT_OK) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // A failed Google sign-in, like a cancelled one, does nothing and leaves the form as
            // it was.
            if (task.isSuccessful()) {
                signInWithGoogle(task.getResult().getAccount());
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Disposing stops pending requests, so no callback touches the finished screen.
        disposables.dispose();
        super.onDestroy();
    }
}
