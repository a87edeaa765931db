package stubs.ads;

import android.app.Activity;

/**
 * STAND-IN, not a real ad network. It plays the rewarded-ad SDK the paywall shows its ad with: it
 * never has an ad, so it never rewards; showing one fails at once with "no ad".
 */
public class RewardedAd {

    public interface Listener {
        /** The user watched the ad to the end. */
        void onRewarded();

        void onFailed(String message);
    }

    public static boolean isLoaded() {
        return false;
    }

    public static void show(Activity activity, Listener listener) {
        listener.onFailed("No ad is available");
    }
}
