package settings;

/**
 * Which categories learned words are repeated from: only the selected ones, or all.
 */
public enum SelectionScope {
    SELECTED,
    ALL
}
