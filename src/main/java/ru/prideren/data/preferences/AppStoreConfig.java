package ru.prideren.data.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Inject;

import app.subscription.PremiumStatus;

/**
 * Premium state as last known, in the "english_words_settings" file: the account's server plan and
 * the store product bought in the app. Premium is never forced.
 */
public class AppStoreConfig {

    private static final String KEY_PLAN = "plan";
    private static final String KEY_IN_APP_PRODUCT_ID = "in_app_product_id";

    private final SharedPreferences preferences;

    @Inject
    public AppStoreConfig(Context context) {
        this.preferences = context.getSharedPreferences("english_words_settings", Context.MODE_PRIVATE);
    }

    public void setPlan(PremiumStatus plan) {
        preferences.edit().putString(KEY_PLAN, plan.getCode()).apply();
    }

    /** The stored server plan; FREE when none is stored. */
    public PremiumStatus getServerPremiumStatus() {
        return PremiumStatus.fromString(preferences.getString(KEY_PLAN, null), PremiumStatus.FREE);
    }

    /** The store product bought in the app, or null. */
    public String getInAppProductId() {
        return preferences.getString(KEY_IN_APP_PRODUCT_ID, null);
    }

    public void setInAppProductId(String productId) {
        preferences.edit().putString(KEY_IN_APP_PRODUCT_ID, productId).apply();
    }

    public boolean isPremiumForced() {
        return false;
    }
}
