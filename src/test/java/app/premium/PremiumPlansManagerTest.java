/*
 * Each test builds a fresh PremiumFixture with default flags, plus an activity, which
 * observePurchases and loadPlans take. Premium comes from a purchase set on the StoreClient
 * instance or from a plan the backend holds for a signed-in account. observePurchases resolves
 * these into a status and a purchase type, and getCurrentSubscription is checked afterwards to
 * agree. Plans are loaded both from the store and from the server.
 */
package app.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.subscription.PremiumStatus;
import app.subscription.PurchaseType;
import config.FeatureFlags;
import paywall.PremiumSource;
import plans.ProductPlan;
import ru.prideren.data.api.premium.ServerPremiumPlan;
import ru.prideren.data.repository.AccountRepository;
import stubs.store.StoreClient;

/** The premium state the menu (observePurchases) and premium_status (getCurrentSubscription) read, and the plans. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PremiumPlansManagerTest {
    private PremiumFixture f;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        f = new PremiumFixture(new FeatureFlags());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // close clears the store purchase and the Rx hooks, so no test depends on another's
        // leftovers.
        f.close();
    }

    @Test
    public void withoutPurchasesTheStateIsFree() {
        // The user is not signed in and there is no store purchase.
        Pair<PremiumStatus, PurchaseType> state = f.manager.observePurchases(activity).blockingGet();
        assertEquals(PremiumStatus.FREE, state.first);
        assertEquals(PremiumStatus.FREE, f.manager.getCurrentSubscription());

        // Signing in with no plan on the backend changes nothing.
        f.signIn("free@example.com");
        assertEquals(PremiumStatus.FREE, f.manager.observePurchases(activity).blockingGet().first);
        assertEquals(PremiumStatus.FREE, f.manager.getCurrentSubscription());
    }

    @Test
    public void onlyAPurchaseTheTestSetsMakesThePremiumState() {
        // The in-app product "forever" gives FOREVER as an IN_APP purchase.
        StoreClient.getInstance().setPurchase("forever");
        Pair<PremiumStatus, PurchaseType> state = f.manager.observePurchases(activity).blockingGet();
        assertEquals(PremiumStatus.FOREVER, state.first);
        assertEquals(PurchaseType.IN_APP, state.second);
        assertEquals(PremiumStatus.FOREVER, f.manager.getCurrentSubscription());
    }

    @Test
    public void aServerPlanWinsOverTheStorePurchase() {
        // With both a store subscription and a backend plan, the backend plan decides and the type
        // is SERVER.
        StoreClient.getInstance().setPurchase("sub_1_month");
        f.signIn("paid@example.com");
        f.backend.setPlan("paid@example.com", "forever_all_langs");
        Pair<PremiumStatus, PurchaseType> state = f.manager.observePurchases(activity).blockingGet();
        assertEquals(PremiumStatus.FOREVER_ALL_LANGS, state.first);
        assertEquals(PurchaseType.SERVER, state.second);
        assertEquals(PremiumStatus.FOREVER_ALL_LANGS, f.manager.getCurrentSubscription());
    }

    @Test
    public void aRejectedTokenSignsOutAndLeavesFree() {
        f.signIn("gone@example.com");
        // A stored FOREVER plan together with a token the backend does not know.
        f.appStoreConfig.setPlan(PremiumStatus.FOREVER);
        f.tokenStore.setAccessToken("not-a-session-of-the-server");
        try {
            f.manager.observePurchases(activity).blockingGet();
            fail("a 401 must fail the check");
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof AccountRepository.InvalidAccessTokenException);
        }
        // The failed check also signs out, and the status falls back to FREE despite the stored
        // FOREVER.
        assertNull(f.tokenStore.getAccessToken());
        assertFalse(f.accountRepository.isSignedIn());
        assertEquals(PremiumStatus.FREE, f.manager.getCurrentSubscription());
    }

    @Test
    public void storePlansCarryTheStorePricesAndServerPlansTheirIds() {
        // Store plans come in this fixed order.
        List<ProductPlan> plans = f.manager.loadPlans(activity, PremiumSource.OTHER, false).blockingGet();
        List<String> ids = new ArrayList<>();
        for (ProductPlan plan : plans) {
            ids.add(plan.getProduct().getId());
        }
        assertEquals(Arrays.asList("sub_1_month", "sub_3_months", "sub_12_months", "forever"), ids);
        assertEquals(StoreClient.getInstance().queryProducts(ids).get(3).getPrice(), plans.get(3).getPrice());
        assertEquals("-45%", plans.get(2).getDiscount());

        List<Integer> serverIds = new ArrayList<>();
        // Server plans keep the backend's order of ids.
        for (ServerPremiumPlan plan : f.manager.loadServerPlans(PremiumSource.OTHER, false).blockingGet()) {
            serverIds.add(plan.getId());
        }
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), serverIds);
    }
}
