package util;

/**
 * A value that may be absent: empty() when a lookup found nothing, of(value) otherwise.
 */
public class Result<T> {
    private static final Result<?> EMPTY = new Result<>(null);

    private final T value;

    private Result(T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> Result<T> empty() {
        return (Result<T>) EMPTY;
    }

    public static <T> Result<T> of(T value) {
        return new Result<>(value);
    }

    public boolean isPresent() {
        return value != null;
    }

    /** The value, or null when empty. */
    public T get() {
        return value;
    }
}
