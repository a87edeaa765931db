/*
 * Records usage events by writing each one as a debug log line under a fixed tag. Each public
 * method logs its own fixed event name, and a few append a value, such as a store purchase time or
 * whether a category is custom. The constructor is marked for injection, so an injector can build
 * instances. Besides the tag no state is kept, so the methods can be called in any order.
 */
package analytics;

import android.util.Log;

import javax.inject.Inject;

/**
 * The usage tracker. Events are written to the log only; nothing is sent anywhere.
 */
public class Analytics {

    /**
     * One tag for every event, so filtering the log by it shows just these lines.
     */
    private static final String TAG = "Analytics";

    @Inject
    public Analytics() {
    }

    /**
     * Every event method ends here, so changing how events are recorded needs only this one
     * method.
     */
    private void log(String event) {
        Log.d(TAG, event);
    }

    public void onMenuSettingsClick() { log("menu_settings_click"); }

    public void onMenuShareClick() { log("menu_share_click"); }

    public void onMenuRateClick() { log("menu_rate_click"); }

    public void onMenuSupportClick() { log("menu_support_click"); }

    public void onMenuPremiumClick() { log("menu_premium_click"); }

    public void onMenuAboutClick() { log("menu_about_click"); }

    public void onMenuOtherLangsClick() { log("menu_other_langs_click"); }

    public void logPurchaseStarted() { log("purchase_started"); }

    public void logPurchaseCancelled() { log("purchase_cancelled"); }

    public void logPurchaseError() { log("purchase_error"); }

    public void logPurchaseStartError() { log("purchase_start_error"); }

    public void logStoreSub1Month() { log("store_sub_1_month"); }

    public void logStoreSub3Months() { log("store_sub_3_months"); }

    public void logStoreSub12Months() { log("store_sub_12_months"); }

    public void logStoreForever() { log("store_forever"); }

    /**
     * The value follows the name after a space, e.g. storeMillis 1500 gives "store_purchase 1500".
     */
    public void logStorePurchase(long storeMillis) { log("store_purchase " + storeMillis); }

    public void logServerSub1Month() { log("server_sub_1_month"); }

    public void logServerSub3Months() { log("server_sub_3_months"); }

    public void logServerSub12Months() { log("server_sub_12_months"); }

    public void logServerForever() { log("server_forever"); }

    public void logServerForeverAllLangs() { log("server_forever_all_langs"); }

    public void logServerPurchase() { log("server_purchase"); }

    /**
     * The flag is written as text, e.g. custom true gives "category_opened custom=true".
     */
    public void logCategoryOpened(boolean custom) { log("category_opened custom=" + custom); }

    public void logCategoryImport(boolean custom) { log("category_import custom=" + custom); }

    public void logAddWordClicked() { log("add_word_clicked"); }

    public void logCategoryDeleted(boolean custom) { log("category_deleted custom=" + custom); }

    public void logCategoryProgressReset(boolean custom) { log("category_progress_reset custom=" + custom); }

    public void logCategoryCleared(boolean custom) { log("category_cleared custom=" + custom); }

    public void logWordMarkedKnown() { log("word_marked_known"); }

    /**
     * Unlike the other category events, this one carries no custom flag.
     */
    public void logCategoryExported() { log("category_exported"); }
}
