/*
 * Runs the two-step sign-up screen. signUp creates the account and reveals the code field and its
 * buttons; confirmEmail and resendCode then act on the account id that signUp returned. Every
 * request disables the form, runs on the io thread and re-enables the form on the main thread. The
 * id survives recreation through the saved state. The SignInOrder extra decides whether "go to
 * sign in" opens SignInActivity or finishes back to it.
 */
package ru.prideren.englishwords.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import javax.inject.Inject;

import config.FeatureFlags;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import res.Strings;
import ru.prideren.data.repository.AccountRepository;
import ru.prideren.englishwords.EnglishWordsApp;

/**
 * Create an account with email and password, then confirm the email with the code the server
 * sends (it can be sent again). The session starts with the confirmation. Paired with
 * SignInActivity as described there.
 */
public class SignUpActivity extends AppCompatActivity {

    /**
     * These are the same extra keys SignInActivity uses, so each screen reads the intent the other
     * builds.
     */
    private static final String EXTRA_EMAIL = "email";
    private static final String EXTRA_ORDER = "sign_in_order";
    private static final String STATE_USER_ID = "user_id";
    private static final int REQUEST_SIGN_IN = 1;

    @Inject
    AccountRepository accountRepository;

    private final CompositeDisposable disposables = new CompositeDisposable();
    private FeatureFlags.SignInOrder order;
    private AccountForm form;
    private EditText emailView;
    private EditText passwordView;
    private EditText codeView;
    private Button confirmButton;
    private Button resendButton;
    /** The new account's id once signed up; 0 before. */
    private long userId;

    public static Intent createIntent(Context context, String email, FeatureFlags.SignInOrder order) {
        return new Intent(context, SignUpActivity.class)
                .putExtra(EXTRA_EMAIL, email)
                .putExtra(EXTRA_ORDER, order);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        EnglishWordsApp.getInstance().getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
        setTitle(Strings.account_sign_up);
        order = (FeatureFlags.SignInOrder) getIntent().getSerializableExtra(EXTRA_ORDER);

        form = new AccountForm(this);
        emailView = form.addField(Strings.account_email, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, getIntent().getStringExtra(EXTRA_EMAIL));
        passwordView = form.addField(Strings.account_password, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, null);
        form.addButton(Strings.account_sign_up, v -> signUp());
        form.addButton(Strings.account_go_sign_in, v -> openSignIn());
        // The confirm-step controls are added after the sign-up buttons, so they appear below them
        // and above the message line.
        codeView = form.addField(Strings.account_confirmation_code, InputType.TYPE_CLASS_NUMBER, null);
        confirmButton = form.addButton(Strings.account_confirm_email, v -> confirmEmail());
        resendButton = form.addButton(Strings.account_resend_code, v -> resendCode());
        // A recreated screen gets back its saved id and shows the confirm step again; a fresh one
        // starts at 0 with that step hidden.
        showConfirmStep(savedInstanceState != null ? savedInstanceState.getLong(STATE_USER_ID) : 0);
    }

    /** The code field and its buttons show once there is an account to confirm. */
    private void showConfirmStep(long userId) {
        this.userId = userId;
        // Any id other than 0 counts as an account to confirm.
        int visibility = userId != 0 ? View.VISIBLE : View.GONE;
        codeView.setVisibility(visibility);
        confirmButton.setVisibility(visibility);
        resendButton.setVisibility(visibility);
    }

    private void signUp() {
        // Captured before the request, so the message names the address the code went to.
        String email = AccountForm.text(emailView);
        form.setBusy(true);
        // On success the returned id turns on the confirm step; signing up again replaces it with
        // the newer id.
        disposables.add(accountRepository.signUp(email, passwordView.getText().toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> form.setBusy(false))
                .subscribe(result -> {
                    showConfirmStep(result.getUserId());
                    form.showMessage(getString(Strings.account_code_sent, email));
                }, form::showError));
    }

    private void confirmEmail() {
        form.setBusy(true);
        // Sends the stored id, the email as it now stands in the field and the trimmed code. The
        // session starts only when this completes.
        disposables.add(accountRepository.confirmEmail(userId, AccountForm.text(emailView), AccountForm.text(codeView))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> form.setBusy(false))
                .subscribe(this::finishSignedIn, form::showError));
    }

    private void resendCode() {
        String email = AccountForm.text(emailView);
        form.setBusy(true);
        // Only the id is sent; the email is read just for the message.
        disposables.add(accountRepository.resendEmailConfirmationCode(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> form.setBusy(false))
                .subscribe(result -> form.showMessage(getString(Strings.account_code_sent, email)), form::showError));
    }

    private void openSignIn() {
        // Mirrors SignInActivity.openSignUp. With SIGN_UP_FIRST this screen came first and opens
        // SignInActivity for a result; otherwise SignInActivity opened it, and finishing returns
        // there.
        if (order == FeatureFlags.SignInOrder.SIGN_UP_FIRST) {
            startActivityForResult(SignInActivity.createIntent(this, AccountForm.text(emailView), order), REQUEST_SIGN_IN);
        } else {
            finish();
        }
    }

    private void finishSignedIn() {
        // RESULT_OK lets SignInActivity, when it opened this screen, finish as well.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A sign-in done in SignInActivity ends this flow too.
        if (requestCode == REQUEST_SIGN_IN && resultCode == RESULT_OK) {
            finishSignedIn();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate through showConfirmStep.
        outState.putLong(STATE_USER_ID, userId);
    }

    @Override
    protected void onDestroy() {
        // Disposal stops pending requests; doFinally still re-enables the form.
        disposables.dispose();
        super.onDestroy();
    }
}
