/*
 * Works in one of two modes, chosen by whether the intent carries a word id. In edit mode it loads
 * the word from WordRepository, fills both fields, and on save updates that same Word object
 * through the database's word DAO. In add mode it builds a new Word and passes it, with the
 * category id, to addWordToCategoryAsync. Either save runs on the io thread and ends with
 * RESULT_OK; any error is reported and shown in an alert.
 */
package ru.prideren.englishwords.addword;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

import app.category.format.AppDatabase;
import app.category.format.Language;
import app.ui.words.DialogUtils;
import errors.ErrorHandler;
import res.Ids;
import res.Layouts;
import res.Strings;
import ru.prideren.data.entities.db.Word;
import ru.prideren.data.preferences.AppPreferences;
import ru.prideren.data.repository.WordRepository;
import ru.prideren.englishwords.EnglishWordsApp;

/**
 * Adds a word (its text and its translation in the app's language) to a category, or edits a
 * stored word. The result is RESULT_OK once the word is saved.
 */
public class EditWordActivity extends AppCompatActivity {
    private static final String KEY_CATEGORY_ID = "category_id";
    private static final String KEY_CATEGORY_NAME = "category_name";
    private static final String KEY_START_LEARNING = "start_learning";
    private static final String KEY_WORD_ID = "word_id";

    @Inject
    WordRepository repository;
    @Inject
    AppDatabase database;
    @Inject
    AppPreferences preferences;
    @Inject
    ErrorHandler errorHandler;

    private final CompositeDisposable disposables = new CompositeDisposable();
    private EditText wordField;
    private EditText translationField;
    /**
     * Holds the loaded word in edit mode; it is null until the load emits, and in add mode it is
     * never set.
     */
    private Word word;

    /**
     * startLearning (the category is selected for learning) puts the new word straight into
     * learning. The word (callers pass none) and the last flag are not read by this screen.
     */
    public static Intent createAddIntent(Context context, String word, String categoryId, String categoryName,
                                         boolean startLearning, boolean flag) {
        return new Intent(context, EditWordActivity.class)
                .putExtra(KEY_CATEGORY_ID, categoryId)
                .putExtra(KEY_CATEGORY_NAME, categoryName)
                .putExtra(KEY_START_LEARNING, startLearning);
    }

    public static Intent createEditIntent(Context context, Word word) {
        // Only the id is passed; onCreate reads the word back from the repository.
        return new Intent(context, EditWordActivity.class).putExtra(KEY_WORD_ID, word.getId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EnglishWordsApp.getInstance().getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activity_edit_word);
        wordField = findViewById(Ids.edit_word_text);
        translationField = findViewById(Ids.edit_word_translation);
        findViewById(Ids.edit_word_save).setOnClickListener(v -> save());

        // The mode is chosen by whether the id extra is present, not by its value; save() repeats
        // this test.
        if (getIntent().hasExtra(KEY_WORD_ID)) {
            // The default 0 is never used, because the extra is known to be present here.
            disposables.add(repository.observeWordById(getIntent().getLongExtra(KEY_WORD_ID, 0))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::showWord, this::onError));
        } else {
            // Add mode titles the screen with the category name; edit mode keeps the default
            // title.
            setTitle(getIntent().getStringExtra(KEY_CATEGORY_NAME));
        }
    }

    /**
     * Each emission replaces the held word and refills both fields from it.
     */
    private void showWord(Word word) {
        this.word = word;
        wordField.setText(word.getWord());
        // The translation shown is the one for the app's current language.
        translationField.setText(preferences.getLanguage().getWordText(word));
    }

    private void save() {
        String text = wordField.getText().toString().trim();
        String translation = translationField.getText().toString().trim();
        // If either field is blank after trimming, the screen stays open and shows no message.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(translation)) return;
        // Read at save time, so the translation goes into the slot of whatever language is set
        // now.
        Language language = preferences.getLanguage();
        if (getIntent().hasExtra(KEY_WORD_ID)) {
            // A tap before the word has loaded is ignored.
            if (word == null) return;
            word.setWord(text);
            language.setWordText(word, translation);
            // The loaded object is changed in place and passed to update. Every field except the
            // word and this language's text is sent as it was loaded.
            disposables.add(Completable.fromAction(() -> database.getWordDao().update(word))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onSaved, this::onError));
        } else {
            Word newWord = new Word();
            newWord.setWord(text);
            language.setWordText(newWord, translation);
            // startLearning defaults to false when the extra is absent. The word the call emits is
            // ignored.
            disposables.add(repository.addWordToCategoryAsync(newWord, getIntent().getStringExtra(KEY_CATEGORY_ID),
                            getIntent().getBooleanExtra(KEY_START_LEARNING, false))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(w -> onSaved(), this::onError));
        }
    }

    private void onSaved() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void onError(Throwable e) {
        // The error is reported, then shown; the screen stays open with its input.
        errorHandler.report(e);
        DialogUtils.showAlert(getString(Strings.error), e.getLocalizedMessage(), getString(android.R.string.ok), null, this);
    }

    @Override
    protected void onDestroy() {
        // Disposing ends the load subscription and drops any pending save callbacks.
        disposables.dispose();
        super.onDestroy();
    }
}
