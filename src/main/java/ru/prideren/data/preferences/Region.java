package ru.prideren.data.preferences;

/**
 * The pronunciation region that words (column REG) and transcriptions are shown for. A null code
 * means no region: every word is shown.
 */
public class Region {
    private final Long code;

    public Region(Long code) {
        this.code = code;
    }

    public Long getCode() {
        return code;
    }
}
