package pictures;

import javax.inject.Inject;

import app.premium.PremiumPlansManager;
import app.subscription.PremiumStatus;
import ru.prideren.data.preferences.ProgressPreferences;

/**
 * Whether word pictures may be shown: always with a premium plan; on the free plan until the
 * pictures of the words being learned reach the free allowance.
 */
public class AvailabilityChecker {
    static final int FREE_PICTURES = 20;

    public enum AvailabilityStatus {
        AVAILABLE,
        LIMIT_REACHED
    }

    private final PremiumPlansManager premiumPlansManager;
    private final ProgressPreferences progressPreferences;

    @Inject
    public AvailabilityChecker(PremiumPlansManager premiumPlansManager, ProgressPreferences progressPreferences) {
        this.premiumPlansManager = premiumPlansManager;
        this.progressPreferences = progressPreferences;
    }

    public AvailabilityStatus getStatus() {
        return premiumPlansManager.getCurrentSubscription() != PremiumStatus.FREE
                || progressPreferences.getPicturesCount() < FREE_PICTURES
                ? AvailabilityStatus.AVAILABLE : AvailabilityStatus.LIMIT_REACHED;
    }
}
