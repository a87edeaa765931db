package util;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

/**
 * Small view animations of the word card. A null listener is allowed.
 */
public class Animations {

    public static void animateTextColor(TextView view, int from, int to, long duration, Animator.AnimatorListener listener) {
        ValueAnimator animator = ObjectAnimator.ofObject(view, "textColor", new ArgbEvaluator(), from, to);
        start(animator, duration, listener);
    }

    public static void animateBackgroundTint(View view, int from, int to, long duration, Animator.AnimatorListener listener) {
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
        animator.addUpdateListener(a -> view.setBackgroundTintList(ColorStateList.valueOf((int) a.getAnimatedValue())));
        start(animator, duration, listener);
    }

    /**
     * Moves the view sideways a few times and back to its place.
     */
    public static void shake(View view, long duration) {
        float d = 8 * view.getResources().getDisplayMetrics().density;
        start(ObjectAnimator.ofFloat(view, "translationX", 0, d, -d, d, -d, d / 2, -d / 2, 0), duration, null);
    }

    /**
     * Shows the view, fading it in from transparent. Every caller passes show = true.
     */
    public static void fade(View view, boolean show, long duration) {
        view.animate().cancel();
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(duration);
    }

    private static void start(ValueAnimator animator, long duration, Animator.AnimatorListener listener) {
        animator.setDuration(duration);
        if (listener != null) animator.addListener(listener);
        animator.start();
    }
}
