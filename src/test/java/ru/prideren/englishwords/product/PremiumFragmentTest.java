/*
 * Checks the premium screen in the real EnglishWordsApp against a local BackendServer and the
 * shared StoreClient instance. setUp starts the server, points api_base_url at it and forces
 * RxJava onto trampoline schedulers before any screen exists. tearDown undoes each of these,
 * including the purchase set on StoreClient, so no test's state carries into the next. The first
 * test hosts PremiumFragment in a bare FragmentActivity and reads its plan, review and button
 * views. The second launches MainActivity and reads premium status through AppInfoContentProvider
 * before and after a purchase.
 */
package ru.prideren.englishwords.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import paywall.PremiumSource;
import res.Ids;
import res.Strings;
import ru.prideren.data.preferences.AppPreferences;
import ru.prideren.englishwords.EnglishWordsApp;
import ru.prideren.englishwords.contentprovider.AppInfoContentProvider;
import ru.prideren.englishwords.main.MainActivity;
import stubs.backend.BackendServer;
import stubs.store.StoreClient;

/** The paywall as the menu opens it, in the app with its component, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EnglishWordsApp.class)
public class PremiumFragmentTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer(0);
        System.setProperty("api_base_url", backend.getBaseUrl());
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        backend.stop();
        // StoreClient is reached through getInstance, so a purchase set in one test would
        // otherwise persist into the next.
        StoreClient.getInstance().setPurchase(null);
        System.clearProperty("api_base_url");
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    @Test
    public void theMenuOpensThePlansWithPricesAndReviewsAndNothingPays() {
        // The review is registered under the key of the language pair read from AppPreferences,
        // and the fragment must list it as its first review.
        backend.addReview(new AppPreferences(RuntimeEnvironment.getApplication()).getLanguagePair().getKey(), "Anna", "Very useful");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PremiumFragment fragment = PremiumFragment.newInstance(PremiumSource.OTHER);
        // commitNow attaches the fragment synchronously, and the idle that follows runs
        // main-looper work posted while it builds its views.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "menu_premium").commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        View root = fragment.requireView();
        LinearLayout plans = root.findViewById(Ids.premium_plans);
        // Four store plans and no rewarded-ad row: the ad stand-in has no ad.
        assertEquals(4, plans.getChildCount());
        // Child 3 is the last of the four plans; its price must contain 2,990.00, with a comma as
        // the grouping separator.
        TextView price = plans.getChildAt(3).findViewById(Ids.premium_item_price);
        assertTrue(price.getText().toString().contains("2,990.00"));
        // Child 2, the one-year plan, must be preselected and carry the -45% discount.
        View year = plans.getChildAt(2);
        assertTrue(year.isSelected());
        assertEquals("1 year", ((TextView) year.findViewById(Ids.premium_item_title)).getText().toString());
        assertEquals("-45%", ((TextView) year.findViewById(Ids.premium_item_discount)).getText().toString());
        LinearLayout reviews = root.findViewById(Ids.premium_reviews);
        assertEquals("Very useful\n— Anna", ((TextView) reviews.getChildAt(0)).getText().toString());
        Button button = root.findViewById(Ids.premium_button);
        assertEquals("Try 7 days for free, then the subscription starts", button.getText().toString());

        // The click must end in the refusal toast rather than a purchase, and after the looper
        // runs the fragment must still be attached.
        button.performClick();
        assertEquals("The store cannot take payments: nothing was bought", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment.isAdded());
        // showRewardedAd is called directly, since no rewarded-ad row exists to click.
        fragment.showRewardedAd();
        assertEquals("No ad is available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPurchaseSetByTheTestShowsInTheMenuAndInPremiumStatus() {
        // The provider is registered under the italianwords authority; its premium_status path
        // returns a row whose first column is the status string.
        Robolectric.setupContentProvider(AppInfoContentProvider.class, "ru.prideren.italianwords.info");
        Uri uri = Uri.parse("content://ru.prideren.italianwords.info/premium_status");
        assertEquals("free", premiumStatus(uri));

        // The purchase is set before MainActivity is built, so the store reads forever from the
        // first.
        StoreClient.getInstance().setPurchase("forever");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(Ids.main_menu).performClick();
        // The menu reads the store 400 ms after it resumes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView premiumItem = main.findViewById(Ids.main_menu_premium);
        assertEquals(main.getString(Strings.premium_product_active_premium_version), premiumItem.getText().toString());
        // With an active purchase, the premium item shows the active-version string and is
        // disabled, and the provider reports the product id instead of free.
        assertFalse(premiumItem.isEnabled());
        assertEquals("forever", premiumStatus(uri));
    }

    /**
     * Reads the first column of the first row; moveToFirst is unchecked, so an empty cursor makes
     * getString throw.
     */
    private static String premiumStatus(Uri uri) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }
}
