/*
 * Static int copies of drawable resource ids, each taken from the R.drawable entry of the same
 * name when the class is first used. The fields fall into groups by prefix: cat_ic_ icons, ic_
 * icons, a notification drawable, a ripple foreground and word_card_ drawables. Because they are
 * plain non-final statics, code that reads them gets whatever id is stored at that moment rather
 * than a compile-time constant, so they cannot be used as switch case labels.
 */
package res;

import ru.prideren.italianwords.R;

public class Drawables {
    /**
     * Category icons: cat_ic_custom and two cat_ic_nvdb ones, then one per topic name such as
     * animals, colors or food.
     */
    public static int cat_ic_custom = R.drawable.cat_ic_custom;
    public static int cat_ic_nvdb1 = R.drawable.cat_ic_nvdb1;
    public static int cat_ic_nvdb2 = R.drawable.cat_ic_nvdb2;
    public static int cat_ic_animals = R.drawable.cat_ic_animals;
    public static int cat_ic_colors = R.drawable.cat_ic_colors;
    public static int cat_ic_family = R.drawable.cat_ic_family;
    public static int cat_ic_food = R.drawable.cat_ic_food;
    public static int cat_ic_money = R.drawable.cat_ic_money;
    public static int cat_ic_numbers = R.drawable.cat_ic_numbers;
    public static int cat_ic_numbers_ordinals = R.drawable.cat_ic_numbers_ordinals;
    public static int cat_ic_days_of_week = R.drawable.cat_ic_days_of_week;
    public static int cat_ic_time_calendar = R.drawable.cat_ic_time_calendar;
    public static int cat_ic_seasons = R.drawable.cat_ic_seasons;
    public static int cat_ic_town = R.drawable.cat_ic_town;
    public static int cat_ic_travel = R.drawable.cat_ic_travel;
    public static int cat_ic_clothing = R.drawable.cat_ic_clothing;
    public static int cat_ic_career = R.drawable.cat_ic_career;
    public static int cat_ic_body_parts = R.drawable.cat_ic_body_parts;
    /**
     * General icons, each named by what it shows or the action it sits beside, e.g. ic_delete or
     * ic_share.
     */
    public static int ic_about = R.drawable.ic_about;
    public static int ic_check = R.drawable.ic_check;
    public static int ic_close = R.drawable.ic_close;
    public static int ic_contact_us = R.drawable.ic_contact_us;
    public static int ic_copy = R.drawable.ic_copy;
    public static int ic_delete = R.drawable.ic_delete;
    public static int ic_language = R.drawable.ic_language;
    public static int ic_pause_circle = R.drawable.ic_pause_circle;
    public static int ic_play_circle = R.drawable.ic_play_circle;
    public static int ic_plus = R.drawable.ic_plus;
    public static int ic_premium_small = R.drawable.ic_premium_small;
    public static int ic_rate = R.drawable.ic_rate;
    public static int ic_reset = R.drawable.ic_reset;
    public static int ic_restore_backup = R.drawable.ic_restore_backup;
    public static int ic_settings = R.drawable.ic_settings;
    public static int ic_share = R.drawable.ic_share;
    public static int ic_sign_out = R.drawable.ic_sign_out;
    public static int notification = R.drawable.notification;
    public static int ripple_foreground = R.drawable.ripple_foreground;
    /**
     * Four word_card_ drawables, one per suffix: new, in_progress, learned and known.
     */
    public static int word_card_new = R.drawable.word_card_new;
    public static int word_card_in_progress = R.drawable.word_card_in_progress;
    public static int word_card_learned = R.drawable.word_card_learned;
    public static int word_card_known = R.drawable.word_card_known;
}
