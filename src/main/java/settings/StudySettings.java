package settings;

/**
 * Which exercises are studied: recognition only, reproduction only, or both together. With both,
 * an answer in one mode moves the word's progress in both modes.
 */
public enum StudySettings {
    RECOGNITION,
    REPRODUCTION,
    BOTH;

    public boolean isBothModes() {
        return this == BOTH;
    }

    /** Whether the two modes share one progress, which is so exactly in both-modes study. */
    public boolean isActive() {
        return isBothModes();
    }
}
