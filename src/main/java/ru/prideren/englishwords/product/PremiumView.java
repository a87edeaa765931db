package ru.prideren.englishwords.product;

import java.util.List;

import app.subscription.PremiumStatus;

import billing.PurchaseRequest;

import ru.evtatia.sdk.kassa.payments.checkoutParameters.Amount;
import ru.evtatia.sdk.kassa.payments.checkoutParameters.PaymentMethodType;
import ru.prideren.data.repository.ProductRepository;

/** The premium screen as PremiumPresenter drives it. */
public interface PremiumView {

    void showRewardedAd();

    /** Server checkout and the free trial need a signed-in user. */
    void requestLogin();

    /** Blocking progress while a purchase, payment or trial request runs. */
    void showProgress(boolean show);

    /** The plans are loading. */
    void showLoading(boolean show);

    /** The user is premium now: the screen closes. */
    void onPremiumActivated(PremiumStatus status);

    void showPurchaseSuccess(ProductRepository.PurchaseSuccess success);

    void showError(String message);

    void openUrl(String url);

    /** Starts the payment provider's checkout for this plan and sum. */
    void startCheckout(String title, Amount amount);

    void setButtonText(String text);

    /** The words of the rewarded ad have been granted. */
    void onRewardApplied();

    void showLoadingError(Throwable error);

    void showPendingPurchase(PurchaseRequest request);

    void showPlans(List<PremiumItem.Item> items, int selectedPosition, boolean anySubscription);

    /** The payment waits for the user to confirm it outside the app, e.g. in the bank's app. */
    void showExternalConfirmation();

    void openConfirmationUrl(String url, PaymentMethodType paymentMethodType);

    void displayReviews(List reviews);
}
