/*
 * Shows a category's current name in a text field and, on save, sends the trimmed name to
 * WordRepository.renameCategory on the io thread. Success returns RESULT_OK and closes the screen.
 * A failure is reported and shown in an alert, and the screen stays open. Everything the rename
 * needs travels in the intent extras that createIntent builds.
 */
package ru.prideren.englishwords.addcategory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

import app.category.format.Language;
import app.model.Category;
import app.ui.words.DialogUtils;
import errors.ErrorHandler;
import res.Ids;
import res.Layouts;
import res.Strings;
import ru.prideren.data.repository.WordRepository;
import ru.prideren.englishwords.EnglishWordsApp;

/**
 * Renames a category: its name in the given language, which is the app's language. The result is
 * RESULT_OK once the name is saved.
 */
public class EditCategoryActivity extends AppCompatActivity {
    private static final String KEY_CATEGORY_ID = "category_id";
    private static final String KEY_NAME = "name";
    private static final String KEY_ICON = "icon";

    @Inject
    WordRepository repository;
    @Inject
    ErrorHandler errorHandler;

    private final CompositeDisposable disposables = new CompositeDisposable();
    private EditText nameField;

    public static Intent createIntent(Context context, Category category, Language language) {
        // The category's getName() value goes under the id key. Its name in the given language
        // fills the field, and the icon path is passed unchanged to renameCategory.
        return new Intent(context, EditCategoryActivity.class)
                .putExtra(KEY_CATEGORY_ID, category.getName())
                .putExtra(KEY_NAME, language.getWord(category))
                .putExtra(KEY_ICON, category.getPath());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EnglishWordsApp.getInstance().getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activity_edit_category);
        nameField = findViewById(Ids.edit_category_name);
        nameField.setText(getIntent().getStringExtra(KEY_NAME));
        findViewById(Ids.edit_category_save).setOnClickListener(v -> save());
    }

    private void save() {
        String name = nameField.getText().toString().trim();
        // A blank or whitespace-only name is ignored without a message.
        if (TextUtils.isEmpty(name)) return;
        disposables.add(repository.renameCategory(getIntent().getStringExtra(KEY_CATEGORY_ID), name,
                        getIntent().getStringExtra(KEY_ICON))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSaved, this::onError));
    }

    private void onSaved() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void onError(Throwable e) {
        // The error is reported first, then shown; the screen stays open so the user can try
        // again.
        errorHandler.report(e);
        DialogUtils.showAlert(getString(Strings.error), e.getLocalizedMessage(), getString(android.R.string.ok), null, this);
    }

    @Override
    protected void onDestroy() {
        // Disposing drops a pending rename's callback, so onSaved and onError never run after the
        // screen is destroyed.
        disposables.dispose();
        super.onDestroy();
    }
}
