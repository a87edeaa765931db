/*
 * Getters and setters over the shared settings file, each reading or writing one key. The setters
 * use apply, so later reads see the value at once while the disk write happens in the background.
 * Other preference classes use the same file, so new key names must not clash with theirs.
 */
package ru.prideren.data.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Inject;

import sorting.SearchOptions;

/**
 * State the app keeps as it is used, in the "english_words_settings" file: each category's word
 * order, the discount message for the push, which purchases were already logged, the picture
 * count.
 */
public class ProgressPreferences {

    /**
     * A prefix to which the category key is appended; for example, "food" gives
     * "category_sort_order_food".
     */
    private static final String KEY_CATEGORY_SORT_ORDER = "category_sort_order_";
    private static final String KEY_DISCOUNT_PUSH_MESSAGE = "discount_push_message";
    private static final String KEY_STORE_PURCHASE_LOGGED = "store_purchase_logged";
    private static final String KEY_SERVER_PURCHASE_LOGGED = "server_purchase_logged";
    private static final String KEY_PICTURES_COUNT = "pictures_count";

    private final SharedPreferences preferences;

    @Inject
    public ProgressPreferences(Context context) {
        this.preferences = context.getSharedPreferences("english_words_settings", Context.MODE_PRIVATE);
    }

    /** The order stored for the category, or defaultOrder when none is stored. */
    public SearchOptions getCategorySortOrder(String categoryKey, SearchOptions defaultOrder) {
        // Stored as the enum constant's name by setCategorySortOrder.
        String name = preferences.getString(KEY_CATEGORY_SORT_ORDER + categoryKey, null);
        // Matching by name instead of valueOf means a missing or unknown name falls back to
        // defaultOrder rather than throwing.
        for (SearchOptions order : SearchOptions.values()) {
            if (order.name().equals(name)) {
                return order;
            }
        }
        return defaultOrder;
    }

    public void setCategorySortOrder(String categoryKey, SearchOptions order) {
        preferences.edit().putString(KEY_CATEGORY_SORT_ORDER + categoryKey, order.name()).apply();
    }

    /** Null removes the message. */
    public void setDiscountPushMessage(String message) {
        preferences.edit().putString(KEY_DISCOUNT_PUSH_MESSAGE, message).apply();
    }

    public boolean isStorePurchaseLogged() {
        // False until a purchase is marked as logged.
        return preferences.getBoolean(KEY_STORE_PURCHASE_LOGGED, false);
    }

    public void setStorePurchaseLogged(boolean logged) {
        preferences.edit().putBoolean(KEY_STORE_PURCHASE_LOGGED, logged).apply();
    }

    public boolean isServerPurchaseLogged() {
        return preferences.getBoolean(KEY_SERVER_PURCHASE_LOGGED, false);
    }

    public void setServerPurchaseLogged(boolean logged) {
        preferences.edit().putBoolean(KEY_SERVER_PURCHASE_LOGGED, logged).apply();
    }

    public void setPicturesCount(int count) {
        preferences.edit().putInt(KEY_PICTURES_COUNT, count).apply();
    }

    public int getPicturesCount() {
        // 0 when no count has been stored.
        return preferences.getInt(KEY_PICTURES_COUNT, 0);
    }
}
