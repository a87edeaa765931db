package sorting;

import res.Strings;

/**
 * The order of a category's words. DEFAULT is the order the words were added in, which a custom
 * category names by date and a built-in one as its default order.
 */
public enum SearchOptions {
    DEFAULT,
    NEWEST_FIRST,
    ALPHABETICAL,
    BY_STATUS;

    public int getTitleRes(boolean isCustom) {
        switch (this) {
            case NEWEST_FIRST:
                return Strings.word_order_newest_first;
            case ALPHABETICAL:
                return Strings.word_order_alphabetical;
            case BY_STATUS:
                return Strings.word_order_by_status;
            default:
                return isCustom ? Strings.word_order_oldest_first : Strings.word_order_default;
        }
    }
}
