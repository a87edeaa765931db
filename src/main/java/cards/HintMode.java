package cards;

/**
 * When a recognition card shows the transcription: at once with the word, or only when the card
 * is opened.
 */
public enum HintMode {
    WITH_WORD,
    DELAYED
}
