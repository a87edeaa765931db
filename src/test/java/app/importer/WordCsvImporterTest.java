/*
 * Writes files into the app cache and feeds their Uris to WordCsvImporter, which turns
 * semicolon-separated rows into ImportedWord entries, reports progress and refuses large files.
 * CsvParser is also checked on its own for quoting and line breaks.
 */
package app.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.prideren.data.preferences.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class WordCsvImporterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * importCsv reads by Uri, so test content goes through a real file first.
     */
    private Uri writeFile(String name, byte[] content) throws IOException {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void importReadsWordsSkipsEmptyOnesAndReportsProgress() throws Exception {
        // commit writes synchronously; with language RUS the second column fills getRus and getEng
        // stays null.
        context.getSharedPreferences("english_words_settings", Context.MODE_PRIVATE).edit().putString("language", "RUS").commit();
        // Three rows: a plain one, one with an empty first field that is skipped, and one with
        // doubled quotes and a quoted semicolon, ended by CRLF.
        Uri uri = writeFile("animals.csv", "il gatto;кошка\n;без слова\n\"il \"\"re\"\"\";\"король; царь\"\r\n".getBytes(StandardCharsets.UTF_8));
        List<Float> progress = new ArrayList<>();
        WordCsvImporter importer = new WordCsvImporter(context, new AppPreferences(context));

        List<ImportedWord> words = importer.importCsv(uri, progress::add).blockingGet().getWords();

        assertEquals(2, words.size());
        assertEquals("il gatto", words.get(0).word.getWord());
        assertEquals("кошка", words.get(0).word.getRus());
        assertNull(words.get(0).word.getEng());
        assertEquals("il \"re\"", words.get(1).word.getWord());
        assertEquals("король; царь", words.get(1).word.getRus());
        // Progress counts every row, the skipped one too: 1/3, 2/3, 1.
        assertEquals(Arrays.asList(1 / 3f, 2 / 3f, 1f), progress);
    }

    @Test
    public void importRejectsFilesOverOneMebibyte() throws Exception {
        // One byte over 1024 × 1024.
        Uri uri = writeFile("big.csv", new byte[1024 * 1024 + 1]);
        new WordCsvImporter(context, new AppPreferences(context)).importCsv(uri, p -> { })
                .test().assertError(IOException.class);
    }

    @Test
    public void parserHandlesQuotesSeparatorsAndLineBreaks() throws Exception {
        // CRLF and a lone CR both end a row, a blank line gives no row, a line break inside quotes
        // stays in the field, an empty field between separators is kept, and the last row needs no
        // terminator.
        String csv = "a;\"b;c\";\"say \"\"hi\"\"\"\r\n\n\"two\nlines\";;x\ry";
        List<List<String>> rows = CsvParser.parse(new ByteArrayInputStream(csv.getBytes(StandardCharsets.UTF_8)), ';', '"');
        assertEquals(Arrays.asList(
                Arrays.asList("a", "b;c", "say \"hi\""),
                Arrays.asList("two\nlines", "", "x"),
                Arrays.asList("y")), rows);
    }
}
