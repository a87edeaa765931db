/*
 * Tests PremiumPresenter directly. A PremiumFixture supplies its repositories, preferences, token
 * store and backend, and a RecordingView keeps what the presenter hands the screen. The checkout
 * method comes from an anonymous FeatureFlags that returns a mutable field, so a test can change
 * it before opening. Each test calls open, which runs start and then restorePurchases, and then
 * drives onButtonClick, onPlanSelected, createPayment or checkPaymentStatus. It asserts on the
 * view's recorded fields and on fixture state such as the current subscription or the payments the
 * backend saw; tearDown closes the fixture after each test.
 */
package ru.prideren.englishwords.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import analytics.Analytics;
import app.premium.PremiumFixture;
import app.subscription.PremiumStatus;
import app.ui.words.AppStoreUtils;
import billing.PurchaseRequest;
import config.FeatureFlags;
import errors.ErrorHandler;
import paywall.PremiumSource;
import ru.evtatia.sdk.kassa.payments.checkoutParameters.Amount;
import ru.evtatia.sdk.kassa.payments.checkoutParameters.PaymentMethodType;
import ru.prideren.data.repository.ProductRepository;
import ru.prideren.data.repository.TrialRepository;
import ru.prideren.data.repository.remote_config.RemoteConfigStorageFactory;
import subscription.SubscriptionChecker;

