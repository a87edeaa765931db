/*
 * Lets the user tick categories and pick which side of a word comes first, then starts
 * BrowseFlashcardsService with the ticked names and the spinner position. The categories are
 * loaded once, off the main thread, in onCreate. The adapter reports ticks back through
 * onSelectionChanged, which keeps the start button enabled only while something is ticked.
 */
package ru.prideren.englishwords.browseflashcardssetup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.category.format.CategoryFilter;
import app.category.format.Language;
import app.model.Category;

import errors.ErrorHandler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import ru.prideren.data.preferences.AppPreferences;
import ru.prideren.data.repository.WordRepository;
import ru.prideren.englishwords.EnglishWordsApp;
import ru.prideren.englishwords.browseflashcards.BrowseFlashcardsService;

import res.Ids;
import res.Layouts;

/**
 * Browse-flashcards setup: choose the categories and which side of a word comes first, then start
 * BrowseFlashcardsService.
 */
public class BrowseFlashcardsSetupActivity extends AppCompatActivity implements CategorySelectAdapter.OnSelectionChangedListener {

    @Inject
    WordRepository repository;
    @Inject
    AppPreferences preferences;
    @Inject
    ErrorHandler errorHandler;

    private CategorySelectAdapter adapter;
    private Spinner firstWordView;
    private Button startButton;
    private Disposable loading;

    public static Intent createIntent(Context context) {
        return new Intent(context, BrowseFlashcardsSetupActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EnglishWordsApp.getInstance().getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activity_browse_flashcards_setup);

        Language language = preferences.getLanguage();
        adapter = new CategorySelectAdapter(language, this);
        RecyclerView list = findViewById(Ids.browse_flashcards_categories);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);

        firstWordView = findViewById(Ids.browse_flashcards_first_word);
        // The spinner's positions follow the language's first-word options array, the same
        // positions the service's FIRST_WORD constants use, so the selected position is passed on
        // unchanged.
        firstWordView.setAdapter(ArrayAdapter.createFromResource(this, language.getFirstWordOptionsRes(),
                android.R.layout.simple_spinner_dropdown_item));

        startButton = findViewById(Ids.browse_flashcards_start);
        // Disabled until the adapter reports a selection, so a start intent is never sent with no
        // categories chosen.
        startButton.setEnabled(false);
        startButton.setOnClickListener(v -> startService(BrowseFlashcardsService.getStartIntent(this,
                new ArrayList<>(adapter.getSelectedNames()), firstWordView.getSelectedItemPosition())));

        // Asks for custom and built-in categories alike, without limiting them to selected, hidden
        // or premium ones, and leaves out categories with no words.
        loading = repository.observeCategories(CategoryFilter.builder().onlySelected(false).onlyHidden(false)
                        .onlyPremium(false).withCustom(true).withBuiltIn(true).withEmpty(false).ids(null)
                        .query(null).excludedIds(null))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCategoriesLoaded, errorHandler::report);
    }

    private void onCategoriesLoaded(List<Category> categories) {
        int wordCount = 0;
        // The total is the sum of the categories' counts; for example, categories of 10 and 25
        // words pass 35.
        for (Category category : categories) wordCount += category.getCount();
        adapter.setData(categories, Collections.emptyList(), wordCount);
    }

    @Override
    public void onSelectionChanged(boolean anySelected) {
        startButton.setEnabled(anySelected);
    }

    @Override
    protected void onDestroy() {
        // loading is always set in onCreate, so it is non-null here; disposing it stops results
        // from reaching the adapter after the screen is gone.
        loading.dispose();
        super.onDestroy();
    }
}
