/*
 * Shows every category from the repository in a list where a tap opens the category and a checkbox
 * change saves the selection, offers adding a custom category, and swaps the main content for a
 * menu fragment. Dependencies are injected before super.onCreate. Categories are reloaded on each
 * onStart through an Rx query that runs on the io scheduler and delivers results on the main
 * thread. Every subscription goes into one CompositeDisposable that is disposed in onDestroy. The
 * menu counts as open exactly while a fragment with MENU_TAG exists, and showMenu and
 * onBackPressed toggle the container and content visibility together with it.
 */
package ru.prideren.englishwords.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import javax.inject.Inject;

import app.backup2.BackupView;
import app.backup2.MenuFragment;
import app.category.format.CategoryFilter;
import app.category.ui.CategoryAdapter;
import app.model.Category;
import app.ui.words.WordHelper;
import errors.ErrorHandler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import res.Ids;
import res.Layouts;
import res.Strings;
import ru.prideren.data.Exceptions;
import ru.prideren.data.preferences.AppPreferences;
import ru.prideren.data.repository.WordRepository;
import ru.prideren.englishwords.EnglishWordsApp;
import ru.prideren.englishwords.browseflashcardssetup.BrowseFlashcardsSetupActivity;
import ru.prideren.englishwords.category.CategoryActivity;
import ru.prideren.englishwords.learning.LearningActivity;

/**
 * The launcher: the categories list (a tap opens the category, the checkboxes choose the categories
 * to learn), the menu, and the ways into learning and into browsing flashcards.
 */
public class MainActivity extends MainActivityBase implements CategoryAdapter.CategoryListener,
        BackupView.MenuParentListener {
    /**
     * showMenu, onBackPressed and onPremiumClosed all find the menu fragment by this tag, so it
     * must match the one used in the replace call.
     */
    private static final String MENU_TAG = "menu";

    /**
     * These three fields are filled by the inject call at the start of onCreate and are null
     * before it.
     */
    @Inject
    WordRepository repository;
    @Inject
    AppPreferences preferences;
    @Inject
    ErrorHandler errorHandler;

    /**
     * Collects each repository subscription made here; it is disposed once in onDestroy, after
     * which no callback updates the list or shows a toast.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private CategoryAdapter adapter;
    private boolean menuScreenShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EnglishWordsApp.getInstance().getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activity_main);

        // The activity passes itself, since it implements CategoryAdapter.CategoryListener, and so
        // it receives the category taps, checkbox changes and add clicks below.
        adapter = new CategoryAdapter(this, preferences.getLanguage(), true, false, true);
        RecyclerView list = findViewById(Ids.main_categories);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);

        findViewById(Ids.main_learn).setOnClickListener(v -> startActivity(LearningActivity.createIntent(this)));
        findViewById(Ids.main_browse_flashcards).setOnClickListener(v -> startActivity(BrowseFlashcardsSetupActivity.createIntent(this)));
        findViewById(Ids.main_menu).setOnClickListener(v -> showMenu());
        // The null check limits this to the first creation, so a recreated activity whose intent
        // still carries the extra does not reopen a menu the user has already closed.
        if (savedInstanceState == null && getIntent().getBooleanExtra(KEY_OPEN_MENU, false)) {
            showMenu();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloading on each start shows changes made in the category, learning or flashcard
        // screens on return; each call adds one more subscription to disposables.
        loadCategories();
    }

    private void loadCategories() {
        // The filter restricts nothing: custom, built-in and empty categories are all included,
        // with no id, query or exclusion limits and no selected, hidden or premium-only
        // restriction.
        disposables.add(repository.observeCategories(CategoryFilter.builder().onlySelected(false).onlyHidden(false)
                        .onlyPremium(false).withCustom(true).withBuiltIn(true).withEmpty(true).ids(null)
                        .query(null).excludedIds(null))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCategoriesLoaded, errorHandler::report));
    }

    private void onCategoriesLoaded(List<Category> categories) {
        // Passes the loaded list together with the items WordHelper.emptyItems derives from it.
        adapter.setData(categories, WordHelper.emptyItems(this, categories));
    }

    private void showMenu() {
        // The menu fragment is added only when none exists yet, so repeated taps never stack a
        // second copy.
        if (getSupportFragmentManager().findFragmentByTag(MENU_TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(Ids.main_menu_container, new MenuFragment(), MENU_TAG)
                    .commit();
        }
        // The menu container and the main content are always switched as a pair; onBackPressed
        // reverses both.
        findViewById(Ids.main_menu_container).setVisibility(View.VISIBLE);
        findViewById(Ids.main_content).setVisibility(View.GONE);
    }

    public void setMenuScreenShown(boolean shown) {
        menuScreenShown = shown;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open menu and restores the content, and only leaves the screen when
        // no menu fragment exists.
        Fragment menu = getSupportFragmentManager().findFragmentByTag(MENU_TAG);
        if (menu != null) {
            getSupportFragmentManager().beginTransaction().remove(menu).commit();
            findViewById(Ids.main_menu_container).setVisibility(View.GONE);
            findViewById(Ids.main_content).setVisibility(View.VISIBLE);
            menuScreenShown = false;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPremiumClosed() {
        Fragment menu = getSupportFragmentManager().findFragmentByTag(MENU_TAG);
        // Forwarded only when the menu fragment implements MenuHostCallbacks; otherwise the call
        // is ignored.
        if (menu instanceof MenuHostCallbacks) {
            ((MenuHostCallbacks) menu).refreshPurchaseIfResumed();
        }
    }

    @Override
    public void onAddClicked() {
        // OK passes the trimmed text, so "  Food " becomes "Food"; cancel does nothing.
        EditText name = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(Strings.categories_add)
                .setView(name)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> addCategory(name.getText().toString().trim()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void addCategory(String name) {
        // A name that is empty after trimming, for example "   ", is dropped without any message.
        if (TextUtils.isEmpty(name)) return;
        // On success the list is reloaded. A name that already exists shows a short toast, and any
        // other error goes to the error handler.
        disposables.add(repository.createCustomCategoryAsync(name, "custom")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(category -> loadCategories(), e -> {
                    if (e instanceof Exceptions.CategoryExistsException) {
                        Toast.makeText(this, Strings.categories_name_taken, Toast.LENGTH_SHORT).show();
                    } else {
                        errorHandler.report(e);
                    }
                }));
    }

    @Override
    public void onWordClicked(Category category) {
        startActivity(CategoryActivity.createIntent(this, category));
    }

    @Override
    public void onWordCheckedChanged(Category category, boolean hasSelected) {
        // Sends the adapter's whole current selection, not only the category that changed. The
        // result is not observed on the main thread, because completion does nothing.
        disposables.add(repository.updateSelectedCategoriesAsync(adapter.getSelectedKeys())
                .subscribeOn(Schedulers.io())
                .subscribe(() -> { }, errorHandler::report));
    }

    @Override
    public void onGroupClicked(CategoryAdapter.CategoryGroup group) {
    }

    @Override
    protected void onDestroy() {
        // Disposing first stops pending repository callbacks before the activity is torn down.
        disposables.dispose();
        super.onDestroy();
    }
}
