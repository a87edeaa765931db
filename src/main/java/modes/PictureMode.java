package modes;

/**
 * When the card shows the word's picture. DISABLE shows none; the SHOW_WITH_* modes show it
 * uncovered on the card side that shows that word, and every mode but DISABLE uncovers it once the
 * card is open.
 */
public enum PictureMode {
    DISABLE,
    SHOW_ALWAYS,
    SHOW_WITH_FOREIGN_WORD,
    SHOW_WITH_TRANSLATION,
    SHOW_WHEN_CARD_IS_OPEN
}
