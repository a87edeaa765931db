/*
 * Drives the learning screen end to end. Before each test, RxJava's io and main-thread schedulers
 * are made to run work inline, the daily new-word limit is set, and the main screen is built. Each
 * test calls learn() to click Learn, build a LearningActivity from the intent that was started,
 * and keep the card's holder. Answers go through tap, which finds a button by its label. schedule
 * then reads the word's WORD row straight from the SQLite file, and write edits that same file to
 * set up states such as selected categories, past review times or pictures.
 */
package ru.prideren.englishwords.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cards.WordCardHolder;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import res.Ids;
import ru.prideren.englishwords.EnglishWordsApp;
import ru.prideren.englishwords.addword.EditWordActivity;
import ru.prideren.englishwords.contentprovider.AppInfoContentProvider;
import ru.prideren.englishwords.main.MainActivity;
import ru.prideren.englishwords.product.PremiumFragment;
import ru.prideren.englishwords.widget.WordCardView;
import ru.prideren.englishwords.word.SwipeButton;

/**
 * One test per card job, each on the learning screen opened with the main screen's Learn button.
 * The bundled database selects only nvdb1, so every card shows one of its words; each test reads
 * that word's schedule from the database after the answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EnglishWordsApp.class)
public class LearningActivityTest {
    /**
     * Both values are in seconds, matching the T_ columns, which hold epoch seconds: 30 is the
     * interval a word gets when it enters learning, and ONE_DAY is 86,400.
     */
    private static final long LEARNING_INTERVAL = 30L;
    private static final long ONE_DAY = 24L * 60L * 60L;

    private MainActivity main;
    private LearningActivity activity;
    private WordCardHolder holder;

    @Before
    public void openTheMainScreen() {
        // With trampoline schedulers, work scheduled on io or the main thread runs at once on the
        // calling thread, so repository writes are done by the time performClick returns. resetRx
        // restores the real schedulers after each test.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        // Two new words a day: once two words are in learning, the session brings those back.
        settings().putLong("new_words_per_day", 2L).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the main screen's Learn button and opens the learning screen it starts. */
    private void learn() {
        main.findViewById(Ids.main_learn).performClick();
        // Takes the intent the Learn click started. Robolectric records started activities but
        // does not launch them, so the learning screen is built from that intent by hand.
        Intent learn = shadowOf(main).getNextStartedActivity();
        activity = Robolectric.buildActivity(LearningActivity.class, learn).setup().get();
        // The card view is the content root's first child; its holder gives the tests direct
        // access to the card's buttons and texts.
        holder = ((WordCardView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getHolder();
    }

    @After
    public void resetRx() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    @Test
    public void revealThenStartLearningPutsTheWordInLearning() {
        learn();
        String word = shownWord();
        holder.revealButton.performClick();
        assertEquals(View.GONE, holder.revealButton.getVisibility());
        assertEquals(View.VISIBLE, holder.examplesContainer.getVisibility());

        tap("Start learning");
        ContentValues row = schedule(word);
        // Both modes are at level 1 with the 30-second interval, and S_REC records that learning
        // has started.
        assertSchedule(row, 1, 1, LEARNING_INTERVAL, LEARNING_INTERVAL);
        assertEquals(1, (int) row.getAsInteger("S_REC"));
        assertNextCardShown(word);
    }

    @Test
    public void alreadyKnowMarksTheWordKnownInBothModes() {
        learn();
        String word = shownWord();
        tap("I already know it");
        // Both modes go to level 4, with no interval stored.
        assertSchedule(schedule(word), 4, 4, null, null);
        assertNextCardShown(word);
    }

    @Test
    public void aTypedRightAnswerThenMemorizedMakesTheWordLearned() {
        learn();
        String word = firstWordBackInLearning();
        // When wordText is visible, the expected answer is whatever primaryWordText shows;
        // otherwise it is the Italian word itself.
        String answer = holder.wordText.getVisibility() == View.VISIBLE
                ? holder.primaryWordText.getText().toString() : word;
        holder.editButton.performClick();
        holder.inputField.setText(answer);
        holder.submitButton.performClick();
        // Advancing the clock by one second runs the delayed work that follows a correct answer,
        // after which the input row is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, holder.inputContainer.getVisibility());

        tap("Memorized");
        ContentValues row = schedule(word);
        // Level 2 with a one-day interval in both modes. A sum of 0 in the F_ columns shows the
        // right answer recorded no failure.
        assertSchedule(row, 2, 2, ONE_DAY, ONE_DAY);
        assertEquals(0, row.getAsInteger("F_REC") + row.getAsInteger("F_REP"));
        assertNextCardShown(word);
    }

    @Test
    public void threeWrongTriesThenKeepShowingCountsAFailInTheShownMode() {
        learn();
        String word = firstWordBackInLearning();
        boolean recognition = holder.wordText.getVisibility() == View.VISIBLE;
        holder.editButton.performClick();
        holder.inputField.setText("xyz");
        // A try after the third is ignored: the tries left stay at 0.
        for (int i = 0; i < 4; i++) {
            holder.submitButton.performClick();
        }
        // The submit button's first child shows the tries left, which bottoms out at 0.
        assertEquals("0", ((TextView) holder.submitButton.getChildAt(0)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, holder.inputContainer.getVisibility());

        tap("Keep showing");
        ContentValues row = schedule(word);
        assertSchedule(row, 1, 1, LEARNING_INTERVAL, LEARNING_INTERVAL);
        // The failure is counted only in the mode the card was shown in: F_REC for recognition,
        // F_REP otherwise.
        assertEquals(recognition ? 1 : 0, (int) row.getAsInteger("F_REC"));
        assertEquals(recognition ? 0 : 1, (int) row.getAsInteger("F_REP"));
        assertNextCardShown(word);
    }

    @Test
    public void onceTheDaysTwoNewWordsAreDoneOnlyADueWordIsOffered() {
        learn();
        String first = firstWordBackInLearning();
        tap("Memorized");
        // One word done today and one in learning: the limit of two allows no new word.
        String second = shownWord();
        // Q_REC 1 shows the card is the second word already in learning, not a new word.
        assertEquals(1, (int) schedule(second).getAsInteger("Q_REC"));
        // Moves the first word's review times two days back. With a one-day interval it is now
        // due: now - 172,800 + 86,400 is earlier than now.
        write("UPDATE WORD SET T_REC = T_REC - 2 * " + ONE_DAY + ", T_REP = T_REP - 2 * " + ONE_DAY + " WHERE WORD = ?", first);
        tap("Memorized");
        assertEquals(first, shownWord());
        // Once the due word is answered nothing is left, so the activity finishes.
        tap("Remembered");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withNoDailyLimitAWordJustStartedWaitsForItsStepWhileNewWordsAreLeft() {
        // With the limit removed, each card after Start learning is another new word, with Q_REC
        // still 0, while the started word waits out its 30-second step.
        settings().remove("new_words_per_day").commit();
        learn();
        String first = shownWord();
        tap("Start learning");
        String second = shownWord();
        assertNotEquals(first, second);
        assertEquals(0, (int) schedule(second).getAsInteger("Q_REC"));
        tap("Start learning");
        String third = shownWord();
        assertNotEquals(first, third);
        assertEquals(0, (int) schedule(third).getAsInteger("Q_REC"));
    }

    @Test
    public void theOnlyWordLeftIsShownAgainWithinItsLearningStep() {
        // With a limit of one there is only one word. After Start learning it comes straight back
        // in learning mode, with typing offered, instead of the screen finishing.
        settings().putLong("new_words_per_day", 1L).commit();
        learn();
        String word = shownWord();
        tap("Start learning");
        assertFalse(activity.isFinishing());
        assertEquals(word, shownWord());
        assertEquals(View.VISIBLE, holder.editButton.getVisibility());
    }

    @Test
    public void aWordInLearningOffersVariantsFromItsOwnSelectedCategoryFirst() {
        // animals is selected too; its words are learned and not due, so only nvdb1's words show.
        write("UPDATE CATEGORY SET IS_SELECTED = 1 WHERE ID = 'animals'");
        // Sets these four words to level 2 with 30-day intervals, reviewed just now, so none of
        // them is due and none can be shown as a card.
        write("UPDATE WORD SET Q_REC = 2, Q_REP = 2, T_REC = ?, T_REP = ?, I_REC = ?, I_REP = ? WHERE ID IN (12, 13, 14, 15)",
                System.currentTimeMillis() / 1000L, System.currentTimeMillis() / 1000L, 30 * ONE_DAY, 30 * ONE_DAY);
        learn();
        firstWordBackInLearning();
        // Four answer variants are offered; none may come from the animals words.
        assertEquals(4, holder.variantsLayout.getChildCount());
        for (int i = 0; i < 4; i++) {
            String variant = ((TextView) holder.variantsLayout.getChildAt(i)).getText().toString();
            assertFalse(variant, variant.matches(".*(cane|gatto|cavallo|uccello|dog|cat|horse|bird).*"));
        }
    }

    @Test
    public void theDetailsButtonOpensTheShownWordsScreen() {
        learn();
        String word = shownWord();
        holder.detailsButton.performClick();
        // The details tap starts EditWordActivity; building it from that intent shows the same
        // word in its text field.
        Intent details = shadowOf(activity).getNextStartedActivity();
        EditWordActivity screen = Robolectric.buildActivity(EditWordActivity.class, details).setup().get();
        assertEquals(word, ((TextView) screen.findViewById(Ids.edit_word_text)).getText().toString());
    }

    @Test
    public void pastTheFreePicturesThePictureHidesBehindTheMessageThatOpensPremium() {
        // One picture row, which every word then points at.
        write("INSERT INTO PICTURE (ID, CONTENT, IS_CUSTOM) VALUES (1, x'00', 0)");
        write("UPDATE WORD SET PICTURE_ID = 1");
        // A pictures_count of 20 is, by these assertions, past the free pictures: the picture is
        // fully transparent and the message laid over it is visible.
        settings().putInt("pictures_count", 20).commit();
        learn();
        assertEquals(View.VISIBLE, holder.picture.getVisibility());
        assertEquals(0f, holder.picture.getChildAt(0).getAlpha(), 0f);
        assertEquals(View.VISIBLE, holder.picture.getChildAt(1).getVisibility());

        holder.picture.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the hidden picture opens PremiumFragment under this tag. Querying the info
        // provider afterwards shows the plan is still free.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("learning_premium") instanceof PremiumFragment);
        Robolectric.setupContentProvider(AppInfoContentProvider.class, "ru.prideren.italianwords.info");
        try (Cursor cursor = activity.getContentResolver().query(
                Uri.parse("content://ru.prideren.italianwords.info/premium_status"), null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("free", cursor.getString(0));
        }
    }

    /**
     * Starts learning the first two cards' words. The day's two new words are then taken, so the
     * third card is the first word again, now in learning, where the card offers typing.
     */
    private String firstWordBackInLearning() {
        String first = shownWord();
        tap("Start learning");
        assertNotEquals(first, shownWord());
        tap("Start learning");
        assertEquals(first, shownWord());
        assertEquals(View.VISIBLE, holder.editButton.getVisibility());
        return first;
    }

    private static SharedPreferences.Editor settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("english_words_settings", Context.MODE_PRIVATE).edit();
    }

    /** The Italian word of the shown card. */
    private String shownWord() {
        return holder.wordText.getText().toString();
    }

    /** Taps the shown button with this label, whichever side it is on. */
    private void tap(String label) {
        // Picks the left button if its label matches, otherwise the right one. The asserts that
        // follow make a missing or hidden label fail the test instead of tapping the wrong button.
        SwipeButton button = label.contentEquals(holder.leftButton.getText()) ? holder.leftButton : holder.rightButton;
        assertEquals(label, button.getText().toString());
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
    }

    private void assertNextCardShown(String answeredWord) {
        assertNotEquals(answeredWord, shownWord());
        // The next card starts unrevealed, with the reveal button shown again.
        assertEquals(View.VISIBLE, holder.revealButton.getVisibility());
    }

    /**
     * A null expected interval checks for SQL NULL, because getAsLong returns null for it. Both
     * review times must lie within 60 seconds of now.
     */
    private static void assertSchedule(ContentValues row, int qRec, int qRep, Long iRec, Long iRep) {
        assertEquals(qRec, (int) row.getAsInteger("Q_REC"));
        assertEquals(qRep, (int) row.getAsInteger("Q_REP"));
        assertEquals(iRec, row.getAsLong("I_REC"));
        assertEquals(iRep, row.getAsLong("I_REP"));
        long now = System.currentTimeMillis() / 1000L;
        assertTrue(Math.abs(now - row.getAsLong("T_REC")) < 60);
        assertTrue(Math.abs(now - row.getAsLong("T_REP")) < 60);
    }

    private static void write(String sql, Object... args) {
        // Each call opens its own connection to the app's database file and closes it through
        // try-with-resources.
        String path = RuntimeEnvironment.getApplication().getDatabasePath("english-words-db").getPath();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE)) {
            db.execSQL(sql, args);
        }
    }

    /** The word's WORD row as the repository wrote it. */
    private static ContentValues schedule(String word) {
        String path = RuntimeEnvironment.getApplication().getDatabasePath("english-words-db").getPath();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT * FROM WORD WHERE WORD = ?", new String[]{word})) {
            // The lookup is by word text, so the text must match exactly one row.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            ContentValues row = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(c, row);
            return row;
        }
    }
}
