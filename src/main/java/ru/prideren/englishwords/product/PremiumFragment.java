/*
 * A full-screen dialog fragment that acts as PremiumView for an injected PremiumPresenter. The
 * PremiumSource it was created with travels in its arguments. onViewCreated binds the views,
 * attaches the presenter, starts it and asks it to restore purchases, and the presenter then
 * drives the screen through the view methods: plans, progress, errors, checkout and confirmation.
 * Results from the sign-in and payment confirmation screens come back through onActivityResult,
 * keyed by request code, and are passed to the presenter. On dismissal, a parent fragment that
 * implements MenuHostListener is told, so the screen below can re-read the premium state.
 */
package ru.prideren.englishwords.product;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import app.subscription.PremiumStatus;

import billing.PurchaseRequest;

import config.FeatureFlags;

import paywall.PremiumSource;

import res.Ids;
import res.Layouts;
import res.Strings;

import ru.evtatia.sdk.kassa.payments.checkoutParameters.Amount;
import ru.evtatia.sdk.kassa.payments.checkoutParameters.PaymentMethodType;
import ru.prideren.data.api.premium.PremiumReviewsResult;
import ru.prideren.data.repository.ProductRepository;
import ru.prideren.englishwords.EnglishWordsApp;
import ru.prideren.englishwords.account.SignInActivity;
import ru.prideren.englishwords.main.MainActivityBase;

import stubs.ads.RewardedAd;

/**
 * The premium screen (paywall), shown as a full-screen dialog over the screen that opened it. It
 * lists the plans, and its button buys the selected one through PremiumPresenter.
 */
public class PremiumFragment extends DialogFragment implements PremiumView {

    /**
     * newInstance stores the source under this key and onViewCreated reads it back with
     * requireArguments, so a fragment created without newInstance throws there.
     */
    private static final String ARG_SOURCE = "source";
    /**
     * These two codes route sign-in and payment confirmation results; onActivityResult hands any
     * other code to the presenter.
     */
    private static final int REQUEST_LOGIN = 1;
    private static final int REQUEST_CONFIRMATION = 2;

    @Inject
    PremiumPresenter presenter;
    @Inject
    FeatureFlags featureFlags;

    private View loading;
    private View progress;
    private TextView message;
    private LinearLayout plansView;
    private LinearLayout reviewsView;
    private Button button;
    /**
     * Holds the row views built by the last showPlans call, which select walks to move the
     * highlight.
     */
    private final List<PremiumItem> rows = new ArrayList<>();
    /**
     * Null until a plan is picked, and while it is null the buy button does nothing.
     */
    private PremiumItem.Item selected;

    public static PremiumFragment newInstance(PremiumSource source) {
        PremiumFragment fragment = new PremiumFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SOURCE, source);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so presenter and featureFlags are set before any
        // lifecycle or view callback uses them.
        EnglishWordsApp.getInstance().getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(Layouts.fragment_premium, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loading = view.findViewById(Ids.premium_loading);
        progress = view.findViewById(Ids.premium_progress);
        message = view.findViewById(Ids.premium_message);
        plansView = view.findViewById(Ids.premium_plans);
        reviewsView = view.findViewById(Ids.premium_reviews);
        button = view.findViewById(Ids.premium_button);
        view.findViewById(Ids.premium_close).setOnClickListener(v -> dismiss());
        // Sends the chosen plan's id and the hosting activity; taps before any plan is selected
        // are ignored.
        button.setOnClickListener(v -> {
            if (selected != null) {
                presenter.onPlanSelected(selected.id, requireActivity());
            }
        });

        // The view is attached before start and restorePurchases are called, and detached in
        // onDestroyView, so it is attached for exactly the life of the view.
        presenter.attachView(this);
        // Passes whether a rewarded ad is loaded at this moment, along with two flags fixed to
        // false.
        presenter.start((PremiumSource) requireArguments().getSerializable(ARG_SOURCE), RewardedAd.isLoaded(), false, false);
        presenter.restorePurchases(requireActivity());
    }

