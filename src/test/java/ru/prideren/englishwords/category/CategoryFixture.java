/*
 * Builds a test world for the category screen and the helpers that drive it. On construction it
 * inserts two enabled categories and three words linked to the first one into an AppDatabase on
 * the Robolectric application context. Field initializers run top to bottom, so the words are
 * linked in the order gatto, albero, cane, and wordsIn reports that order. The static helpers open
 * the screen, force a layout pass so the RecyclerView has rows to read, read those rows, and drive
 * the latest AlertDialog. Each helper that acts ends by idling the main looper, so posted work has
 * run before the test checks anything.
 */
package ru.prideren.englishwords.category;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.category.format.AppDatabase;
import app.model.Category;
import res.Ids;
import ru.prideren.data.entities.db.Word;

/**
 * A custom category "test_words" with gatto, albero, cane (added in that order), a second custom
 * category "test_target" to copy into, and helpers to drive the category screen and its dialogs.
 */
class CategoryFixture {
    static final String CATEGORY = "test_words";
    static final String TARGET = "test_target";

    /**
     * Initializers run in declaration order, so context and db must stay above the fields that
     * call addCategory and addWord, which both write through db.
     */
    final Context context = RuntimeEnvironment.getApplication();
    final AppDatabase db = new AppDatabase(context);
    final Category category = addCategory(CATEGORY, "Test words");
    final Category target = addCategory(TARGET, "Target words");
    final Word gatto = addWord("gatto", "cat", CATEGORY);
    final Word albero = addWord("albero", "tree", CATEGORY);
    final Word cane = addWord("cane", "dog", CATEGORY);

    /**
     * The id goes into the category's name and the display name into both email and token. The
     * inserted object is returned so tests can hand it to open.
     */
    Category addCategory(String id, String name) {
        Category c = new Category();
        c.setName(id);
        c.setEnabled(true);
        c.setEmail(name);
        c.setToken(name);
        db.getCategoryDao().insert(c);
        return c;
    }

    /**
     * The translation fills both eng and rus. The link row is written after the DAO insert because
     * it uses w.getId(), read from the word that was just inserted.
     */
    Word addWord(String text, String translation, String categoryId) {
        Word w = new Word();
        w.setWord(text);
        w.setEng(translation);
        w.setRus(translation);
        db.getWordDao().insert(w);
        db.getDatabase().execSQL("INSERT INTO WORD_CATEGORY (WORD_ID, CATEGORY_ID) VALUES (?, ?)",
                new Object[]{w.getId(), categoryId});
        return w;
    }

    /** The words linked to a category, in link order. */
    List<String> wordsIn(String categoryId) {
        List<String> words = new ArrayList<>();
        Cursor c = db.getDatabase().rawQuery("SELECT W.WORD FROM WORD W INNER JOIN WORD_CATEGORY WC ON WC.WORD_ID = W.ID"
                + " WHERE WC.CATEGORY_ID = ? ORDER BY WC.ID", new String[]{categoryId});
        while (c.moveToNext()) words.add(c.getString(0));
        c.close();
        return words;
    }

    /**
     * Reloads the word through the DAO rather than reading the fixture's own object, so the result
     * is what the screen wrote to the database.
     */
    int queueRecognition(Word word) {
        return db.getWordDao().load(word.getId()).getQueueRecognition();
    }

    ActivityController<CategoryActivity> open(Category category) {
        // setup() takes the activity through create, start and resume, using the intent that
        // CategoryActivity.createIntent builds for this category.
        ActivityController<CategoryActivity> controller = Robolectric.buildActivity(CategoryActivity.class,
                CategoryActivity.createIntent(context, category)).setup();
        // Idles so that work posted during setup has run before the caller inspects the screen.
        idle();
        return controller;
    }

    static void idle() {
        // Runs the tasks queued on the main looper, so the effects of a click or a setup step are
        // visible to the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static RecyclerView list(CategoryActivity activity) {
        RecyclerView list = activity.findViewById(Ids.category_words);
        // Measures at exactly 480 by 4000 and lays the list out, so view holders are bound for the
        // rows that fit. The tall height keeps every row of this small fixture inside the laid-out
        // area.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    static View row(CategoryActivity activity, int position) {
        RecyclerView.ViewHolder holder = list(activity).findViewHolderForAdapterPosition(position);
        // A position with no bound holder fails the test here, instead of causing a
        // NullPointerException on the next line.
        assertNotNull(holder);
        return holder.itemView;
    }

    /** The word rows' texts, header excluded. */
    static List<String> shownWords(CategoryActivity activity) {
        List<String> words = new ArrayList<>();
        // Starts at 1 because position 0 is the header. With a header and three words the count is
        // 4, so i runs from 1 to 3. list() is called on each pass and repeats the layout each
        // time.
        for (int i = 1; i < list(activity).getAdapter().getItemCount(); i++) {
            words.add(((TextView) row(activity, i).findViewById(Ids.word_text)).getText().toString());
        }
        return words;
    }

    static AlertDialog latestDialog() {
        // Casts the last dialog Robolectric recorded; this throws ClassCastException if that
        // dialog is not an androidx AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks the item with this text in the latest list dialog. */
    static void chooseItem(String text) {
        ListView items = latestDialog().getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Matches on the item's toString(), so the adapter's items must render their label
            // that way. With duplicate labels, only the first match is clicked.
            if (text.equals(items.getAdapter().getItem(i).toString())) {
                // Clicks with no view, passing the position as the id as well. The idle that
                // follows lets the dialog's click handler finish before the method returns.
                items.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        fail("no item " + text);
    }

    static boolean hasItem(String text) {
        ListView items = latestDialog().getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Uses the same match as chooseItem but does not click anything.
            if (text.equals(items.getAdapter().getItem(i).toString())) return true;
        }
        return false;
    }

    static void confirm() {
        // Expects the latest dialog to have a positive button. The idle lets the confirmed action
        // run before the caller reads the result.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
