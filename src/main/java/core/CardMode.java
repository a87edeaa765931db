package core;

/**
 * The daily-limit state of a study session: whether today's session is finished or paused, the
 * number of new words allowed per day (null = no limit) and how many new words were done today.
 */
public class CardMode {
    private final boolean finished;
    private final boolean paused;
    private final Integer limit;
    private final int count;

    public CardMode(boolean finished, boolean paused, Integer limit, int count) {
        this.finished = finished;
        this.paused = paused;
        this.limit = limit;
        this.count = count;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isPaused() {
        return paused;
    }

    public Integer getLimit() {
        return limit;
    }

    public int getCount() {
        return count;
    }
}
