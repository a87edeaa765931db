package cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The word's picture on the card. It can be covered until the card side that shows it (see
 * PictureMode), and can show a premium message in its place when the free picture limit is reached.
 * The card passes setPictureCovered(false) for "show always" and uncovers a covered picture when it
 * opens.
 */
public class WordPictureView extends FrameLayout {
    private final ImageView image;
    private final TextView message;
    private boolean covered;

    public WordPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        message.setVisibility(GONE);
        addView(message, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageBitmap(Bitmap bitmap) {
        image.setImageBitmap(bitmap);
    }

    public void setPictureCovered(boolean covered, boolean animate) {
        this.covered = covered;
        message.setVisibility(GONE);
        image.animate().cancel();
        if (animate) {
            image.animate().alpha(covered ? 0f : 1f).setDuration(400);
        } else {
            image.setAlpha(covered ? 0f : 1f);
        }
    }

    public boolean isPictureCovered() {
        return covered;
    }

    /** The message takes the picture's place: the picture itself is hidden behind it. */
    public void setPremiumMessage(String text) {
        image.animate().cancel();
        image.setAlpha(0f);
        message.setText(text);
        message.setVisibility(VISIBLE);
    }
}
