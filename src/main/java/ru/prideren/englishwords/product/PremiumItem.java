/*
 * A FrameLayout that inflates one plan row and fills it from an immutable Item. bind hides every
 * price field that has no text and colors the title for highlighted plans, and setSelected tints
 * the background.
 */
package ru.prideren.englishwords.product;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import res.Colors;
import res.Ids;
import res.Layouts;

/** One plan row of the premium screen. */
public class PremiumItem extends FrameLayout {

    /** A plan as the premium screen lists it; the payload is the plan it was built from, if any. */
    public static class Item {
        public final String id;
        public final String title;
        /**
         * bind combines this with perMonthLabel into a single text view.
         */
        public final String monthlyPrice;
        public final String perMonthLabel;
        public final String price;
        public final String oldPrice;
        public final String discount;
        public final boolean highlighted;
        public final boolean isLast;
        public final boolean isFirst;
        public final Object payload;

        public Item(String id, String title, String monthlyPrice, String perMonthLabel, String price, String oldPrice,
                    String discount, boolean highlighted, boolean isLast, boolean isFirst, Object payload) {
            this.id = id;
            this.title = title;
            this.monthlyPrice = monthlyPrice;
            this.perMonthLabel = perMonthLabel;
            this.price = price;
            this.oldPrice = oldPrice;
            this.discount = discount;
            this.highlighted = highlighted;
            this.isLast = isLast;
            this.isFirst = isFirst;
            this.payload = payload;
        }
    }

    private final TextView title;
    private final TextView monthlyPrice;
    private final TextView price;
    private final TextView oldPrice;
    private final TextView discount;

    public PremiumItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(Layouts.item_premium_plan, this, true);
        title = findViewById(Ids.premium_item_title);
        monthlyPrice = findViewById(Ids.premium_item_monthly_price);
        price = findViewById(Ids.premium_item_price);
        oldPrice = findViewById(Ids.premium_item_old_price);
        discount = findViewById(Ids.premium_item_discount);
        // The strike-through is added once at construction, so any old price is always shown
        // crossed out.
        oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    public void bind(Item item) {
        title.setText(item.title);
        // A monthlyPrice of "199" with a label of "/mo" shows "199 /mo"; with a null label it
        // shows "199"; a null monthlyPrice hides the field whatever the label is.
        setText(monthlyPrice, item.monthlyPrice == null ? null
                : item.perMonthLabel == null ? item.monthlyPrice : item.monthlyPrice + " " + item.perMonthLabel);
        setText(price, item.price);
        setText(oldPrice, item.oldPrice);
        setText(discount, item.discount);
        // Highlighted plans get the accent color for the title and the others the primary text
        // color.
        title.setTextColor(getResources().getColor(item.highlighted ? Colors.accent : Colors.textPrimary));
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // A selected row gets a fixed tinted background, and 0 removes the tint when the row is
        // deselected.
        setBackgroundColor(selected ? 0x2000897B : 0);
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        // Null or empty text makes the view GONE, so it takes no space in the row; any other text
        // makes it visible again.
        view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