/**
 * The premium screen's jobs through its presenter, against the store and backend stand-ins; the
 * store plans and the refused store purchase are PremiumFragmentTest's, on the screen itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PremiumPresenterTest {
    /**
     * Defaults to opening the website; getCheckoutMethod reads the field on every call, so
     * assigning it later in a test reaches the presenter built in setUp.
     */
    private FeatureFlags.Checkout checkout = FeatureFlags.Checkout.OPEN_WEBSITE;
    private final FeatureFlags flags = new FeatureFlags() {
        @Override
        public Checkout getCheckoutMethod() {
            return checkout;
        }
    };
    /**
     * JUnit builds a new test instance for each test, so every test starts with an empty
     * RecordingView.
     */
    private final RecordingView view = new RecordingView();
    private PremiumFixture f;
    private PremiumPresenter presenter;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        f = new PremiumFixture(flags);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The presenter gets the fixture's context and the same flags object; Analytics,
        // ErrorHandler, TrialRepository and SubscriptionChecker are fresh real instances.
        presenter = new PremiumPresenter(f.productRepository, f.manager, new Analytics(),
                RemoteConfigStorageFactory.create(f.module.remoteConfigService(f.retrofit), f.progressPreferences),
                new ErrorHandler(), f.appPreferences, flags, f.context, f.tokenStore, new TrialRepository(f.context),
                new SubscriptionChecker(), f.premiumService);
        presenter.attachView(view);
    }

    @After
    public void tearDown() {
        f.close();
    }

    /** Opens the screen: store plans, or with serverPlans the server's plans and checkout. */
    private void open(boolean serverPlans) {
        // Only the third argument varies, carrying serverPlans; restorePurchases is called right
        // after start on the test's bare Activity.
        presenter.start(PremiumSource.OTHER, false, serverPlans, false);
        presenter.restorePurchases(activity);
    }

    private PremiumItem.Item item(String id) {
        // Finds a plan by id in the last list passed to showPlans and fails the test when none
        // matches.
        for (PremiumItem.Item item : view.plans) {
            if (item.id.equals(id)) return item;
        }
        throw new AssertionError("no plan " + id);
    }

    @Test
    public void theButtonTellsWhatTheSelectedPlanDoes() {
        open(false);
        // Each plan click replaces the button text: the twelve-month plan offers the trial, the
        // monthly plan says Subscribe, and forever says Buy Premium.
        presenter.onButtonClick(item("sub_12_months"));
        assertEquals("Try 7 days for free, then the subscription starts", view.button);
        presenter.onButtonClick(item("sub_1_month"));
        assertEquals("Subscribe", view.button);
        presenter.onButtonClick(item("forever"));
        assertEquals("Buy Premium", view.button);
    }

    @Test
    public void aWebsitePurchaseAsksForSignInThenOpensTheWebsite() {
        open(true);
        // Selecting plan 4 before any sign-in must only request login; once signIn returns a
        // token, the same selection opens a URL built from the language pair's path segment with
        // that token as access_token, while the subscription stays FREE.
        presenter.onPlanSelected("4", activity);
        assertTrue(view.loginRequested);

        String token = f.signIn("web@example.com");
        presenter.onPlanSelected("4", activity);
        assertEquals("https://premium.example/" + AppStoreUtils.getPathSegment(f.appPreferences.getLanguagePair())
                + "/it/premium?access_token=" + token, view.url);
        assertEquals(PremiumStatus.FREE, f.manager.getCurrentSubscription());
    }

    @Test
    public void thePaymentProviderNeverTakesThePayment() {
        // The checkout is switched to the SDK flow before open, so selecting plan 4 starts
        // checkout; compareTo is used so an amount such as 2990.00 still equals 2990 despite its
        // different scale.
        checkout = FeatureFlags.Checkout.YOOKASSA_SDK;
        f.signIn("pay@example.com");
        open(true);
        presenter.onPlanSelected("4", activity);
        assertEquals(0, new BigDecimal("2990").compareTo(view.checkout.getValue()));

        // A bank-card payment must ask for external confirmation and leave the backend with a
        // single PENDING status; checking the status afterwards must not activate premium.
        presenter.createPayment("pay@example.com", PaymentMethodType.BANK_CARD, activity);
        assertTrue(view.externalConfirmation);
        assertEquals(Collections.singletonList("PENDING"), f.backend.getPaymentStatuses("pay@example.com"));
        presenter.checkPaymentStatus(activity);
        assertNull(view.activated);
    }

    @Test
    public void theServerFreeTrialIsRecordedButGivesNoPremium() {
        // The user signs in before open; plan 6 is the seven-day trial, and selecting it must mark
        // the trial used on the backend while activating nothing.
        f.signIn("trial@example.com");
        open(true);
        assertEquals("Free trial for 7 days", item("6").title);
        presenter.onPlanSelected("6", activity);
        assertTrue(f.backend.isFreeTrialUsed("trial@example.com"));
        assertNull(view.activated);
        assertEquals(PremiumStatus.FREE, f.manager.getCurrentSubscription());
    }

    @Test
    public void theRewardedAdItemAsksTheScreenForAnAd() {
        open(false);
        // No plan with the id rewarded_ad is listed, yet selecting that id directly must ask the
        // view for an ad without applying a reward.
        for (PremiumItem.Item item : view.plans) {
            assertFalse(item.id.equals("rewarded_ad"));
        }
        presenter.onPlanSelected("rewarded_ad", activity);
        assertTrue(view.rewardedAdRequested);
        assertFalse(view.rewardApplied);
    }

    /**
     * Keeps the last value of each callback the tests check, and the other callbacks do nothing;
     * openUrl and openConfirmationUrl write the same url field, so the later call wins.
     */
    static class RecordingView implements PremiumView {
        List<PremiumItem.Item> plans = new ArrayList<>();
        String button;
        String url;
        Amount checkout;
        PremiumStatus activated;
        boolean loginRequested;
        boolean externalConfirmation;
        boolean rewardedAdRequested;
        boolean rewardApplied;

        @Override public void showRewardedAd() { rewardedAdRequested = true; }
        @Override public void requestLogin() { loginRequested = true; }
        @Override public void showProgress(boolean show) { }
        @Override public void showLoading(boolean show) { }
        @Override public void onPremiumActivated(PremiumStatus status) { activated = status; }
        @Override public void showPurchaseSuccess(ProductRepository.PurchaseSuccess success) { }
        @Override public void showError(String message) { }
        @Override public void openUrl(String url) { this.url = url; }
        @Override public void startCheckout(String title, Amount amount) { checkout = amount; }
        @Override public void setButtonText(String text) { button = text; }
        @Override public void onRewardApplied() { rewardApplied = true; }
        @Override public void showLoadingError(Throwable error) { }
        @Override public void showPendingPurchase(PurchaseRequest request) { }
        @Override public void showPlans(List<PremiumItem.Item> items, int selectedPosition, boolean anySubscription) {
            plans = items;
        }
        @Override public void showExternalConfirmation() { externalConfirmation = true; }
        @Override public void openConfirmationUrl(String url, PaymentMethodType type) { this.url = url; }
        @Override public void displayReviews(List reviews) { }
    }
}
