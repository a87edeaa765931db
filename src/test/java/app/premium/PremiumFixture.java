/*
 * Builds one wiring per test: a BackendServer, a system property that points AppModule's Retrofit
 * at it, and AccountRepository and PremiumPlansManager sharing one TokenStore and one
 * AppStoreConfig. The constructor sets the scheduler hooks and the property before any client is
 * built. close undoes each global change and must run after every test.
 */
package app.premium;

import android.content.Context;

import java.io.IOException;

import analytics.Analytics;
import app.network.AppModule;
import config.FeatureFlags;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import org.robolectric.RuntimeEnvironment;
import retrofit2.Retrofit;
import ru.prideren.data.api.premium.PremiumService;
import ru.prideren.data.preferences.AppPreferences;
import ru.prideren.data.preferences.AppStoreConfig;
import ru.prideren.data.preferences.ProgressPreferences;
import ru.prideren.data.preferences.SessionPreferences;
import ru.prideren.data.repository.AccountRepository;
import ru.prideren.data.repository.ProductRepositoryImpl;
import ru.prideren.data.repository.TokenStore;
import stubs.backend.BackendServer;
import stubs.store.StoreClient;

/**
 * The premium classes wired by hand as the app's component wires them, against the backend
 * stand-in on 127.0.0.1 and the store stand-in; Rx work runs on the calling thread.
 */
public class PremiumFixture {
    public final Context context = RuntimeEnvironment.getApplication();
    public final BackendServer backend = new BackendServer(0);
    public final TokenStore tokenStore = new TokenStore(context);
    public final AppStoreConfig appStoreConfig = new AppStoreConfig(context);
    public final ProgressPreferences progressPreferences = new ProgressPreferences(context);
    public final AppPreferences appPreferences = new AppPreferences(context);
    public final ProductRepositoryImpl productRepository = new ProductRepositoryImpl(appStoreConfig);
    public final AppModule module = new AppModule(context);
    public final Retrofit retrofit;
    public final PremiumService premiumService;
    public final AccountRepository accountRepository;
    public final PremiumPlansManager manager;

    public PremiumFixture(FeatureFlags flags) throws IOException {
        // With trampoline schedulers, blockingGet gets its result without another thread; these
        // hooks are global, so close resets them.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        // close clears this again, so later tests do not inherit this server's address.
        System.setProperty("api_base_url", backend.getBaseUrl());
        // The same TokenStore goes to Retrofit and to AccountRepository, and signIn reads the
        // token back from it.
        retrofit = module.retrofit(tokenStore);
        premiumService = module.premiumService(retrofit);
        accountRepository = new AccountRepository(context, module.accountService(retrofit), tokenStore,
                new SessionPreferences(context), appStoreConfig, appPreferences);
        // The flags are the only part a test chooses.
        manager = new PremiumPlansManager(context, productRepository, appStoreConfig, progressPreferences, flags,
                accountRepository, new Analytics(), premiumService);
    }

    /** Signs in with a Google account the stand-in knows, and returns the session token. */
    public String signIn(String email) {
        // The token is built from the email, so each account gets its own token.
        backend.addGoogleAccount("google-token-" + email, email);
        accountRepository.signInWithGoogle("google-token-" + email, "Test").blockingGet();
        return tokenStore.getAccessToken();
    }

    public void close() {
        backend.stop();
        // StoreClient is a shared instance, so a purchase set by one test would otherwise carry
        // into the next.
        StoreClient.getInstance().setPurchase(null);
        System.clearProperty("api_base_url");
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }
}
