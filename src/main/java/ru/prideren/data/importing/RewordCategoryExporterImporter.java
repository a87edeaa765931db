/*
 * Exports one category when subscribed. It blocks on the repository for the category and its words
 * in default order, turns them into nested maps through WordMapper and reports progress after each
 * word. It then writes the maps as UTF-8 JSON into a single-entry zip named after the category
 * key. The result is a file Uri for that zip.
 */
package ru.prideren.data.importing;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;

import io.reactivex.Single;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.inject.Inject;

import app.importer.WordMapper;
import app.model.Category;
import app.util.ProgressListener;
import ru.prideren.data.entities.db.Word;
import ru.prideren.data.repository.WordRepository;
import sorting.SearchOptions;

/**
 * Writes a category to a zip file in the cache's exports folder (shared through the app's
 * FileProvider): one JSON entry with the category's names per language and its words, each with
 * its translations per language.
 */
public class RewordCategoryExporterImporter {
    private final Context context;
    private final WordRepository wordRepository;

    @Inject
    public RewordCategoryExporterImporter(Context context, WordRepository wordRepository) {
        this.context = context;
        this.wordRepository = wordRepository;
    }

    /** Emits a file: Uri of the zip. */
    public Single<Uri> exportCategory(String categoryKey, ProgressListener listener) {
        // fromCallable defers all work until subscription and runs it on the subscribing thread;
        // any exception, such as an I/O failure, becomes the Single's error.
        return Single.fromCallable(() -> export(categoryKey, listener));
    }

    private Uri export(String categoryKey, ProgressListener listener) throws Exception {
        // blockingGet waits for the repository's result on the current thread before the words are
        // fetched.
        Category category = wordRepository.observeCategory(categoryKey, false).blockingGet();
        List<Word> words = wordRepository.observeWordList(categoryKey, SearchOptions.DEFAULT).blockingGet();

        // LinkedHashMap keeps insertion order, so the JSON lists names before words and puts word
        // first within each entry.
        Map<String, Object> content = new LinkedHashMap<>();
        Map<String, Object> names = new LinkedHashMap<>();
        WordMapper.putRecordToMap(category, names);
        content.put("names", names);
        List<Map<String, Object>> entries = new ArrayList<>();
        for (Word word : words) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("word", word.getWord());
            WordMapper.putWordToMap(word, entry);
            entries.add(entry);
            // Reports the fraction of words done: the 3rd of 4 words reports 0.75 and the last
            // reports 1.0. With no words the loop never runs, so there is no division by zero.
            listener.onProgress((float) entries.size() / words.size());
        }
        content.put("words", entries);

        File dir = new File(context.getCacheDir(), "exports");
        dir.mkdirs();
        // Exporting the same key again truncates and overwrites the earlier zip.
        File file = new File(dir, categoryKey + ".zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry(categoryKey + ".json"));
            // The writer is flushed but not closed, because closing it would close the zip stream
            // before closeEntry. Without the flush, buffered JSON could miss the entry.
            Writer writer = new OutputStreamWriter(zip, StandardCharsets.UTF_8);
            new Gson().toJson(content, writer);
            writer.flush();
            zip.closeEntry();
        }
        // The zip stream closed by the try block has written the central directory, so the file is
        // complete when its Uri is returned.
        return Uri.fromFile(file);
    }
}
