/*
 * Opens the hands-free setup screen on the bundled categories and checks its list. Row 0 is
 * "select all" and shows the plural word count summed over the category rows. Selecting two
 * categories enables the start button, and starting sends a service intent that carries both
 * category ids.
 */
package ru.prideren.englishwords.browseflashcardssetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import res.Ids;
import res.Plurals;
import ru.prideren.englishwords.browseflashcards.BrowseFlashcardsService;

@RunWith(RobolectricTestRunner.class)
public class BrowseFlashcardsSetupActivityTest {

    @Before
    public void setUp() {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void listsCategoriesWithCountsAndStartsTheService() {
        BrowseFlashcardsSetupActivity activity = Robolectric.buildActivity(BrowseFlashcardsSetupActivity.class).setup().get();
        // Drains the main looper so the categories, loaded inline on the trampoline scheduler, are
        // shown in the list.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(Ids.browse_flashcards_categories);
        // Without measure and layout no rows are bound and findViewHolderForAdapterPosition
        // returns null; 480 by 4000 pixels is a size meant to bind every row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);

        // Row 0 is "select all" with the sum of the category rows' counts.
        int rows = list.getAdapter().getItemCount();
        // Needs row 0 plus at least two category rows, since rows 1 and 2 are clicked below.
        assertTrue(rows >= 3);
        int total = 0;
        for (int i = 1; i < rows; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertFalse(((TextView) row.findViewById(Ids.item_review_category_name)).getText().toString().isEmpty());
            // Strips every non-digit from the count text, so for example "12 words" adds 12 to the
            // total.
            total += Integer.parseInt(((TextView) row.findViewById(Ids.item_review_category_count)).getText().toString().replaceAll("\\D", ""));
        }
        // The expected text uses the same plural resource, with the total as both the quantity and
        // the format argument.
        assertEquals(activity.getResources().getQuantityString(Plurals.n_words, total, total),
                ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(Ids.item_review_category_count)).getText().toString());

        View start = activity.findViewById(Ids.browse_flashcards_start);
        // Start stays disabled until some category is selected.
        assertFalse(start.isEnabled());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(start.isEnabled());
        start.performClick();

        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(BrowseFlashcardsService.class.getName(), started.getComponent().getClassName());
        // The two clicked rows become the two entries of the "categories" extra.
        assertEquals(2, started.getStringArrayListExtra("categories").size());
    }
}
