/*
 * Tests CategoryActivity on the bundled database through a fresh CategoryFixture per test. The
 * fixture gives a custom "Test words" category with gatto, albero and cane, plus a "Target words"
 * category to copy into. It also has helpers that open the screen, read the shown words, pick an
 * item in the latest menu and confirm a dialog. Row 0 of the screen is the header row with the
 * sort and action controls, and rows 1 onward are words. Each test checks both the list on screen
 * and what the fixture reads back from the database.
 */
package ru.prideren.englishwords.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.prideren.englishwords.category.CategoryFixture.chooseItem;
import static ru.prideren.englishwords.category.CategoryFixture.confirm;
import static ru.prideren.englishwords.category.CategoryFixture.hasItem;
import static ru.prideren.englishwords.category.CategoryFixture.idle;
import static ru.prideren.englishwords.category.CategoryFixture.row;
import static ru.prideren.englishwords.category.CategoryFixture.shownWords;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import app.category.format.QueueState;
import app.model.Category;
import res.Colors;
import res.Ids;
import res.Strings;
import ru.prideren.englishwords.addcategory.EditCategoryActivity;
import ru.prideren.englishwords.addword.EditWordActivity;
import ru.prideren.englishwords.importing.ImportMenuActivity;
import ru.prideren.englishwords.report.ReportWordMistakeActivity;

