package availability;

import android.content.Context;

import javax.inject.Inject;

/**
 * Whether the menu may advertise more than this app's other languages: courses of further
 * languages, and other apps. This build publishes neither list, so both stay unavailable and the
 * menu keeps its plain "Other languages" label.
 */
public class AvailabilityChecker {

    public enum AvailabilityStatus {
        AVAILABLE,
        UNAVAILABLE
    }

    @Inject
    public AvailabilityChecker() {
    }

    public AvailabilityStatus getLangsAvailability(Context context) {
        return AvailabilityStatus.UNAVAILABLE;
    }

    public AvailabilityStatus getAppsAvailability(Context context) {
        return AvailabilityStatus.UNAVAILABLE;
    }
}
