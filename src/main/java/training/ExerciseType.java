package training;

/**
 * The way a card asks a word. The value is what LOG.MODE stores.
 */
public enum ExerciseType {
    RECOGNITION(0),
    REPRODUCTION(1);

    private final int value;

    ExerciseType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public int getCode() {
        return value;
    }
}
