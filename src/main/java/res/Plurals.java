/*
 * Static int copies of plurals resource ids, read from R.plurals when the class is first used. A
 * plurals resource picks its string variant by a quantity, so each id is meant for
 * Resources.getQuantityString together with a count; premium_try_for_free has one variant per
 * period name: days, weeks, months and years.
 */
package res;

import ru.prideren.italianwords.R;

public class Plurals {
    public static int n_words = R.plurals.n_words;
    public static int premium_product_for_month = R.plurals.premium_product_for_month;
    public static int premium_product_for_year = R.plurals.premium_product_for_year;
    public static int premium_product_free_trial_for_days_title = R.plurals.premium_product_free_trial_for_days_title;
    public static int premium_product_per_month = R.plurals.premium_product_per_month;
    public static int premium_try_for_free_days = R.plurals.premium_try_for_free_days;
    public static int premium_try_for_free_months = R.plurals.premium_try_for_free_months;
    public static int premium_try_for_free_weeks = R.plurals.premium_try_for_free_weeks;
    public static int premium_try_for_free_years = R.plurals.premium_try_for_free_years;
    public static int rewarded_ad_new_words = R.plurals.rewarded_ad_new_words;
    public static int review_words_due = R.plurals.review_words_due;
}