/** The category screen's jobs, on the bundled database with the app's own component. */
@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {
    /**
     * Rebuilt in setUp, so no test sees another's words or categories.
     */
    private CategoryFixture f;

    @Before
    public void setUp() {
        // Runs the screen's io work inline, so database changes have finished before the
        // assertions.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        f = new CategoryFixture();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private String text(int res) {
        return f.context.getString(res);
    }

    @Test
    public void opensTheCategoryWithItsWordsInStoredOrderAndJumpsToAWord() {
        CategoryActivity activity = f.open(f.category).get();
        ArrayList<View> titles = new ArrayList<>();
        // The category's title must appear exactly once in the header.
        activity.findViewById(Ids.category_header).findViewsWithText(titles, "Test words", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, titles.size());
        // A custom category with no stored order falls back to NEWEST_FIRST.
        assertEquals(Arrays.asList("cane", "albero", "gatto"), shownWords(activity));

        // A jump intent carries gatto's id; in newest-first order gatto is row 3, which must get
        // the highlight color.
        CategoryActivity jumped = Robolectric.buildActivity(CategoryActivity.class,
                CategoryActivity.createJumpIntent(f.context, f.category, f.gatto.getId())).setup().get();
        idle();
        assertEquals(ContextCompat.getColor(f.context, Colors.word_highlight),
                ((ColorDrawable) row(jumped, 3).getBackground()).getColor());
    }

    @Test
    public void sortsTheWordsAndRemembersTheOrder() {
        CategoryActivity activity = f.open(f.category).get();
        row(activity, 0).findViewById(Ids.category_sort).performClick();
        idle();
        // Alphabetical order, chosen from the sort control in row 0, puts albero before cane and
        // gatto.
        chooseItem(text(Strings.word_order_alphabetical));
        assertEquals(Arrays.asList("albero", "cane", "gatto"), shownWords(activity));

        // A freshly opened screen shows the same order and the sort control's label, so the choice
        // is stored and not held by the activity.
        CategoryActivity reopened = f.open(f.category).get();
        assertEquals(Arrays.asList("albero", "cane", "gatto"), shownWords(reopened));
        assertEquals(text(Strings.word_order_alphabetical),
                ((TextView) row(reopened, 0).findViewById(Ids.category_sort)).getText().toString());
    }

    @Test
    public void wordMenuLearnsResetsCopiesEditsAndRemoves() {
        CategoryActivity activity = f.open(f.category).get();
        // Row 1 is cane; the report item is absent for this custom category but appears for the
        // built-in one at the end.
        row(activity, 1).performClick();
        assertFalse(hasItem(text(Strings.word_menu_report)));
        chooseItem(text(Strings.word_menu_learn));
        // Learning moves cane's recognition queue away from NEW, and the screen sets result code
        // 3.
        assertNotEquals(QueueState.NEW.getCode(), f.queueRecognition(f.cane));
        assertEquals(3, shadowOf(activity).getResultCode());

        row(activity, 1).performClick();
        // Reset brings the recognition queue back to NEW and shows its toast.
        chooseItem(text(Strings.word_menu_reset));
        assertEquals(QueueState.NEW.getCode(), f.queueRecognition(f.cane));
        assertEquals(text(Strings.word_dialog_notification_reset), ShadowToast.getTextOfLatestToast());

        // Row 2 is albero, which ends up as the only word in the target category.
        row(activity, 2).performClick();
        chooseItem(text(Strings.word_menu_copy));
        // The copy targets are the custom categories but the open one.
        assertFalse(hasItem("Test words") || hasItem("Animals"));
        chooseItem("Target words");
        assertEquals(Collections.singletonList("albero"), f.wordsIn(CategoryFixture.TARGET));
        assertEquals(text(Strings.word_dialog_notification_copied), ShadowToast.getTextOfLatestToast());

        row(activity, 2).performClick();
        chooseItem(text(Strings.word_menu_edit));
        assertEquals(EditWordActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Removing row 3 (gatto) after confirming takes it off the screen and out of the stored
        // words, which keep their stored order of albero then cane.
        row(activity, 3).performClick();
        chooseItem(text(Strings.word_menu_remove));
        confirm();
        assertEquals(Arrays.asList("cane", "albero"), shownWords(activity));
        assertEquals(Arrays.asList("albero", "cane"), f.wordsIn(CategoryFixture.CATEGORY));

        // The second category is added, set not enabled and stored before its word is added;
        // opened, its word menu offers report, which starts the report screen.
        Category builtIn = f.addCategory("test_builtin", "Built-in words");
        builtIn.setEnabled(false);
        f.db.getCategoryDao().update(builtIn);
        f.addWord("sole", "sun", "test_builtin");
        CategoryActivity builtInScreen = f.open(builtIn).get();
        row(builtInScreen, 1).performClick();
        chooseItem(text(Strings.word_menu_report));
        assertEquals(ReportWordMistakeActivity.class.getName(),
                shadowOf(builtInScreen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void selectedWordsAreCopiedRemovedAndBackLeavesSelection() {
        CategoryActivity activity = f.open(f.category).get();
        // A long click starts selection on cane and a click on gatto adds it; in this mode the
        // header shows delete and the add-word button is hidden.
        row(activity, 1).performLongClick();
        row(activity, 3).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(Ids.category_header).findViewWithTag("delete").getVisibility());
        assertEquals(View.GONE, activity.findViewById(Ids.category_add_word).getVisibility());

        activity.findViewById(Ids.category_header).findViewWithTag("copy").performClick();
        chooseItem("Target words");
        // Both selected words land in the target category, stored as gatto then cane.
        assertEquals(Arrays.asList("gatto", "cane"), f.wordsIn(CategoryFixture.TARGET));
        assertEquals(text(Strings.words_copied), ShadowToast.getTextOfLatestToast());

        // After the copy, cane and albero are selected and deleted, leaving only gatto on screen
        // and in the database.
        row(activity, 1).performLongClick();
        row(activity, 2).performClick();
        activity.findViewById(Ids.category_header).findViewWithTag("delete").performClick();
        confirm();
        assertEquals(Collections.singletonList("gatto"), shownWords(activity));
        assertEquals(Collections.singletonList("gatto"), f.wordsIn(CategoryFixture.CATEGORY));

        row(activity, 1).performLongClick();
        // With a selection open, the first back clears it and keeps the screen; only the second
        // back finishes.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.findViewById(Ids.category_header).findViewWithTag("delete").getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void categoryActionsEditImportExportResetClearAndDelete() throws IOException {
        CategoryActivity activity = f.open(f.category).get();
        // The actions control is fetched once and reused for every menu below, so it must stay in
        // place across the dialogs.
        View actions = row(activity, 0).findViewById(Ids.category_actions);

        actions.performClick();
        chooseItem(text(Strings.category_action_edit));
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(EditCategoryActivity.class.getName(), edit.getComponent().getClassName());
        // The edit screen is built from the captured intent; after saving, the stored name is read
        // back through the loaded category's getEmail.
        EditCategoryActivity editScreen = Robolectric.buildActivity(EditCategoryActivity.class, edit).setup().get();
        ((EditText) editScreen.findViewById(Ids.edit_category_name)).setText("Renamed words");
        editScreen.findViewById(Ids.edit_category_save).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(editScreen).getResultCode());
        assertEquals("Renamed words", f.db.getCategoryDao().load(CategoryFixture.CATEGORY).getEmail());

        actions.performClick();
        chooseItem(text(Strings.category_action_import));
        assertEquals(ImportMenuActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        actions.performClick();
        chooseItem(text(Strings.category_action_export));
        // Export starts a chooser whose EXTRA_INTENT is the share intent, which carries the file
        // Uri in EXTRA_STREAM.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri file = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("ru.prideren.italianwords.provider", file.getAuthority());
        // The export must carry the renamed name under names.eng and each word with its eng
        // translation, for example gatto to cat.
        JsonObject exported = readExport(activity, file);
        assertEquals("Renamed words", exported.getAsJsonObject("names").get("eng").getAsString());
        Map<String, String> translations = new HashMap<>();
        for (JsonElement word : exported.getAsJsonArray("words")) {
            translations.put(word.getAsJsonObject().get("word").getAsString(), word.getAsJsonObject().get("eng").getAsString());
        }
        assertEquals("cat", translations.get("gatto"));

        // Writes queue values straight into gatto's row, so reset progress has a change to undo.
        f.db.getDatabase().execSQL("UPDATE WORD SET Q_REC = 1, Q_REP = 1 WHERE ID = " + f.gatto.getId());
        actions.performClick();
        chooseItem(text(Strings.category_action_reset_progress));
        confirm();
        assertEquals(QueueState.NEW.getCode(), f.queueRecognition(f.gatto));
        assertEquals(text(Strings.custom_category_reset_progress_finished), ShadowToast.getTextOfLatestToast());

        actions.performClick();
        chooseItem(text(Strings.category_action_clear));
        confirm();
        // Clearing empties both the stored words and the shown list.
        assertTrue(f.wordsIn(CategoryFixture.CATEGORY).isEmpty());
        assertTrue(shownWords(activity).isEmpty());

        actions.performClick();
        chooseItem(text(Strings.category_action_remove));
        confirm();
        // Removing deletes the category, finishes the screen and sets result code 3.
        assertEquals(null, f.db.getCategoryDao().load(CategoryFixture.CATEGORY));
        assertTrue(activity.isFinishing());
        assertEquals(3, shadowOf(activity).getResultCode());
    }

    /** The one JSON entry of the shared zip, the file behind the FileProvider's Uri. */
    private static JsonObject readExport(Activity activity, Uri file) throws IOException {
        // The Uri's last path segment names the zip in the exports folder of the cache directory.
        File zipFile = new File(new File(activity.getCacheDir(), "exports"), file.getLastPathSegment());
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
            // Only the first zip entry is read and parsed as one UTF-8 JSON object.
            zip.getNextEntry();
            return JsonParser.parseReader(new InputStreamReader(zip, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    @Test
    public void speaksAWordAndAddsAWordWithTheSuccessToast() {
        CategoryActivity activity = f.open(f.category).get();
        row(activity, 1).findViewById(Ids.word_speak).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Robolectric does not start text-to-speech, so the test reports a successful init itself;
        // after that, cane, row 1's word, must be the last text spoken.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("cane", shadowOf(tts).getLastSpokenText());

        activity.findViewById(Ids.category_add_word).performClick();
        Intent add = shadowOf(activity).getNextStartedActivityForResult().intent;
        EditWordActivity addScreen = Robolectric.buildActivity(EditWordActivity.class, add).setup().get();
        ((EditText) addScreen.findViewById(Ids.edit_word_text)).setText("casa");
        ((EditText) addScreen.findViewById(Ids.edit_word_translation)).setText("house");
        addScreen.findViewById(Ids.edit_word_save).performClick();
        idle();
        // The saved word is added at the end of the stored order.
        assertEquals(Arrays.asList("gatto", "albero", "cane", "casa"), f.wordsIn(CategoryFixture.CATEGORY));

        // The add screen's result is passed back by hand; the category screen then shows the
        // success message in its own toast view and sets result code 2 with the category's id.
        shadowOf(activity).receiveResult(add, Activity.RESULT_OK, null);
        idle();
        assertEquals(text(Strings.btn_add_word_success_message),
                ((TextView) activity.findViewById(Ids.category_toast)).getText().toString());
        assertEquals(2, shadowOf(activity).getResultCode());
        assertEquals(CategoryFixture.CATEGORY, shadowOf(activity).getResultIntent().getStringExtra("category_id"));
    }
}
