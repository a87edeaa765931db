/*
 * Drives MainActivity's category list under Robolectric, with RxJava's io and main-thread
 * schedulers replaced by trampoline so work the activity starts runs on the test thread. Each test
 * starts from a freshly built activity whose RecyclerView layOut has laid out. It then clicks
 * rows, dialogs or checkboxes and checks the adapter count, the latest toast, the next started
 * intent, or the CATEGORY table read directly through SQLite. layOut is called again after each
 * change, because the helpers search only the list's attached children.
 */
package ru.prideren.englishwords.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import res.Ids;
import res.Strings;
import ru.prideren.englishwords.category.CategoryActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void start() {
        // The handlers are swapped before the activity is built, so its first loads already use
        // trampoline; reset restores them after each test.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(Ids.main_categories);
        layOut();
    }

    @After
    public void reset() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    private void layOut() {
        // Idling first runs posted main-thread work such as adapter updates; the tall 10000-pixel
        // bounds let many rows be bound as children at once, which animalsRow depends on.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 10000);
    }

    /** The row of the category that the bundled database names "Animals". */
    private RecyclerView.ViewHolder animalsRow() {
        // Searches only rows currently attached as children; rows without a category_title view
        // are skipped by the null check.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(Ids.category_title);
            if (title != null && "Animals".contentEquals(title.getText())) {
                return list.getChildViewHolder(list.getChildAt(i));
            }
        }
        throw new AssertionError("no Animals row");
    }

    private static int animalsSelected() {
        // Reads the flag straight from the app's database file over a separate read-only
        // connection, so the assertion checks what was written, not what the adapter shows;
        // moveToNext is unchecked, so a missing row makes getInt throw.
        String path = RuntimeEnvironment.getApplication().getDatabasePath("english-words-db").getPath();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT IS_SELECTED FROM CATEGORY WHERE ID = 'animals'", null)) {
            c.moveToNext();
            return c.getInt(0);
        }
    }

    @Test
    public void startsToTheMainScreenListingTheBundledCategories() {
        // The add row, the spacer and the 17 bundled categories.
        assertEquals(19, list.getAdapter().getItemCount());
        assertTrue(animalsRow().itemView.isShown());
    }

    @Test
    public void anAddedCategoryIsListedAndATakenNameIsToldToTheUser() {
        // The same name is submitted twice: the first adds a row, taking the count from 19 to 20,
        // and the second must add nothing and show the name-taken toast instead.
        for (int i = 0; i < 2; i++) {
            // Child 0 opens the name dialog; its custom panel holds the EditText as its first
            // child.
            list.getChildAt(0).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("My words");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            layOut();
        }
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals(activity.getString(Strings.categories_name_taken), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTapOnACategoryOpensIt() {
        animalsRow().itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("animals", next.getStringExtra("category_id"));
    }

    @Test
    public void theCheckboxChangesTheCategorysSelectionInTheDatabase() {
        // Animals starts unselected in the bundled data; one checkbox click writes 1, and a second
        // click after relaying out writes 0 again.
        assertEquals(0, animalsSelected());
        ((CheckBox) animalsRow().itemView.findViewById(Ids.category_checkbox)).performClick();
        assertEquals(1, animalsSelected());
        // Relaying out lets the row rebind after the change before animalsRow looks it up again.
        layOut();
        ((CheckBox) animalsRow().itemView.findViewById(Ids.category_checkbox)).performClick();
        assertEquals(0, animalsSelected());
    }
}
