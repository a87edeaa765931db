/*
 * Static int copies of layout resource ids, each read from the R.layout entry of the same name
 * when the class is first used. The prefixes tell the kind of layout: activity_ and fragment_ for
 * screens, item_ for list rows, inc_ for an included piece and notification_ for notification
 * views. The fields are non-final statics, so they are not constants and cannot be switch case
 * labels.
 */
package res;

import ru.prideren.italianwords.R;

public class Layouts {
    public static int item_category_words_header = R.layout.item_category_words_header;
    public static int item_category_word = R.layout.item_category_word;
    public static int activity_edit_word = R.layout.activity_edit_word;
    public static int activity_edit_category = R.layout.activity_edit_category;
    public static int activity_import_menu = R.layout.activity_import_menu;
    public static int activity_report_word_mistake = R.layout.activity_report_word_mistake;
    public static int activity_category = R.layout.activity_category;
    public static int fragment_menu = R.layout.fragment_menu;
    public static int inc_word_swipe = R.layout.inc_word_swipe;
    public static int item_browse_flashcards_category = R.layout.item_browse_flashcards_category;
    public static int item_category = R.layout.item_category;
    public static int item_category_add = R.layout.item_category_add;
    public static int item_expandable_category = R.layout.item_expandable_category;
    public static int item_word_example = R.layout.item_word_example;
    /**
     * A big and a small layout under the same notification name.
     */
    public static int notification_browse_words_big = R.layout.notification_browse_words_big;
    public static int notification_browse_words_small = R.layout.notification_browse_words_small;
    public static int activity_browse_flashcards_setup = R.layout.activity_browse_flashcards_setup;
    public static int fragment_premium = R.layout.fragment_premium;
    public static int item_premium_plan = R.layout.item_premium_plan;
    public static int activity_main = R.layout.activity_main;
}
