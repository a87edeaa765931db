/*
 * Reads a semicolon-separated file chosen by URI into a new enabled Category plus a list of
 * ImportedWord entries, reporting progress per row. The Language from preferences both names the
 * category and converts each row. importCsv wraps the blocking load in an RxJava Single.
 */
package app.importer;

import android.content.Context;
import android.net.Uri;

import app.category.format.Language;
import app.model.Category;

import io.reactivex.Single;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import ru.prideren.data.entities.db.Word;
import ru.prideren.data.preferences.AppPreferences;

import app.util.FileUtils;
import app.util.ProgressListener;

public class WordCsvImporter {
    private final Context context;
    private final AppPreferences settings;

    @Inject
    WordCsvImporter(Context context, AppPreferences settings) {
        this.context = context;

        this.settings = settings;
    }


    /**
     * Blocks and may throw, so it is reached only through importCsv, whose Single turns any
     * exception into an error signal.
     */
    private ImportResult loadCsv(Uri inputUri, ProgressListener listener) throws Exception {
        Language language = settings.getLanguage();
        Category record = new Category();
        String dictFileName = FileUtils.getFileName(inputUri, false, context);
        // Without a resolvable file name the category is named "csv".
        language.setDictWord(record, (dictFileName != null) ? dictFileName : "csv");
        record.setPath("csv");
        record.setEnabled(true);
        List<ImportedWord> words = new ArrayList<>();
        InputStream input = context.getContentResolver().openInputStream(inputUri);
        // A null stream yields the record with an empty word list rather than an error.
        if (input != null) {
            try {
                // Rejects streams reporting more than 1,048,576 readable bytes before any parsing
                // starts.
                if (input.available() > 1024 * 1024) {
                    throw new IOException("File is too large");
                }

                List<List<String>> rows = CsvParser.parse(input, ';', '"');
                int numberOfRows = rows.size();
                int processedRows = 0;
                for (List<String> csvRow : rows) {
                    Word word = CsvRowToWord.convert(csvRow, language);
                    // Rows the converter returns null for are dropped but still count toward
                    // progress.
                    if (word != null) {
                        ImportedWord importedWord = new ImportedWord(word, null, null, Collections.emptyList());
                        words.add(importedWord);
                    }
                    processedRows++;
                    // Fraction of rows handled: with 4 rows it reports 0.25, 0.5, 0.75 and 1.0,
                    // and an empty file never reaches this division.
                    listener.onProgress((float) processedRows / numberOfRows);
                }
            } finally {
                // Closed even when parsing or conversion throws.
                input.close();
            }
        }

        return new ImportResult(record, words);
    }


    /**
     * The load runs on each subscription, not when this method is called.
     */
    public Single<ImportResult> importCsv(Uri inputUri, ProgressListener listener) {
        return Single.fromCallable(() -> loadCsv(inputUri, listener));
    }
}
