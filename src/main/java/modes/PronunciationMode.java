package modes;

/**
 * On which cards an answer option (typing, or picking among variants) is offered: none, only
 * reproduction cards, or both card types.
 */
public enum PronunciationMode {
    DISABLED,
    REPRODUCTION,
    BOTH
}
