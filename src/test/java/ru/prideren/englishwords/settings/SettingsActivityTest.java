/*
 * Drives SettingsActivity's controls, found by view tag rather than id, and reads the results back
 * through AppPreferences, the english_words_settings preferences, the activity's result code and
 * the WORD table. The first test changes card mode, animation, daily word count and then language,
 * checking after each idle that the stored values changed and that the result code gains a flag
 * only with the language. The second seeds recognition progress for word 1 and switches study
 * settings to BOTH, with io work on a trampoline scheduler, before reading the reproduction
 * columns.
 */
package ru.prideren.englishwords.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.category.format.Language;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import ru.prideren.data.preferences.AppPreferences;
import ru.prideren.englishwords.EnglishWordsApp;
import settings.StudySettings;

/**
 * The settings screen writes what AppPreferences reads; a new language asks the menu for a restart;
 * a change to study in both modes merges the two modes' progress.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EnglishWordsApp.class)
public class SettingsActivityTest {

    @Test
    public void changesAreStoredAndOnlyANewLanguageAsksForARestart() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        AppPreferences preferences = new AppPreferences(activity);
        // The starting language is kept so the test can pick the other of the first two entries: 1
        // - ordinal maps 0 to 1 and 1 to 0, which needs the current language to be one of the
        // first two values.
        Language language = preferences.getLanguage();

        ((Spinner) activity.getWindow().getDecorView().findViewWithTag("new_words_card_mode")).setSelection(1);
        ((CheckBox) activity.getWindow().getDecorView().findViewWithTag("animation_enabled")).setChecked(false);
        ((EditText) activity.getWindow().getDecorView().findViewWithTag("new_words_per_day")).setText("15");
        // Idling runs main-looper work queued by these changes before the stored values are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(StudySettings.REPRODUCTION, preferences.getStudyOptions());
        // Index 1 of the card-mode spinner is stored as the string reproduction and read back as
        // StudySettings.REPRODUCTION.
        assertEquals("reproduction", activity.getSharedPreferences("english_words_settings", 0).getString("new_words_card_mode", null));
        assertEquals(false, preferences.isAnimationEnabled());
        assertEquals(Long.valueOf(15), preferences.getNewWordsPerDay());
        // Without a language change the result is RESULT_FIRST_USER alone.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());

        ((Spinner) activity.getWindow().getDecorView().findViewWithTag("language")).setSelection(1 - language.ordinal());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Language.values()[1 - language.ordinal()], preferences.getLanguage());
        // Flag 2 on top of RESULT_FIRST_USER: the menu restarts the main screen with the menu open.
        assertEquals(Activity.RESULT_FIRST_USER + 2, shadowOf(activity).getResultCode());
    }

    @Test
    public void studyInBothModesMergesAWordsTwoModes() {
        // Only the io scheduler is replaced, before the activity starts, and it is reset once the
        // selection's work has run, so the merge happens synchronously inside the idle.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RuntimeEnvironment.getApplication().getSharedPreferences("english_words_settings", 0).edit()
                .putString("study_settings", StudySettings.RECOGNITION.name()).commit();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        String path = activity.getDatabasePath("english-words-db").getPath();
        // The database is opened directly from the file the activity uses.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE)) {
            // Word 1 gets recognition progress of 1, 1000 and 30 and a reproduction count of 0;
            // after the merge the reproduction columns must hold the same 1, 1000 and 30.
            db.execSQL("UPDATE WORD SET Q_REC = 1, T_REC = 1000, I_REC = 30, Q_REP = 0 WHERE ID = 1");
        }

        ((Spinner) activity.getWindow().getDecorView().findViewWithTag("study_settings")).setSelection(StudySettings.BOTH.ordinal());
        shadowOf(Looper.getMainLooper()).idle();
        RxJavaPlugins.reset();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT Q_REP, T_REP, I_REP FROM WORD WHERE ID = 1", null)) {
            c.moveToFirst();
            assertEquals(Arrays.asList(1L, 1000L, 30L), Arrays.asList(c.getLong(0), c.getLong(1), c.getLong(2)));
        }
    }
}
