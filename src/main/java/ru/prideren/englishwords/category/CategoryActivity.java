/*
 * Activity for one category's word list. It reads the category id, the custom flag and an optional
 * word id to jump to from the intent, passes them to the presenter, and then responds to presenter
 * callbacks by updating WordsAdapter, the collapsing header and the add button. Menu and header
 * actions go through confirmation dialogs to presenter calls. Word and category editors are
 * started for a result. Every change is folded by setActivityResult into one result code, plus an
 * optional category id, for the caller. showCategory must arrive before the copy and menu paths
 * run, because they read targetCategories.
 */
package ru.prideren.englishwords.category;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.category.format.Language;
import app.category.format.QueueState;
import app.model.Category;

import app.ui.words.ScreenStateHelper;
import app.ui.words.DialogUtils;
import app.ui.words.DimenUtil;
import ui.DividerDecoration;
import ui.ScrollListenerAdapter;
import ui.SortDialogs;
import app.ui.words.WordSpeaker;

import analytics.Analytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import cards.WordLevels;

import menu.WordMenu;

import ru.prideren.data.entities.db.Word;
import ru.prideren.data.preferences.AppPreferences;
import ru.prideren.englishwords.addcategory.EditCategoryActivity;
import ru.prideren.englishwords.addword.EditWordActivity;
import ru.prideren.englishwords.importing.ImportMenuActivity;
import ru.prideren.englishwords.mvp.BaseMvpActivity;
import ru.prideren.englishwords.onboarding.collapsing.CollapsingAppBarLayout;
import ru.prideren.englishwords.report.ReportWordMistakeActivity;
import ru.prideren.englishwords.settings.SortSettingsDialog;
import ru.prideren.englishwords.widget.ActionFAB;
import ru.prideren.englishwords.widget.CollapsingHeaderView;
import ru.prideren.englishwords.widget.CoordinatorLayoutWithFastScroller;
import ru.prideren.englishwords.widget.EpicToast;
import ru.prideren.englishwords.widget.SnackbarUtils;
import ru.prideren.englishwords.widget.WordSpacingDecoration;

import sorting.SearchOptions;

import res.Colors;
import res.Drawables;
import res.Ids;
import res.Layouts;
import res.Strings;
import res.Styles;

/**
 * Экран просмотра категории слов
 * Состоит из двух частей:
 * 1) header с кнопкой назад и кнопками действия над выбранными элементами
 * 2) список слов
 */
