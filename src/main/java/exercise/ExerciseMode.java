package exercise;

/**
 * Which of a word's two exercise states a count or a log query looks at: one of them, either, or
 * both.
 */
public enum ExerciseMode {
    RECOGNITION,
    REPRODUCTION,
    RECOGNITION_OR_REPRODUCTION,
    RECOGNITION_AND_REPRODUCTION
}
