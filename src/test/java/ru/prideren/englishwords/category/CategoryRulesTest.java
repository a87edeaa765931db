/*
 * Checks two rules on their own, without opening a screen: how SortDialogs.fillOptions rebuilds an
 * option list and returns the position of the current choice, and how Category.isCustomCategory
 * tells a built-in id from a custom one.
 */
package ru.prideren.englishwords.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model.Category;
import sorting.SearchOptions;
import ui.SortDialogs;

/** The rules the category screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class CategoryRulesTest {

    @Test
    public void sortOptionsAreRefilledAndTheCurrentOneIsFound() {
        List<SortDialogs.SortOptionItem<SearchOptions>> options = new ArrayList<>();
        // This stale entry shows that fillOptions empties the list before refilling it: the size
        // ends at 2, not 3.
        options.add(new SortDialogs.SortOptionItem<>(SearchOptions.BY_STATUS, "old"));
        // Names a and b are paired with DEFAULT and ALPHABETICAL in that order, so the current
        // choice, ALPHABETICAL, is found at index 1.
        int index = SortDialogs.fillOptions(options, SearchOptions.ALPHABETICAL, new String[]{"a", "b"},
                new SearchOptions[]{SearchOptions.DEFAULT, SearchOptions.ALPHABETICAL});
        assertEquals(1, index);
        assertEquals(2, options.size());
        assertEquals("b", options.get(1).getName());
        // The current choice NEWEST_FIRST is not among the new options, so the result is -1.
        assertEquals(-1, SortDialogs.fillOptions(options, SearchOptions.NEWEST_FIRST, new String[]{"a"},
                new SearchOptions[]{SearchOptions.DEFAULT}));
    }

    @Test
    public void builtInCategoriesAreTheOnesWithAnIcon() {
        assertFalse(Category.isCustomCategory("animals"));
        assertTrue(Category.isCustomCategory("5f1a3c"));
    }
}
