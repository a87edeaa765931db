package ru.prideren.englishwords.word;

/**
 * The swipe deck of word cards; a card's swipe hints follow the direction it is dragged in.
 */
public class WordPager {

    public enum SwipeDirection {
        DIRECTION_TO_RIGHT,
        DIRECTION_TO_LEFT,
        CENTERED
    }
}