    @Override
    public void onDestroyView() {
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Only a parent fragment implementing MenuHostListener is notified; when the dialog is
        // shown directly from an activity, getParentFragment is null and nothing is called.
        super.onDismiss(dialog);
        // The screen below re-reads the premium state.
        if (getParentFragment() instanceof MainActivityBase.MenuHostListener) {
            ((MainActivityBase.MenuHostListener) getParentFragment()).onPremiumFlowClosed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sign-in continues the purchase only on RESULT_OK, so a cancelled sign-in leaves the
        // screen as it was. Confirmation triggers a status check for any result code.
        if (requestCode == REQUEST_LOGIN) {
            if (resultCode == Activity.RESULT_OK) {
                presenter.onContinue(requireActivity());
            }
        } else if (requestCode == REQUEST_CONFIRMATION) {
            presenter.checkPaymentStatus(requireActivity());
        } else {
            presenter.onActivityResult(requireActivity(), data);
        }
    }

    @Override
    public void showRewardedAd() {
        // A granted reward makes the presenter reload the trial status, and a failure is shown as
        // a toast through showError.
        RewardedAd.show(requireActivity(), new RewardedAd.Listener() {
            @Override
            public void onRewarded() {
                presenter.loadTrialStatus();
            }

            @Override
            public void onFailed(String error) {
                showError(error);
            }
        });
    }

    @Override
    public void requestLogin() {
        // Started for a result under REQUEST_LOGIN, so onActivityResult can resume the purchase
        // after sign-in.
        startActivityForResult(SignInActivity.createIntent(requireContext(), "", featureFlags.getSignInOrder()), REQUEST_LOGIN);
    }

    @Override
    public void showProgress(boolean show) {
        // Disabling the button while progress shows keeps a second purchase from starting during a
        // running one.
        progress.setVisibility(show ? View.VISIBLE : View.GONE);
        button.setEnabled(!show);
    }

    @Override
    public void showLoading(boolean show) {
        loading.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPremiumActivated(PremiumStatus status) {
        // dismiss triggers onDismiss, which notifies the parent listener.
        dismiss();
    }

    @Override
    public void showPurchaseSuccess(ProductRepository.PurchaseSuccess success) {
        // The store's purchase screen is open; its outcome arrives as onPremiumActivated or showError.
    }

    @Override
    public void showError(String error) {
        // A null message falls back to the generic error string.
        Toast.makeText(requireContext(), error != null ? error : getString(Strings.error_has_ocurred), Toast.LENGTH_LONG).show();
    }

    @Override
    public void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** The payment provider's checkout asks for the email the receipt goes to. */
    @Override
    public void startCheckout(String title, Amount amount) {
        // Shows the sum with toPlainString, so a value held as 1E+3 reads "1000" and not in
        // exponent form. OK creates a bank card payment with the email exactly as typed.
        EditText email = new EditText(requireContext());
        email.setHint(Strings.premium_checkout_email_hint);
        new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setMessage(amount.getValue().toPlainString() + " " + amount.getCurrency().getSymbol())
                .setView(email)
                .setPositiveButton(android.R.string.ok, (d, which) ->
                        presenter.createPayment(email.getText().toString(), PaymentMethodType.BANK_CARD, requireActivity()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void setButtonText(String text) {
        button.setText(text);
    }

    @Override
    public void onRewardApplied() {
        dismiss();
    }

    @Override
    public void showLoadingError(Throwable error) {
        message.setText(error.getLocalizedMessage() != null ? error.getLocalizedMessage() : getString(Strings.error_has_ocurred));
        message.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPendingPurchase(PurchaseRequest request) {
        message.setText(Strings.premium_pending_purchase);
        message.setVisibility(View.VISIBLE);
        button.setVisibility(View.GONE);
    }

    @Override
    public void showPlans(List<PremiumItem.Item> items, int selectedPosition, boolean anySubscription) {
        // Rebuilds every row on each call and tags each row with its own item object. A
        // selectedPosition outside the list, such as -1, selects nothing.
        plansView.removeAllViews();
        rows.clear();
        for (PremiumItem.Item item : items) {
            PremiumItem row = new PremiumItem(requireContext());
            row.bind(item);
            row.setTag(item);
            row.setOnClickListener(v -> select(item));
            plansView.addView(row);
            rows.add(row);
        }
        if (selectedPosition >= 0 && selectedPosition < items.size()) {
            select(items.get(selectedPosition));
        }
    }

    /**
     * Rows are matched by object identity against their tag, so only the row built from this exact
     * item is highlighted. The presenter is then told of the choice.
     */
    private void select(PremiumItem.Item item) {
        selected = item;
        for (PremiumItem row : rows) {
            row.setSelected(row.getTag() == item);
        }
        presenter.onButtonClick(item);
    }

    @Override
    public void showExternalConfirmation() {
        // The dialog has only an OK button, and pressing it asks the presenter to check the
        // payment status.
        new AlertDialog.Builder(requireContext())
                .setMessage(Strings.premium_payment_external_confirmation)
                .setPositiveButton(android.R.string.ok, (d, which) -> presenter.checkPaymentStatus(requireActivity()))
                .show();
    }

    @Override
    public void openConfirmationUrl(String url, PaymentMethodType paymentMethodType) {
        // Opened for a result under REQUEST_CONFIRMATION, so returning from the page triggers a
        // payment status check.
        startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), REQUEST_CONFIRMATION);
    }

    @Override
    public void displayReviews(List reviews) {
        // The list is raw, and each element is cast to PremiumReviewsResult.Review. Each review
        // becomes a text of the review, a new line, a dash and the author.
        reviewsView.removeAllViews();
        for (Object review : reviews) {
            TextView text = new TextView(requireContext());
            text.setText(((PremiumReviewsResult.Review) review).getText() + "\n— " + ((PremiumReviewsResult.Review) review).getAuthor());
            reviewsView.addView(text);
        }
    }
}