public class CategoryActivity extends BaseMvpActivity<CategoryView, CategoryPresenter>
        implements CategoryView,
        WordsAdapter.WordActionListener, SortSettingsDialog.SortSettingsListener {

    /**
     * KEY_CATEGORY_ID is also the extra under which setActivityResult stores the changed category
     * in the result intent.
     */
    private static final String KEY_CATEGORY_ID = "category_id";
    private static final String KEY_IS_CUSTOM_CATEGORY = "category_is_custom";
    private static final String KEY_JUMP_TO_WORD_ID = "jump_to_word_id";

    /**
     * Lets onSortSelected tell this screen's sort dialog apart from other SortSettingsDialog
     * callbacks.
     */
    private static final String SORT_DIALOG_TAG = "word_order";

    /** Код запроса добавления слова */
    private static final int REQUEST_EDIT_WORD_ADD = 1;
    /** Код запроса редактирования слова */
    private static final int REQUEST_EDIT_WORD_EDIT = 2;
    /** Код запроса, что произошли изменения в категории, но не слова отдельно (например, импорт) */
    private static final int REQUEST_CATEGORY_OTHER_MODIFICATIONS = 3;
    /** Код запроса редактирования категории */
    private static final int REQUEST_EDIT_CATEGORY = 4;

    /**
     * Header action ids passed to header.addAction and later shown or hidden with
     * setActionVisible.
     */
    private static final String CATEGORY_HEADER_COPY_MENU_ID = "copy";
    private static final String CATEGORY_HEADER_DELETE_MENU_ID = "delete";

    @Inject
    WordSpeaker wordSpeaker;
    @Inject
    Analytics tracker;
    @Inject
    AppPreferences preferences;

    /**
     * Holds the loading state and builds the header scroll callbacks.
     */
    private final ScreenStateHelper scrollStateHelper = new ScreenStateHelper(this);

    private CollapsingAppBarLayout appBar;
    private CollapsingHeaderView header;
    private RecyclerView wordsList;
    private ActionFAB addWordButton;
    private EpicToast toast;
    private CoordinatorLayoutWithFastScroller scrollCoordinator;

    /**
     * Stays null until setHeaderScrollEnabled runs, and onHeaderScrolled calls it directly, so
     * that call has to come first.
     */
    private ScreenStateHelper.HeaderScrollListener headerScrollCallback;

    private WordsAdapter wordsAdapter;

    private String categoryId;
    private boolean categoryIsCustom;

    /**
     * Stays -1 until onSortOptionsReady fills sortOptions and returns the index of the current
     * sort.
     */
    private int sortIndex = -1;
    private final List<SortDialogs.SortOptionItem<SearchOptions>> sortOptions = new ArrayList<>();

    /**
     * Remembers the last state sent to addWordButton, so setFabShown can skip calls that would not
     * change it.
     */
    private boolean fabShown = true;

    /**
     * resultIntent is created on first use. resultCode mirrors the last value given to setResult,
     * and 0 means none yet.
     */
    private Intent resultIntent = null;
    private int resultCode = 0;

    private Category category;
    private List<Category> targetCategories;

    /**
     * A value of 0 means there is no pending jump. scrollToWord resets it after the jump.
     */
    private long jumpToWordId;

    /**
     * The custom flag is taken from category.isEnabled().
     */
    public static Intent createIntent(Context context, Category category) {
        return new Intent(context, CategoryActivity.class)
                .putExtra(KEY_CATEGORY_ID, category.getName())
                .putExtra(KEY_IS_CUSTOM_CATEGORY, category.isEnabled());
    }

    public static Intent createJumpIntent(Context context, Category category, long jumpToWordId) {
        return new Intent(context, CategoryActivity.class)
                .putExtra(KEY_CATEGORY_ID, category.getName())
                .putExtra(KEY_IS_CUSTOM_CATEGORY, category.isEnabled())
                .putExtra(KEY_JUMP_TO_WORD_ID, jumpToWordId);
    }

    @Override
    protected boolean isEdgeToEdge() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fields are injected before super.onCreate, so preferences, tracker and wordSpeaker are
        // already set for everything that follows.
        getAppComponent().inject(this);

        super.onCreate(savedInstanceState);
        setContentView(Layouts.activity_category);

        categoryId = getIntent().getStringExtra(KEY_CATEGORY_ID);
        categoryIsCustom = getIntent().getBooleanExtra(KEY_IS_CUSTOM_CATEGORY, false);
        jumpToWordId = getIntent().getLongExtra(KEY_JUMP_TO_WORD_ID, 0);
        // The presenter learns which category to load before any view is wired up. Loading itself
        // starts from onStart.
        getPresenter().setCategory(categoryId, categoryIsCustom);

        appBar = findViewById(Ids.category_app_bar);
        header = findViewById(Ids.category_header);
        wordsList = findViewById(Ids.category_words);
        addWordButton = findViewById(Ids.category_add_word);
        toast = findViewById(Ids.category_toast);
        scrollCoordinator = findViewById(Ids.coordinator_with_fast_scroller);

        // отступы под системные панели
        setOnInsetsListener(this::applyInsets);

        // The language is read once here and captured by the copy action's lambda.
        Language nameProvider = preferences.getLanguage();

        header.addAction(CATEGORY_HEADER_COPY_MENU_ID, Drawables.ic_copy, view -> showCopyDialog(nameProvider, view));
        header.addAction(CATEGORY_HEADER_DELETE_MENU_ID, Drawables.ic_delete, this::confirmRemoveWords);
        header.setBackButtonClickListener(this::onBackClicked);

        wordsAdapter = new WordsAdapter(this, preferences, this);
        wordsList.setAdapter(wordsAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        wordsList.setLayoutManager(layoutManager);
        scrollCoordinator.attachRecyclerView(wordsList);

        // реакция на перетаскивание ручки скроллбара
        scrollCoordinator.setListener(new CoordinatorLayoutWithFastScroller.FastScrollerListener() {
            @Override
            public void onDragStart() {
                // Dragging the scrollbar handle collapses the header and hides the add button.
                // When the drag ends, the button comes back unless selection mode is on.
                appBar.setExpanded(false, true);
                setFabShown(false);
            }

            @Override
            public void onDragEnd() {
                setFabShown(!wordsAdapter.isSelectionMode());
            }
        });

        wordsList.addItemDecoration(new WordSpacingDecoration(this));
        wordsList.addItemDecoration(new DividerDecoration());
        // Scroll direction decides whether the add button shows, through updateFabVisibility.
        wordsList.addOnScrollListener(new ScrollListenerAdapter(this::updateFabVisibility));

        appBar.setShadowView(findViewById(Ids.category_shadow_view));

        tracker.logCategoryOpened(categoryIsCustom);
    }

    @Override
    public void onPause() {
        wordSpeaker.stop();
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Words reload on every onStart, so edits made in child screens show on return.
        getPresenter().reloadWords();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    public void showCategory(Category category, List<Category> categories) {
        this.category = category;
        this.targetCategories = categories;

        String name = preferences.getLanguage().getWord(category);
        header.setTitle(name);
        // Posted so that the header applies its expand state after laying out with the new title.
        header.post(this::applyHeaderExpandState);
        // The add button gets its listener only here, so taps before showCategory do nothing.
        addWordButton.setOnClickListener(view -> openAddWord(name, category, view));
    }

    @Override
    public void showWords(List<Word> words, SearchOptions orders) {
        // The third argument is Category.isSupported(categoryId), computed from the id given in
        // the intent.
        wordsAdapter.setWords(words, orders, Category.isSupported(categoryId), categoryIsCustom);
        // если небыло слов, то можно не обрабатывать
        if (words.isEmpty() || jumpToWordId == 0) return;
        // Scrolls to the target word's row right away, then highlights it in a posted call, after
        // the list has laid out at that position.
        final int position = wordsAdapter.findPositionById(jumpToWordId);
        wordsList.scrollToPosition(position);
        wordsList.post(() -> scrollToWord(position));
    }

    private void scrollToWord(int position) {
        appBar.setExpanded(false, false);
        wordsAdapter.highlight(position);
        // Cleared so that the reload on a later onStart does not jump again.
        jumpToWordId = 0;
    }

    @Override
    public void showWordMenu(Word word, int adapterPosition) {
        // The menu is only offered after showCategory, because the copy action needs
        // targetCategories.
        if (!hasCategory()) return;

        WordMenu.Builder builder = new WordMenu.Builder(this, getSupportFragmentManager());

        // Words out of the NEW state get a reset action. NEW words get learn and mark-known
        // instead.
        if (WordLevels.getState(word) != QueueState.NEW) {
            builder.onReset(() -> removeWordFromMyWords(word, adapterPosition));
        } else {
            builder.onLearn(() -> learnWordFromMenu(word, adapterPosition));
            builder.onMarkKnown(() -> addWordToMyWords(word, adapterPosition));
        }

        builder.onCopy(targetCategories, preferences.getLanguage(), cid -> copyWordToCategory(word, cid));

        // Only non-custom categories offer the report-mistake action.
        if (!categoryIsCustom) builder.onReport(() -> reportWordMistake(word));

        builder.onEdit(() -> CategoryActivity.this.editWord(word))
                .onRemove(() -> confirmRemoveWord(word, adapterPosition))
                .show(preferences.getLanguage());
    }

    @Override
    public void showError(Throwable error) {
        DialogUtils.showAlert(getString(Strings.error), error.getLocalizedMessage(),
                getString(android.R.string.ok), null, this);
    }

    @Override
    public void showLoadError(Throwable error) {
        DialogUtils.showAlert(getString(Strings.error), error.getLocalizedMessage(),
                getString(android.R.string.ok), (d, k) -> finish(), this);
    }

    @Override
    public void showProgress(boolean show) {
        scrollStateHelper.setLoading(show);
    }

    @Override
    public void setExportProgress(float progress) {
        // The exporter reports from its worker thread.
        toast.post(() -> toast.show(Math.round(progress * 100) + "%"));
    }

    @Override
    public void onNonFatalError(Throwable error) {}

    @Override
    public void showSortDialog() {
        SortDialogs.show(this, Strings.category_word_order, sortOptions, sortIndex, SORT_DIALOG_TAG);
    }

    @Override
    public void setHeaderScrollEnabled(boolean enabled) {
        // Each call replaces the callback, so the latest enabled flag applies to later header
        // scrolls.
        headerScrollCallback = scrollStateHelper.createCallback(enabled);
    }

    @Override
    public void speakWord(Word word) {
        wordSpeaker.speak(word.getWord(), word.getId(), true, true, this);
    }

    @Override
    public void onSortOptionsReady(SearchOptions[] values, String[] names, SearchOptions currentSort) {
        // sortOptions is rebuilt from names and values, and the returned index marks currentSort
        // in the dialog.
        sortIndex = SortDialogs.fillOptions(sortOptions, currentSort, names, values);
    }

    @Override
    public void setSelectionMode(boolean selectionMode) {
        // Copying needs at least one target category, so the action is hidden when targetCategories
        // is empty.
        header.setActionVisible(CATEGORY_HEADER_COPY_MENU_ID, selectionMode && !targetCategories.isEmpty());
        // The delete action follows selection mode alone.
        header.setActionVisible(CATEGORY_HEADER_DELETE_MENU_ID, selectionMode);

        // The add button is hidden for as long as selection mode lasts.
        setFabShown(!selectionMode);

        if (getSupportActionBar() == null) return;

        // In selection mode the up indicator becomes a close icon tinted with the primary text
        // colour. Passing null restores the default.
        if (selectionMode) {
            Drawable closeIcon = ContextCompat.getDrawable(this, Drawables.ic_close);
            DrawableCompat.setTint(closeIcon, ContextCompat.getColor(this, Colors.textPrimary));
            getSupportActionBar().setHomeAsUpIndicator(closeIcon);
        } else {
            getSupportActionBar().setHomeAsUpIndicator(null);
        }
    }

    @Override
    public void onCategoryDeleted() {
        // A deleted category sets result code 3, which records no single category id, and then the
        // screen closes.
        setActivityResult(REQUEST_CATEGORY_OTHER_MODIFICATIONS, null);
        SnackbarUtils.show(Strings.custom_category_delete_finished, this);
        finish();
    }

    @Override
    public void onCategoryCleared() {
        SnackbarUtils.show(Strings.custom_category_clear_finished, this);
        // Clearing changes only this category, so its id goes into the result.
        setActivityResult(REQUEST_EDIT_WORD_EDIT, categoryId);
    }

    @Override
    public void onCustomCategoryReset() {
        SnackbarUtils.show(Strings.custom_category_reset_progress_finished, this);
        setActivityResult(REQUEST_CATEGORY_OTHER_MODIFICATIONS, null);
    }

    @Override
    public void shareCategoryFile(Uri exportFile) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("application/zip");
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The export path is wrapped in a content URI from FileProvider for this authority. The
        // authority must match a provider the app declares, or getUriForFile throws.
        Uri contentUri = FileProvider.getUriForFile(this, "ru.prideren.italianwords.provider", new File(exportFile.getPath()));
        sendIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        // выдаём права на чтение файла всем приложениям, способным его принять
        for (ResolveInfo resolveInfo : getPackageManager().queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY)) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivity(Intent.createChooser(sendIntent, getString(Strings.category_share)));
    }

    @Override
    public void onHeaderScrolled(float offset) {
        // Forwards header offsets to the callback set by setHeaderScrollEnabled.
        headerScrollCallback.onScroll(offset);
    }

    @Override
    public void onWordLearned(Word word, int adapterPosition) {
        // Learning a word affects more than this list, so the result becomes code 3.
        setActivityResult(REQUEST_CATEGORY_OTHER_MODIFICATIONS, null);
        wordsAdapter.updateWord(word, adapterPosition);
        // The header collapses so the updated row stays in view.
        appBar.setExpanded(false, true);
    }

    @Override
    public void onWordsDeleted(List<Integer> adapterPositions) {
        wordsAdapter.removeWords(adapterPositions);
        setActivityResult(REQUEST_CATEGORY_OTHER_MODIFICATIONS, null);
    }

    @Override
    public void onWordReset(Word word, boolean markedKnown, int adapterPosition) {
        // For a word marked known, no snackbar is shown and no result is recorded here. Only the
        // row is updated.
        if (!markedKnown) {
            SnackbarUtils.show(Strings.word_dialog_notification_reset, this);
            setActivityResult(REQUEST_CATEGORY_OTHER_MODIFICATIONS, null);
        }
        wordsAdapter.updateWord(word, adapterPosition);
        appBar.setExpanded(false, true);
    }

    @Override
    public void onWordsCopied(Collection<Long> ids, String targetCategoryId) {
        // Copying from selection mode ends the selection.
        if (wordsAdapter.isSelectionMode()) wordsAdapter.clearSelection();
        // The singular message is used when exactly one id was copied.
        SnackbarUtils.show(ids.size() == 1 ? Strings.word_dialog_notification_copied : Strings.words_copied, this);
        // The result names the target category, since that is where words were added.
        setActivityResult(REQUEST_EDIT_WORD_EDIT, targetCategoryId);
    }

    @Override
    public void onSortSelected(SortSettingsDialog dialog, int which) {
        if (SORT_DIALOG_TAG.equals(dialog.getTag())) {
            // `which` indexes sortOptions in the order fillOptions built it.
            getPresenter().setSortOrder(sortOptions.get(which).getValue());
        }
    }

    @Override
    public void onCategoryAction(String action) {
        // Matches action strings one by one. Strings not listed here are ignored.
        if ("edit".equals(action)) {
            Category category = this.category;
            // Editing waits for showCategory, because the edit screen needs the Category object.
            if (category != null) {
                startActivityForResult(EditCategoryActivity.createIntent(this, category, preferences.getLanguage()),
                        REQUEST_EDIT_CATEGORY);
            }
        } else if ("clear".equals(action)) {
            DialogUtils.showConfirmation(getString(Strings.custom_category_clear_title),
                    getString(Strings.custom_category_clear_question),
                    getString(android.R.string.ok),
                    getString(android.R.string.cancel),
                    this::onClearConfirmed,
                    null, this);
        } else if ("remove".equals(action)) {
            DialogUtils.showConfirmation(getString(Strings.custom_category_delete_title),
                    getString(Strings.custom_category_delete_question),
                    getString(android.R.string.ok),
                    getString(android.R.string.cancel),
                    this::onRemoveConfirmed,
                    null, this);
        } else if ("import".equals(action)) {
            tracker.logCategoryImport(categoryIsCustom);
            // Import runs under the "other modifications" request code, and onActivityResult maps
            // an OK result to a change in this category.
            startActivityForResult(ImportMenuActivity.createIntent(this, categoryId), REQUEST_CATEGORY_OTHER_MODIFICATIONS);
        } else if ("reset_progress".equals(action)) {
            DialogUtils.showConfirmation(getString(Strings.custom_category_reset_progress_title),
                    getString(Strings.custom_category_reset_progress_question),
                    getString(android.R.string.ok),
                    getString(android.R.string.cancel),
                    this::onResetProgressConfirmed,
                    null, this);
        } else if ("export".equals(action)) {
            getPresenter().exportCategory();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The success toast appears only for a completed add. The result bookkeeping below also
        // accepts RESULT_FIRST_USER.
        if (requestCode == REQUEST_EDIT_WORD_ADD && resultCode == Activity.RESULT_OK) {
            toast.show(getString(Strings.btn_add_word_success_message));
        }

        if (requestCode == REQUEST_EDIT_WORD_ADD || requestCode == REQUEST_EDIT_WORD_EDIT) {
            // For add and edit requests, both RESULT_OK and RESULT_FIRST_USER count as this
            // category having changed.
            if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_FIRST_USER) {
                setActivityResult(REQUEST_EDIT_WORD_EDIT, categoryId);
            }
        } else if (requestCode == REQUEST_CATEGORY_OTHER_MODIFICATIONS && resultCode == Activity.RESULT_OK) {
            setActivityResult(REQUEST_EDIT_WORD_EDIT, categoryId);
        } else if (requestCode == REQUEST_EDIT_CATEGORY && resultCode == Activity.RESULT_OK) {
            setActivityResult(REQUEST_EDIT_WORD_EDIT, categoryId);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves selection mode and only then closes the screen.
        if (wordsAdapter.isSelectionMode()) {
            wordsAdapter.clearSelection();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Запоминает результат экрана вместе с id изменённой категории.
     * Если изменения затронули другую категорию или пришёл код 3, результат становится 3 и больше не меняется.
     */
    private void setActivityResult(int newResultCode, String movedElementCategoryId) {
        // Once code 3 is recorded, every later call returns here, so the result can no longer go
        // back to naming a single category. Trace: (2,"a") with no stored id gives result 2 with
        // id "a"; (2,"a") again keeps that; (2,"b") gives code 3 and removes the id.
        if (resultCode == REQUEST_CATEGORY_OTHER_MODIFICATIONS) return;

        // The same intent object is reused, so each setResult call sees the extras as changed
        // here.
        if (resultIntent == null) resultIntent = new Intent();

        if (newResultCode == REQUEST_CATEGORY_OTHER_MODIFICATIONS) {
            resultCode = REQUEST_CATEGORY_OTHER_MODIFICATIONS;
            setResult(REQUEST_CATEGORY_OTHER_MODIFICATIONS, resultIntent);
            // Code 3 is not tied to one category, so the category id extra is dropped.
            resultIntent.removeExtra(KEY_CATEGORY_ID);
            return;
        }

        String resultCategoryId = resultIntent.hasExtra(KEY_CATEGORY_ID)
                ? resultIntent.getStringExtra(KEY_CATEGORY_ID)
                : null;

        // The new code is taken when no category is recorded yet or the same category changed
        // again. A change to a different category falls to code 3.
        if (resultCategoryId == null || resultCategoryId.equals(movedElementCategoryId)) {
            resultCode = newResultCode;
            setResult(newResultCode, resultIntent);
            resultIntent.putExtra(KEY_CATEGORY_ID, movedElementCategoryId);
        } else {
            resultCode = REQUEST_CATEGORY_OTHER_MODIFICATIONS;
            setResult(REQUEST_CATEGORY_OTHER_MODIFICATIONS, resultIntent);
            resultIntent.removeExtra(KEY_CATEGORY_ID);
        }
    }

    private boolean hasCategory() {
        return category != null;
    }

    private void applyInsets(int top, int bottom) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) addWordButton.getLayoutParams();
        // The button sits 16dp above the bottom inset.
        params.bottomMargin = DimenUtil.dpToPx(16.0F) + bottom;
        appBar.setTopPadding(top);
        // Posted so the scroll padding uses the app bar's height after the new top padding takes
        // effect.
        appBar.post(this::applyScrollTopPadding);
    }

    // далее: коллапсирование AppBar, отображение кнопок действия при скролле и т.п.

    private void setFabShown(boolean shown) {
        if (fabShown == shown) return;
        fabShown = shown;
        addWordButton.setShown(fabShown);
    }

    private void updateFabVisibility(boolean scrolledUpNow) {
        // Scrolling up always shows the button. Scrolling down hides it only outside selection
        // mode.
        if (scrolledUpNow) {
            setFabShown(true);
        } else if (!wordsAdapter.isSelectionMode()) {
            setFabShown(false);
        }
    }

    private void applyHeaderExpandState() {
        // Reapplies the current expanded or collapsed state without animation, then refreshes the
        // scroll padding in a posted call.
        appBar.setState(header, appBar.isExpanded()
                ? CollapsingAppBarLayout.CollapseState.EXPANDED
                : CollapsingAppBarLayout.CollapseState.COLLAPSED, false);
        appBar.post(this::applyScrollTopPaddingDeferred);
    }
    private void applyScrollTopPadding() {
        // Scroll top padding = the app bar's visible height + 8dp, so the fast scroller starts
        // below the header.
        scrollCoordinator.setScrollTopPadding(appBar.getVisibleHeight() + DimenUtil.dpToPx(8.0F));
    }

    private void applyScrollTopPaddingDeferred() {
        scrollCoordinator.setScrollTopPadding(appBar.getVisibleHeight() + DimenUtil.dpToPx(8.0F));
    }

    // далее: callback'и меню и т.п.

    private void onBackClicked(View v) {
        onBackPressed();
    }

    private void openAddWord(String categoryNameString, Category category, View v) {
        tracker.logAddWordClicked();
        // The category's isSecure() flag is passed to the add screen.
        startActivityForResult(EditWordActivity.createAddIntent(getApplicationContext(), null, categoryId,
                categoryNameString, category.isSecure(), false), REQUEST_EDIT_WORD_ADD);
    }

    private void showCopyDialog(Language nameProvider, View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, Styles.RegularDialog);
        builder.setTitle(Strings.word_dialog_action_copy_to_my_words);
        // Names follow targetCategories order, so the chosen index maps back through
        // targetCategories.get(part).
        CharSequence[] names = new CharSequence[targetCategories.size()];
        for (int i = 0; i < targetCategories.size(); i++) names[i] = nameProvider.getWord(targetCategories.get(i));
        builder.setItems(names, this::onCopyToMyWordsSelected);
        builder.show();
    }

    /**
     * Used as the cancel handler, so cancelling only dismisses the dialog.
     */
    private static void doNothing(DialogInterface d, int k) {}

    private void confirmRemoveWords(View v) {
        // здесь он удаляются из списка слов в категории
        DialogUtils.showConfirmation(null,
                getString(Strings.words_remove_confirmation),
                getString(android.R.string.ok),
                getString(android.R.string.cancel),
                this::onRemoveWordsConfirmed,
                CategoryActivity::doNothing,
                this);
    }

    private void confirmRemoveWord(Word word, int adapterPosition) {
        DialogUtils.showConfirmation(null,
                getString(Strings.word_dialog_action_remove_confirmation),
                getString(Strings.btn_yes),
                getString(Strings.common_cancel),
                (d,k) -> removeWordFromCategory(word, adapterPosition, d, k),
                null, this);
    }

    private void removeWordFromCategory(Word word, int adapterPosition, DialogInterface dialog, int which) {
        // Wrapped in one-element lists so a single removal takes the same presenter path as a bulk
        // one, with each id paired to its adapter position.
        getPresenter().removeWordsFromCategory(Collections.singletonList(word.getId()), Collections.singletonList(adapterPosition));
    }


    private void onRemoveConfirmed(DialogInterface dialog, int which) {
        getPresenter().deleteCategory();
        tracker.logCategoryDeleted(categoryIsCustom);
    }

    private void onResetProgressConfirmed(DialogInterface dialog, int which) {
        getPresenter().resetCategoryProgress();
        tracker.logCategoryProgressReset(categoryIsCustom);
    }

    private void onClearConfirmed(DialogInterface dialog, int which) {
        getPresenter().clearCategory();
        tracker.logCategoryCleared(categoryIsCustom);
    }

    private void onRemoveWordsConfirmed(DialogInterface dialog, int which) {
        // The ids and positions both come from the adapter's current selection, and the presenter
        // gets them as a pair.
        getPresenter().removeWordsFromCategory(wordsAdapter.getSelectedIds(), wordsAdapter.getSelectedPositions());
    }

    private void onCopyToMyWordsSelected(DialogInterface dialog, int part) {
        // `part` is the index chosen in showCopyDialog, which maps to the category's name used as
        // its id.
        getPresenter().copyWordsToCategory(wordsAdapter.getSelectedIds(), targetCategories.get(part).getName());
    }

    private void learnWordFromMenu(Word word, int adapterPosition) {
        getPresenter().learnWord(word, adapterPosition);
    }

    private void removeWordFromMyWords(Word word, int adapterPosition) {
        // Passing false resets the word's learning state, and onWordReset then reports it.
        getPresenter().setWordKnown(word, false, adapterPosition);
    }

    private void addWordToMyWords(Word word, int adapterPosition) {
        tracker.logWordMarkedKnown();
        // Passing true marks the word known, and onWordReset skips the snackbar and result for
        // that case.
        getPresenter().setWordKnown(word, true, adapterPosition);
    }

    private void copyWordToCategory(Word word, String categoryId) {
        getPresenter().copyWordsToCategory(Collections.singletonList(word.getId()), categoryId);
    }

    private void reportWordMistake(Word word) {
        // Sends the word together with its text in the current language.
        startActivity(ReportWordMistakeActivity.createIntent(this,
                word.getWord(), preferences.getLanguage().getWordText(word)));
    }

    private void editWord(Word word) {
        startActivityForResult(EditWordActivity.createEditIntent(this, word), REQUEST_EDIT_WORD_EDIT);
    }
}
