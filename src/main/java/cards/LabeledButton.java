package cards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A button (its content comes from the layout) with a small label in its top right corner.
 */
public class LabeledButton extends FrameLayout {
    private final TextView label;

    public LabeledButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = new TextView(context);
        label.setTextSize(10);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void setTopRightLabel(String text) {
        label.setText(text);
    }
}
