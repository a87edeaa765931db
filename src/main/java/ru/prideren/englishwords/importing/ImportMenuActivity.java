/*
 * Opens the system document picker and imports the chosen text file into the category whose id
 * came with the start intent. The import chain parses the CSV, stores the words the repository
 * does not yet have, then assigns the words to the category, all on the io scheduler, with results
 * delivered on the main thread. On success the screen returns RESULT_OK and closes; on failure it
 * reports the error, enables the button again and shows an alert. The subscription is held in
 * disposables, which onDestroy disposes.
 */
package ru.prideren.englishwords.importing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import app.importer.ImportedWord;
import app.importer.WordCsvImporter;
import app.ui.words.DialogUtils;
import app.util.ProgressListener;
import errors.ErrorHandler;
import res.Ids;
import res.Layouts;
import res.Strings;
import ru.prideren.data.entities.db.Word;
import ru.prideren.data.repository.WordRepository;
import ru.prideren.englishwords.EnglishWordsApp;

/**
 * Imports words into a category from a CSV document the user picks (';'-separated, as
 * WordCsvImporter reads it). Words already stored are linked to the category, the others are
 * added to it. The result is RESULT_OK once the words are in.
 */
public class ImportMenuActivity extends AppCompatActivity {
    private static final String KEY_CATEGORY_ID = "category_id";
    /**
     * The request code that onActivityResult checks the picker's result against.
     */
    private static final int REQUEST_OPEN_CSV = 1;

    @Inject
    WordCsvImporter importer;
    @Inject
    WordRepository repository;
    @Inject
    ErrorHandler errorHandler;

    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The importer and repository calls take a ProgressListener; this one drops every update,
     * since the screen shows no progress.
     */
    private final ProgressListener noProgress = progress -> { };

    public static Intent createIntent(Context context, String categoryId) {
        return new Intent(context, ImportMenuActivity.class).putExtra(KEY_CATEGORY_ID, categoryId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EnglishWordsApp.getInstance().getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activity_import_menu);
        findViewById(Ids.import_csv).setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("text/*"),
                REQUEST_OPEN_CSV));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or a result without data, leaves the screen unchanged.
        if (requestCode == REQUEST_OPEN_CSV && resultCode == Activity.RESULT_OK && data != null) {
            importCsv(data.getData());
        }
    }

    private void importCsv(Uri uri) {
        String categoryId = getIntent().getStringExtra(KEY_CATEGORY_ID);
        // Disabled while an import runs, so a second pick cannot start another one; onError
        // enables it again.
        findViewById(Ids.import_csv).setEnabled(false);
        disposables.add(importer.importCsv(uri, noProgress)
                .flatMap(result -> repository.copyUniqueWordsAsync(result.getWords(), noProgress))
                .flatMapCompletable(pair -> repository.assignWordsToCategory(wordsOf(pair.first), pair.second,
                        categoryId, noProgress))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onImported, this::onError));
    }

    private static List<Word> wordsOf(List<ImportedWord> importedWords) {
        List<Word> words = new ArrayList<>(importedWords.size());
        for (ImportedWord importedWord : importedWords) words.add(importedWord.word);
        return words;
    }

    private void onImported() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void onError(Throwable e) {
        errorHandler.report(e);
        findViewById(Ids.import_csv).setEnabled(true);
        // The alert's text is the exception's localized message.
        DialogUtils.showAlert(getString(Strings.error), e.getLocalizedMessage(), getString(android.R.string.ok), null, this);
    }

    @Override
    protected void onDestroy() {
        // Disposing cancels an import still running when the screen closes, so onImported and
        // onError are not called afterwards.
        disposables.dispose();
        super.onDestroy();
    }
}
