package plans;

/** A free trial: count periods, e.g. 7 DAY or 1 MONTH. */
public class FreeTrial {

    public enum Period { DAY, WEEK, MONTH, YEAR }

    private final int count;
    private final Period period;

    public FreeTrial(int count, Period period) {
        this.count = count;
        this.period = period;
    }

    public int getCount() {
        return count;
    }

    public Period getPeriod() {
        return period;
    }
}
