/*
 * Dagger module that builds the app's network layer: one singleton Retrofit over an OkHttp client,
 * from which each API service interface is created, plus bindings of repository and token
 * interfaces to their implementations. Every request passes through two network interceptors in
 * order: the first stamps device and app headers, the second adds a bearer token when one is
 * available. The base URL comes from the "api_base_url" system property, with a fixed default. The
 * Context given at construction is exposed to the graph and is also read by the header interceptor
 * for the app version and install time.
 */
package app.network;

import android.content.Context;
import android.text.TextUtils;

import app.util.StoreDetector;

import java.io.IOException;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.prideren.data.api.account.AccountService;
import ru.prideren.data.api.android.GooglePlayService;
import ru.prideren.data.api.config.RemoteConfigService;
import ru.prideren.data.api.misc.MiscService;
import ru.prideren.data.api.premium.PremiumService;
import ru.prideren.data.api.word.WordService;
import ru.prideren.data.preferences.ProgressPreferences;
import ru.prideren.data.repository.AuthTokenProvider;
import ru.prideren.data.repository.ProductRepository;
import ru.prideren.data.repository.ProductRepositoryImpl;
import ru.prideren.data.repository.TokenStore;
import ru.prideren.data.repository.remote_config.RemoteConfigStorage;
import ru.prideren.data.repository.remote_config.RemoteConfigStorageFactory;

@Module
public class AppModule {

    /**
     * Set once in the constructor; addDeviceHeaders reads it on every request, and getContext
     * hands it to anything injected with a Context.
     */
    private final Context context;

    public AppModule(Context context) {
        this.context = context;
    }

    @Provides
    public Context getContext() {
        return context;
    }

    /**
     * Scoped as singleton, so every service below is created from the same Retrofit and shares one
     * OkHttp client, with its connection pool and interceptors.
     */
    @Provides
    @Singleton
    public Retrofit retrofit(final AuthTokenProvider tokenProvider) {
        // The locale is read once, when the Retrofit is built, so a later change of the default
        // locale does not reach the country and language headers; the timezone offset, by
        // contrast, is read again for each request.
        final Locale locale = Locale.getDefault();

        // Both timeouts are 30 seconds. Network interceptors run in the order they are added, so
        // the auth header is added to a request that already carries the device headers.
        final OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(30L, TimeUnit.SECONDS)
                .connectTimeout(30L, TimeUnit.SECONDS)
                .addNetworkInterceptor(chain -> addDeviceHeaders(locale, chain))
                .addNetworkInterceptor(chain -> addAuthHeader(tokenProvider, chain))
                .build();

        // Gson converts request and response bodies, and the RxJava2 adapter lets service methods
        // return Rx types such as the Single used by PremiumService callers.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("api_base_url", "https://api.example/api/"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * Not scoped, so each injection calls retrofit.create again and gets a new proxy, but all
     * proxies go through the shared client.
     */
    @Provides
    public WordService wordService(final Retrofit retrofit) {
        return retrofit.create(WordService.class);
    }

    @Provides
    public AccountService accountService(final Retrofit retrofit) {
        return retrofit.create(AccountService.class);
    }

    @Provides
    public RemoteConfigService remoteConfigService(final Retrofit retrofit) {
        return retrofit.create(RemoteConfigService.class);
    }

    /**
     * Delegates to RemoteConfigStorageFactory, which receives the config service and the progress
     * preferences.
     */
    @Provides
    public RemoteConfigStorage remoteConfigStorage(final RemoteConfigService remoteConfigService, final ProgressPreferences progressPreferences) {
        return RemoteConfigStorageFactory.create(remoteConfigService, progressPreferences);
    }

    @Provides
    public MiscService miscService(final Retrofit retrofit) {
        return retrofit.create(MiscService.class);
    }

    @Provides
    public PremiumService premiumService(final Retrofit retrofit) {
        return retrofit.create(PremiumService.class);
    }

    @Provides
    public GooglePlayService googlePlayService(final Retrofit retrofit) {
        return retrofit.create(GooglePlayService.class);
    }

    /**
     * Binds the interface to its implementation, so anyone asking for ProductRepository gets the
     * ProductRepositoryImpl instance that Dagger provides.
     */
    @Provides
    public ProductRepository productRepository(final ProductRepositoryImpl productRepositoryImpl) {
        return productRepositoryImpl;
    }

    /**
     * Anyone asking for AuthTokenProvider gets the TokenStore, so the interceptor reads the same
     * token the store holds.
     */
    @Provides
    public AuthTokenProvider authTokenProvider(final TokenStore tokenStore) {
        return tokenStore;
    }

    /**
     * The token is read again for each request. TextUtils.isEmpty treats null and "" alike, and
     * either one sends the request unchanged. addHeader appends rather than replaces, so an
     * Authorization header already on the request would stay beside the new one.
     */
    private static Response addAuthHeader(AuthTokenProvider tokenProvider, Interceptor.Chain chain) throws IOException {
        String authToken = tokenProvider.getAuthToken();
        if (!TextUtils.isEmpty(authToken)) {
            return chain.proceed(
                    chain.request().newBuilder()
                            .addHeader("Authorization", "Bearer " + authToken)
                            .build());
        }
        return chain.proceed(chain.request());
    }

    /**
     * Each header() call replaces any earlier value with the same name. The install time is
     * divided by 1000 with integer division, so 12,345 becomes 12. The raw timezone offset is
     * converted from milliseconds to seconds, so UTC+3 (10,800,000 ms) is sent as 10800, and
     * getRawOffset leaves out daylight saving. getISO3Language gives a three-letter code, for
     * example "ita" for Italian, and getCountry may be empty when the locale has no country.
     */
    private Response addDeviceHeaders(Locale locale, Interceptor.Chain chain) throws IOException {
        return chain.proceed(chain.request()
                .newBuilder()
                .header("User-Agent", "reword_android")
                .header("X-App-Version", StoreDetector.getAppVersion(context))
                .header("X-App-Flavor", "it_en")
                .header("X-App-Store", "google_play")
                .header("X-App-Install-Ts", String.valueOf(StoreDetector.getInstallTime(context) / 1000L))
                .header("X-Country-Code", locale.getCountry())
                .header("X-Language-Code", locale.getISO3Language())
                .header("X-Timezone-Offset", String.valueOf(TimeZone.getDefault().getRawOffset() / 1000))
                .build()
        );
    }

}
