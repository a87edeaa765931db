/*
 * Exercises the app-info, category and external-word content providers through the application's
 * ContentResolver, so every call is routed by authority rather than made on a provider object.
 * Helper methods turn each cursor into nested lists of strings and build ContentValues from
 * alternating keys and values. Expected results are whole List.of values, so both row order and
 * column order matter. After each write, the test checks the stored result by loading it again
 * through a new AppDatabase or a raw SQL query.
 */
package ru.prideren.englishwords.contentprovider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.category.format.AppDatabase;
import app.model.Category;
import ru.prideren.data.entities.db.Word;

/** The three providers, registered in the manifest, used as another app would: through a ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class ContentProvidersTest {
    /**
     * These are base URIs; the tests append path segments to pick a table or a single item.
     */
    private static final Uri INFO = Uri.parse("content://ru.prideren.italianwords.info");
    private static final Uri CATEGORIES = Uri.parse("content://ru.prideren.italianwords.categories");
    private static final Uri EXT_WORDS = Uri.parse("content://ru.prideren.italianwords.ext_words");

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    /** Every row of the cursor as strings (null for no cursor); the cursor is closed. */
    private static List<List<String>> rows(Cursor cursor) {
        // A null cursor is kept apart from an empty result. Tests expect null for a URI the
        // provider does not handle, and List.of() for a known URI that has no rows.
        if (cursor == null) {
            return null;
        }
        List<List<String>> rows = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                List<String> row = new ArrayList<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Every column is read with getString, so numbers come back as text (COUNT(*)
                    // gives "2") and SQL NULL comes back as null. That is why one expected row is
                    // built with Arrays.asList, since List.of rejects nulls.
                    row.add(cursor.getString(i));
                }
                rows.add(row);
            }
        } finally {
            // The finally block closes the cursor even when reading a column throws.
            cursor.close();
        }
        return rows;
    }

    private List<List<String>> query(Uri uri) {
        return rows(resolver.query(uri, null, null, null, null));
    }

    /**
     * Expects an even number of arguments with String keys. Only Boolean and String values are
     * handled; any other value type throws ClassCastException, which is why categoryErrorPaths
     * builds its numeric id by hand.
     */
    private static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof Boolean) {
                values.put((String) pairs[i], (Boolean) pairs[i + 1]);
            } else {
                values.put((String) pairs[i], (String) pairs[i + 1]);
            }
        }
        return values;
    }

    // AppInfoContentProvider

    @Test
    public void appInfoAnswersVersionLanguagesAndAFreePlan() {
        assertEquals(List.of(List.of("1.0")), query(Uri.withAppendedPath(INFO, "app_version")));
        // Each language row carries the same code in both of its columns.
        assertEquals(List.of(List.of("eng", "eng"), List.of("rus", "rus")), query(Uri.withAppendedPath(INFO, "native_languages")));
        assertEquals(List.of(List.of("free")), query(Uri.withAppendedPath(INFO, "premium_status")));
    }

    @Test
    public void currentNativeLanguageIsNullUntilOneIsSet() {
        Uri current = Uri.withAppendedPath(INFO, "native_languages/current");
        // No language preference is stored yet, so the provider returns no cursor at all.
        assertNull(query(current));
        // commit() writes the value synchronously, so it is stored before the next query runs. The
        // stored "RUS" is returned as lower-case "rus".
        context.getSharedPreferences("english_words_settings", Context.MODE_PRIVATE).edit().putString("language", "RUS").commit();
        Cursor cursor = resolver.query(current, null, null, null, null);
        assertArrayEquals(new String[]{"iso6392t_code", "iso6393_code"}, cursor.getColumnNames());
        assertEquals(List.of(List.of("rus", "rus")), rows(cursor));
    }

    // CategoriesContentProvider

    @Test
    public void insertCreatesACustomCategoryAndFillsOnlyMissingNamesLater() {
        // Inserting on the flat URI with an id value returns the base URI with that id appended.
        Uri uri = resolver.insert(CATEGORIES, values("id", "my_words", "name_eng", "My words", "is_selected", true, "icon_name", "animals"));
        assertEquals(Uri.parse("content://ru.prideren.italianwords.categories/my_words"), uri);
        Category category = new AppDatabase(context).getCategoryDao().load("my_words");
        assertTrue(category.isEnabled());
        // Here a known icon was given and isSecure is true. Category b below, which has no icon,
        // comes back not secure.
        assertTrue(category.isSecure());
        assertEquals("animals", category.getPath());
        // The English name is read back through getEmail and the Russian name through getToken,
        // which stays null while no name_rus has been given.
        assertEquals("My words", category.getEmail());
        assertNull(category.getToken());

        // Again through the id in the path: the English name stays, the Russian one is added.
        assertEquals(uri, resolver.insert(uri, values("name_eng", "Other", "name_rus", "Мои слова", "icon_name", "food")));
        category = new AppDatabase(context).getCategoryDao().load("my_words");
        assertEquals("My words", category.getEmail());
        assertEquals("Мои слова", category.getToken());
        assertEquals("animals", category.getPath());
    }

    @Test
    public void anUnknownOrMissingIconFallsBackToCustom() {
        // Category a gets an icon name the provider does not know, and category b gets none; both
        // end with the path "custom".
        resolver.insert(CATEGORIES, values("id", "a", "icon_name", "no_such_icon"));
        resolver.insert(CATEGORIES, values("id", "b"));
        AppDatabase db = new AppDatabase(context);
        assertEquals("custom", db.getCategoryDao().load("a").getPath());
        assertEquals("custom", db.getCategoryDao().load("b").getPath());
        assertFalse(db.getCategoryDao().load("b").isSecure());
    }

    @Test
    public void queryGivesOneCategorysIdAndNames() {
        Cursor cursor = resolver.query(Uri.withAppendedPath(CATEGORIES, "animals"), null, null, null, null);
        assertArrayEquals(new String[]{"id", "name_eng", "name_rus"}, cursor.getColumnNames());
        assertEquals(List.of(List.of("animals", "Animals", "Животные")), rows(cursor));
        // An unknown id gives a null cursor rather than an empty one.
        assertNull(query(Uri.withAppendedPath(CATEGORIES, "no_such_category")));
    }

    @Test
    public void categoryErrorPaths() {
        // No id, or an id that is not a String: nothing is stored.
        assertNull(resolver.insert(CATEGORIES, values("name_eng", "Nameless")));
        ContentValues numericId = new ContentValues();
        // put(String, Integer) stores the id as a number, which the provider rejects.
        numericId.put("id", 5);
        assertNull(resolver.insert(CATEGORIES, numericId));
        // Counting rows with IS_CUSTOM = 1 shows that neither rejected insert stored a category.
        assertEquals(0, new AppDatabase(context).getCategoryDao().queryRaw(" WHERE IS_CUSTOM = 1").size());

        // An existing built-in category answers its own URI and stays as it was.
        assertEquals(Uri.withAppendedPath(CATEGORIES, "animals"),
                resolver.insert(CATEGORIES, values("id", "animals", "name_eng", "Beasts", "is_selected", true, "icon_name", "food")));
        Category animals = new AppDatabase(context).getCategoryDao().load("animals");
        assertEquals("Animals", animals.getEmail());
        assertFalse(animals.isEnabled());
        assertFalse(animals.isSecure());

        // An unknown URI.
        assertNull(query(CATEGORIES));
        assertNull(resolver.insert(Uri.withAppendedPath(CATEGORIES, "a/b"), values("id", "c")));
    }

    // ExtWordsContentProvider

    private Word extWord(AppDatabase db, String source, String id) {
        // Looks a word up by its external source and that source's id, and returns the first match
        // or null.
        List<Word> words = db.getWordDao().queryRaw(" WHERE EXT_SOURCE = ? AND EXT_SOURCE_ID = ?", source, id);
        return words.isEmpty() ? null : words.get(0);
    }

    @Test
    public void insertAddsAnotherAppsWordToACategoryWithAndWithoutAPicture() {
        // The path segment after the authority names the calling app. Words are keyed by that name
        // together with the given id, and the returned URI appends the id.
        Uri source = Uri.withAppendedPath(EXT_WORDS, "other.app");
        assertEquals(Uri.withAppendedPath(source, "1"),
                resolver.insert(source, values("category_id", "animals", "id", "1", "word", "il lupo", "eng", "wolf", "rus", "волк")));
        assertEquals(Uri.withAppendedPath(source, "2"), resolver.insert(source,
                values("category_id", "animals", "id", "2", "word", "la volpe", "eng", "fox", "picture_url", "http://127.0.0.1/fox.png")));

        AppDatabase db = new AppDatabase(context);
        Word wolf = extWord(db, "other.app", "1");
        assertEquals("wolf", wolf.getEng());
        assertEquals("волк", wolf.getRus());
        assertNull(wolf.getPictureId());
        Word fox = extWord(db, "other.app", "2");
        assertEquals("url", db.getPictureDao().load(fox.getPictureId()).getSource());
        // Both words must be linked to animals; the count comes back as the string "2".
        Cursor linked = db.getDatabase().rawQuery("SELECT COUNT(*) FROM WORD_CATEGORY WHERE CATEGORY_ID = 'animals' AND WORD_ID IN (?, ?)",
                new String[]{String.valueOf(wolf.getId()), String.valueOf(fox.getId())});
        assertEquals(List.of(List.of("2")), rows(linked));
    }

    @Test
    public void queryListsThatAppsWordsAndDeleteRemovesOne() {
        Uri source = Uri.withAppendedPath(EXT_WORDS, "other.app");
        resolver.insert(source, values("category_id", "animals", "id", "1", "word", "il lupo", "eng", "wolf", "rus", "волк"));
        // The same id "1" under another source is a separate word, which shows that ids are scoped
        // per source.
        resolver.insert(Uri.withAppendedPath(EXT_WORDS, "third.app"), values("category_id", "animals", "id", "1", "word", "l'orso", "eng", "bear"));

        Cursor cursor = resolver.query(source, null, null, null, null);
        // A query on the source URI lists only that source's words. The transcription was never
        // given, so it comes back null.
        assertArrayEquals(new String[]{"id", "word", "transcription", "eng", "rus"}, cursor.getColumnNames());
        assertEquals(List.of(Arrays.asList("1", "il lupo", null, "wolf", "волк")), rows(cursor));

        // Deleting by item URI removes only other.app's word; third.app's word with the same id
        // stays. A second delete finds nothing and returns 0.
        assertEquals(1, resolver.delete(Uri.withAppendedPath(source, "1"), null, null));
        assertEquals(List.of(), query(source));
        assertNull(extWord(new AppDatabase(context), "other.app", "1"));
        assertNotNull(extWord(new AppDatabase(context), "third.app", "1"));
        assertEquals(0, resolver.delete(Uri.withAppendedPath(source, "1"), null, null));
    }

    @Test
    public void extWordErrorPaths() {
        Uri source = Uri.withAppendedPath(EXT_WORDS, "other.app");
        // No category, or no word: nothing is stored.
        assertNull(resolver.insert(source, values("id", "1", "word", "il lupo", "eng", "wolf")));
        assertNull(resolver.insert(source, values("category_id", "animals", "id", "1", "eng", "wolf")));
        assertEquals(List.of(), query(source));

        // Unknown URIs.
        assertNull(resolver.insert(Uri.withAppendedPath(source, "1"), values("category_id", "animals", "word", "il lupo", "eng", "wolf")));
        assertNull(query(Uri.withAppendedPath(source, "1")));
        assertEquals(0, resolver.delete(source, null, null));
        assertNull(query(Uri.withAppendedPath(INFO, "no_such_path")));
    }
}
