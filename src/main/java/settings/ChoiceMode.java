package settings;

/**
 * When a card offers answer variants: BOTH = in recognition and in reproduction, FOREIGN = in
 * reproduction only (the variants are foreign words).
 */
public enum ChoiceMode {
    BOTH,
    FOREIGN
}
