package training;

/**
 * What the study screen shows before a session: how many learned words are due (in the selected
 * categories, or in all when nothing selected is due), when the next one is due (Unix seconds,
 * null when none), and which kinds of categories and words exist.
 */
public class ReviewStats {
    public final boolean selectedOnly;
    public final int queued;
    public final int dueNow;
    public final Long nextReviewTime;
    public final boolean hasSelectedCategories;
    public final boolean hasUnselectedCategories;
    public final boolean hasNewWords;
    public final boolean hasLearnedBacklog;
    public final boolean hasCompleted;

    public ReviewStats(boolean selectedOnly, int queued, int dueNow, Long nextReviewTime,
                       boolean hasSelectedCategories, boolean hasUnselectedCategories,
                       boolean hasNewWords, boolean hasLearnedBacklog, boolean hasCompleted) {
        this.selectedOnly = selectedOnly;
        this.queued = queued;
        this.dueNow = dueNow;
        this.nextReviewTime = nextReviewTime;
        this.hasSelectedCategories = hasSelectedCategories;
        this.hasUnselectedCategories = hasUnselectedCategories;
        this.hasNewWords = hasNewWords;
        this.hasLearnedBacklog = hasLearnedBacklog;
        this.hasCompleted = hasCompleted;
    }
}
