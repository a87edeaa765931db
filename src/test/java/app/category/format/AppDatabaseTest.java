/*
 * Tests AppDatabase on the database file under the app's database path. A first open copies the
 * bundled database at user_version 115. The DAOs then write and read back words, categories, log
 * entries and pictures. Opening a file with an older stored version runs the migrations above that
 * version. Both upgrade tests build or alter the file by hand and set its version before
 * AppDatabase opens it, so the stored number decides which migrations run. intQuery reads one
 * integer through the open connection.
 */
package app.category.format;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Spinner;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.Category;
import app.model.LogEntry;
import app.model.PictureRecord;
import ru.prideren.data.entities.db.Word;
import ru.prideren.data.preferences.AppPreferences;
import ru.prideren.englishwords.settings.SettingsActivity;
import settings.StudySettings;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns the first column of the first row; each query passed here yields exactly one row.
     * The cursor is closed in finally even when the read throws.
     */
    private static int intQuery(AppDatabase db, String sql) {
        Cursor cursor = db.getDatabase().rawQuery(sql, null);
        try {
            cursor.moveToNext();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    @Test
    public void firstOpenCopiesTheBundledDatabaseAndDaosReadAndWrite() {
        // No database file exists yet here, so the constructor copies the bundled one; 115 is the
        // version every test expects after opening.
        AppDatabase db = new AppDatabase(context);
        assertTrue(context.getDatabasePath("english-words-db").exists());
        assertEquals(115, intQuery(db, "PRAGMA user_version"));
        assertTrue(db.getWordDao().count() > 0);
        assertNotNull(db.getCategoryDao().load("animals"));

        // The word is found by its stored text with the article; getWordWithoutArticles gives the
        // same word with the article dropped.
        Word cat = db.getWordDao().queryRaw(" WHERE WORD = ?", "il gatto").get(0);
        assertEquals("gatto", cat.getWordWithoutArticles());
        cat.setQueueRecognition(QueueState.LEARNED);
        db.getWordDao().update(cat);
        // Loading by id after the update reads the row back from the file, showing that the queue
        // state was stored and maps back to the enum.
        assertEquals(QueueState.LEARNED, db.getWordDao().load(cat.getId()).getQueueRecognitionEnum());

        LogEntry entry = new LogEntry(null, 100L, "2024-01-01", cat.getId(), 0, 1, 2L, 2, 0L);
        db.getLogEntryDao().insert(entry);
        // The entry is inserted with a null id and receives the generated one.
        assertNotNull(entry.getId());

        PictureRecord picture = new PictureRecord(null, "url", "http://127.0.0.1/p.png", new byte[]{1, 2}, false);
        // The returned row id is used to load the record back; the two bytes survive the round
        // trip unchanged.
        long pictureId = db.getPictureDao().insertOrReplace(picture);
        assertArrayEquals(new byte[]{1, 2}, db.getPictureDao().load(pictureId).getData());
    }

    @Test
    public void categoryNamesInEveryLanguageSurviveAWriteAndARead() {
        AppDatabase db = new AppDatabase(context);
        Category animals = db.getCategoryDao().load("animals");
        // Three distinct values go into three fields, so a DAO that mapped two columns the wrong
        // way round would fail one of the checks below.
        animals.setMimeType("spa");
        animals.setLabel("por");
        animals.setFileName("fra");
        db.getCategoryDao().update(animals);

        Category again = db.getCategoryDao().load("animals");
        assertEquals("spa", again.getMimeType());
        assertEquals("por", again.getLabel());
        assertEquals("fra", again.getFileName());
    }

    @Test
    public void upgradeRunsTheMigrationsAboveTheStoredVersion() {
        // The bundled file is copied directly and then altered to look older: the queue index is
        // dropped and the version is set back to 113.
        WordDatabaseHelper.copyDatabaseFromAssets(context);
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(context.getDatabasePath("english-words-db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        raw.execSQL("DROP INDEX IDX_WORD_QUEUE");
        raw.setVersion(113);
        raw.close();
        // The old setting is written with commit, which finishes synchronously, so the migration
        // finds it when the database opens below.
        context.getSharedPreferences("english_words_settings", Context.MODE_PRIVATE).edit()
                .putString("word_new_first_language", "native").commit();

        // Opening at stored version 113 runs the migrations above it, up to 115.
        AppDatabase db = new AppDatabase(context);
        assertEquals(115, intQuery(db, "PRAGMA user_version"));
        // Migration114 recreated the dropped index and moved the old setting to a card mode.
        assertEquals(1, intQuery(db, "SELECT COUNT(*) FROM sqlite_master WHERE name = 'IDX_WORD_QUEUE'"));
        assertEquals(1, intQuery(db, "SELECT COUNT(*) FROM SETTINGS WHERE NAME = 'new_words_card_mode' AND VALUE = 'reproduction'"));
        // New words come as reproduction cards, and the settings screen shows that mode.
        assertEquals(StudySettings.REPRODUCTION, new AppPreferences(context).getStudyOptions());
        // The settings screen finds the mode spinner by its view tag and must show the
        // reproduction mode at position 1.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(1, ((Spinner) settings.getWindow().getDecorView().findViewWithTag("new_words_card_mode")).getSelectedItemPosition());
    }

    @Test
    public void oldDatabaseGetsEveryMigrationInOrderAndBadRowsGo() {
        File file = context.getDatabasePath("english-words-db");
        file.getParentFile().mkdirs();
        SQLiteDatabase raw = SQLiteDatabase.openOrCreateDatabase(file, null);
        // A hand-built file at version 82 with four tables and a few columns each; the constructor
        // must migrate it all the way to 115.
        raw.execSQL("CREATE TABLE WORD (ID INTEGER PRIMARY KEY, WORD TEXT NOT NULL, POS TEXT, STATUS TEXT, ENG TEXT, RUS TEXT)");
        raw.execSQL("CREATE TABLE CATEGORY (ID TEXT PRIMARY KEY NOT NULL, IS_CUSTOM INTEGER NOT NULL DEFAULT 0, IS_SELECTED INTEGER NOT NULL DEFAULT 0, NAME_ENG TEXT, NAME_RUS TEXT)");
        raw.execSQL("CREATE TABLE WORD_CATEGORY (ID INTEGER PRIMARY KEY, WORD_ID INTEGER NOT NULL, CATEGORY_ID TEXT NOT NULL)");
        raw.execSQL("CREATE TABLE LOG (ID INTEGER PRIMARY KEY, TIMESTAMP INTEGER NOT NULL, WORD_ID INTEGER NOT NULL, MODE INTEGER NOT NULL, QUEUE INTEGER NOT NULL)");
        // Word 2 has STATUS 'a', which is not an integer; both words are linked to the animals
        // category.
        raw.execSQL("INSERT INTO WORD (ID, WORD, POS, STATUS, ENG, RUS) VALUES (1, 'il cane', '1', '0', 'dog', 'x'), (2, 'x', '1', 'a', 'x', 'x')");
        raw.execSQL("INSERT INTO WORD_CATEGORY (WORD_ID, CATEGORY_ID) VALUES (1, 'animals'), (2, 'animals')");
        raw.setVersion(82);
        raw.close();

        AppDatabase db = new AppDatabase(context);
        assertEquals(115, intQuery(db, "PRAGMA user_version"));
        // Migration88 removed the word whose STATUS is not an integer, with its links.
        assertEquals(1, db.getWordDao().count());
        assertEquals(1, intQuery(db, "SELECT COUNT(*) FROM WORD_CATEGORY"));
        // Migration83 added PICTURE; later scripts brought the tables the DAOs use.
        db.getPictureDao().insertOrReplace(new PictureRecord(null, "user", null, null, true));
        db.getLogEntryDao().insert(new LogEntry(null, 1, "d", 1, 0, 0, 0, 0, 0));
    }
}
