package app.ui.words;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Screen state helper of an activity: a progress indicator over its content while work runs, and
 * the listener a scrolling header reports its offset to.
 */
public class ScreenStateHelper {

    public interface HeaderScrollListener {
        void onScroll(float offset);
    }

    private final Activity activity;
    private ProgressBar progress;

    public ScreenStateHelper(Activity activity) {
        this.activity = activity;
    }

    /** The plain listener keeps no header effect, enabled or not. */
    public HeaderScrollListener createCallback(boolean enabled) {
        return offset -> { };
    }

    public void setLoading(boolean loading) {
        if (progress == null) {
            progress = new ProgressBar(activity);
            progress.setIndeterminate(true);
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(progress,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        progress.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
}
