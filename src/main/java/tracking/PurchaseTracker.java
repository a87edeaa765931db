package tracking;

/** The clock purchase times are stored by. */
public class PurchaseTracker {

    public static long currentTime() {
        return System.currentTimeMillis();
    }
}
