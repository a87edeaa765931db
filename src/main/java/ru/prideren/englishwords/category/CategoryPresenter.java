/*
 * Drives the screen for one category: it loads the category, its words and the categories that
 * words can be copied to, and runs the actions the screen offers (copy, remove, reset, mark known,
 * clear, delete, export) through WordRepository and the exporter. Each action follows the same
 * pattern: the work runs on the io scheduler, results arrive on the main thread, and the
 * subscription is handed to addDisposable. Success callbacks update the view, and failures go to
 * ErrorHandler before the view shows them. setCategory must be called first, because it fixes the
 * key, the sort choices and their titles that every later call reads. Loads and resets store
 * category and words, which removeWordsFromCategory and resetCategoryProgress then reuse.
 */
package ru.prideren.englishwords.category;

import android.content.Context;
import android.net.Uri;

import javax.inject.Inject;

import analytics.Analytics;

import exercise.AnswerResult;

import bundles.CategoryWordsBundle;

import app.category.format.CategoryFilter;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import errors.ErrorHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import app.model.Category;

import mvp.BasePresenter;

import ru.prideren.data.entities.db.Word;
import ru.prideren.data.importing.RewordCategoryExporterImporter;
import ru.prideren.data.preferences.ProgressPreferences;
import ru.prideren.data.repository.WordRepository;

import sorting.SearchOptions;

public class CategoryPresenter extends BasePresenter<CategoryView> {

  /**
   * Key of the shown category, set by setCategory; every repository call and the sort preference
   * lookup use it.
   */
  private String categoryKey;

  /**
   * Parallel to sortTitles: index i of one matches index i of the other, and onCategoryLoaded
   * hands both to the view together.
   */
  private SearchOptions[] sortOrders;
  private String[] sortTitles;
  /**
   * Chooses both the fallback sort order (NEWEST_FIRST rather than DEFAULT) and whether
   * NEWEST_FIRST is offered at all.
   */
  private boolean newestFirst;
  /**
   * Set only by onCategoryLoaded. removeWordsFromCategory reads its name, so a reloadWords must have
   * completed first or that call throws NullPointerException.
   */
  private Category category;

  private final Context context;
  private final ErrorHandler errorHandler;
  private final WordRepository wordRepository;
  private final ProgressPreferences sortPreferences;
  private final RewordCategoryExporterImporter exporterImporter;
  private final Analytics analytics;

  /**
   * Holds the words last shown. resetCategoryProgress passes this list back to the repository, so it stays
   * null until a load or reset has completed.
   */
  private List<Word> words;


  private static final SearchOptions[] DEFAULT_SORT_ORDERS = new SearchOptions[] {SearchOptions.DEFAULT, SearchOptions.ALPHABETICAL, SearchOptions.BY_STATUS};
  /**
   * The same choices as DEFAULT_SORT_ORDERS with NEWEST_FIRST inserted second, so the set has 4
   * entries instead of 3.
   */
  private static final SearchOptions[] ALL_SORT_ORDERS = new SearchOptions[] {SearchOptions.DEFAULT, SearchOptions.NEWEST_FIRST, SearchOptions.ALPHABETICAL, SearchOptions.BY_STATUS};


  @Inject
  CategoryPresenter(WordRepository wordRepository, ProgressPreferences sortPreferences, RewordCategoryExporterImporter exporterImporter, Analytics analytics, ErrorHandler errorHandler, Context context) {
    this.wordRepository = wordRepository;
    this.sortPreferences = sortPreferences;
    this.exporterImporter = exporterImporter;
    this.analytics = analytics;
    this.errorHandler = errorHandler;
    this.context = context;
  }

  /**
   * Reads the order saved for this key and falls back to NEWEST_FIRST or DEFAULT depending on
   * newestFirst, so the result depends on setCategory having run.
   */
  private SearchOptions getSortOrder() {
    return sortPreferences.getCategorySortOrder(categoryKey, newestFirst ? SearchOptions.NEWEST_FIRST : SearchOptions.DEFAULT);
  }

  /**
   * Replaces the words with a new empty list. That same list object is what a later
   * resetCategoryProgress sends to the repository.
   */
  private void showWords(SearchOptions sortOrder) throws Exception {
    this.words = new ArrayList<>();
    getView().showWords(words, sortOrder);
    getView().onCategoryCleared();
    getView().showProgress(false);
  }

  /**
   * Shared failure path for clearCategory: it hides the progress that clearCategory turned on
   * before showing the error.
   */
  private void handleClearError(Throwable e) throws Exception {
    errorHandler.report(e);
    getView().showProgress(false);
    getView().showError(e);
  }

  /**
   * Here categoryKey is the copy target passed in, which hides the field, so the words are linked
   * to that other category rather than to the shown one.
   */
  void copyWordsToCategory(List<Long> wordIds, String categoryKey) {
    addDisposable(wordRepository.linkWordsToCategory(wordIds, categoryKey)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(() -> onWordsCopied(wordIds, categoryKey), this::handleCopyError));
  }

  private void onWordsCopied(List data, String categoryKey) throws Exception {
    getView().onWordsCopied(data, categoryKey);
  }

  private void handleCopyError(Throwable e) throws Exception {
    errorHandler.report(e);
    getView().showError(e);
  }

  /**
   * Progress is turned on here, and both the success and the failure callback turn it off again.
   */
  void deleteCategory() {
    getView().showProgress(true);
    addDisposable(wordRepository.deleteCategoryAsync(categoryKey)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::onCategoryDeleted, this::handleCategoryDeleteError));
  }

  private void onCategoryDeleted() throws Exception {
    getView().showProgress(false);
    getView().onCategoryDeleted();
  }

  private void handleCategoryDeleteError(Throwable e) throws Exception {
    errorHandler.report(e);
    getView().showProgress(false);
    getView().showError(e);
  }

  void exportCategory() {
    getView().showProgress(true);
    // showExportProgress is passed as a callback, so the exporter can report progress to the view
    // while the export runs.
    addDisposable(exporterImporter.exportCategory(categoryKey, this::showExportProgress)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::onExported, this::handleExportError));
  }

  private void showExportProgress(float progress) {
    getView().setExportProgress(progress);
  }

  /**
   * Hides progress, lets the view share the produced file URI, and logs the export to analytics
   * only when the export succeeds.
   */
  private void onExported(Uri exportUri) throws Exception {
    getView().showProgress(false);
    getView().shareCategoryFile(exportUri);
    analytics.logCategoryExported();
  }

  private void handleExportError(Throwable e) throws Exception {
    errorHandler.report(e);
    getView().showProgress(false);
    getView().showError(e);
  }


  /**
   * Stores category and words before handing them to the view, so later calls such as
   * removeWordsFromCategory see this load. sortOrder is the value captured when the load started, not
   * re-read here.
   */
  private void onCategoryLoaded(SearchOptions sortOrder, CategoryWordsBundle wrap) throws Exception {
    getView().showCategory(category = wrap.getCategory(), wrap.getCopyTargets());
    getView().showWords(words = wrap.getWords(), sortOrder);
    getView().onSortOptionsReady(sortOrders, sortTitles, sortOrder);
  }

  /**
   * Load failures go to showLoadError rather than showError, so the view can treat a failed load
   * differently from a failed action.
   */
  private void handleLoadCategoryError(Throwable e) throws Exception {
    errorHandler.report(e);
    getView().showLoadError(e);
  }

  /**
   * The sort order is read once, so the word list query and the order given to the view agree even
   * if the preference changes meanwhile. The categories source is the copy targets: every custom
   * category but this one, hidden and empty ones included. The three sources are combined into
   * one CategoryWordsBundle.
   */
  void reloadWords() {
    final SearchOptions sortOrder = getSortOrder();
    //noinspection unchecked
    addDisposable(Single.zip(
        wordRepository.observeCategory(categoryKey, false),
        wordRepository.observeCategories(CategoryFilter.builder().onlySelected(false).onlyHidden(false).onlyPremium(false).withCustom(true).withBuiltIn(false).withEmpty(true).ids(null)
                .query(null)
                .excludedIds(Collections.singletonList(categoryKey))),
        wordRepository.observeWordList(categoryKey, sortOrder), CategoryWordsBundle::new)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(bundle -> onCategoryLoaded(sortOrder, bundle), this::handleLoadCategoryError));
  }

  /**
   * The position is carried unchanged to the view, so the view can update that row with the value
   * taken from the returned AnswerResult.
   */
  void learnWord(Word word, int position) {
    addDisposable(wordRepository.resetWord(word)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(answerResult -> onWordLearned(position, answerResult), this::handleLearnWordError));
  }

  private void onWordLearned(int position, AnswerResult result) throws Exception {
    getView().onWordLearned(result.value, position);
  }

  private void handleLearnWordError(Throwable e) throws Exception {
    errorHandler.report(e);
    getView().showError(e);
  }

  /**
   * Words are unlinked by the category's name, not by categoryKey. The selected positions are
   * passed straight back to the view once the removal completes.
   */
  void removeWordsFromCategory(Collection<Long> wordIds, List<Integer> selected) {
    addDisposable(wordRepository.removeWordsAsync(wordIds, Collections.singletonList(category.getName()))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(() -> onWordsRemoved(selected), this::handleWordsRemoveError));
  }

  private void onWordsRemoved(List selected) throws Exception {
    getView().onWordsDeleted(selected);
  }

  private void handleWordsRemoveError(Throwable e) throws Exception {
    errorHandler.report(e);
    getView().showError(e);
  }

  /**
   * Resets the progress of the current words list, which must not be null. On success,
   * onWordsRefreshed replaces this.words with the result.
   */
  void resetCategoryProgress() {
    getView().showProgress(true);
    // The order is captured before the async reset, so the refreshed list is shown with the order
    // that was in effect when the reset started.
    SearchOptions sortOrder = getSortOrder();
    addDisposable(wordRepository.resetStudyProgressAsync(words, false)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(words -> onWordsRefreshed(sortOrder, words), this::handleRefreshError));
  }

  /**
   * Hides progress, stores the refreshed list as the new words so a later reset works on it, and
   * then tells the view that the reset finished.
   */
  private void onWordsRefreshed(SearchOptions sortOrder, List words) throws Exception {
    getView().showProgress(false);
    getView().showWords(this.words = words, sortOrder);
    getView().onCustomCategoryReset();
  }

  private void handleRefreshError(Throwable e) throws Exception {
    errorHandler.report(e);
    getView().showProgress(false);
    getView().showError(e);
  }

  void setWordKnown(Word word, boolean known, int position) {
    // Both branches produce a Word: marking known maps the result to its value, while unmarking
    // resets that word's progress by id. The known flag and the position are passed on so the view
    // can update the right row.
    addDisposable((known ? wordRepository.markWordKnownAsync(word).map(result -> result.value) : wordRepository.resetWordProgressAsync(word.getId(), false))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(w -> onWordKnownChanged(known, position, w), this::handleWordKnownError));
  }

  private void onWordKnownChanged(boolean known, int position, Word w) throws Exception {
    getView().onWordReset(w, known, position);
  }

  private void handleWordKnownError(Throwable e) throws Exception {
    errorHandler.report(e);
    getView().showError(e);
  }

  void setCategory(String key, boolean newestFirst) {
    this.categoryKey = key;
    this.newestFirst = newestFirst;

    // Picks the 3 or 4 orders. Each title is then resolved from a string resource that depends on
    // whether the key is a custom category; for example, newestFirst false gives 3 titles, for
    // DEFAULT, ALPHABETICAL and BY_STATUS.
    sortOrders = newestFirst ? ALL_SORT_ORDERS : DEFAULT_SORT_ORDERS;
    sortTitles = new String[sortOrders.length];
    for(int i = 0; i < sortOrders.length; i++) {
      sortTitles[i] = context.getString(sortOrders[i].getTitleRes(Category.isCustomCategory(key)));
    }
  }

  void setSortOrder(SearchOptions sortOrder) {
    // Compares against the effective order, including the fallback, so picking the order already
    // in use neither writes the preference nor reloads.
    final SearchOptions prev = getSortOrder();

    if(prev != sortOrder) {
      // The preference is written before reloadWords, because reloadWords reads the order back
      // through getSortOrder.
      sortPreferences.setCategorySortOrder(categoryKey, sortOrder);
      reloadWords();
    }
  }

  /**
   * Runs clearCategoryAsync for this key. On success it shows an empty list and the cleared message.
   */
  void clearCategory() {
    getView().showProgress(true);
    // Captured before the clear, so the empty list is shown with the order in effect when the
    // clear started.
    final SearchOptions sortOrder = getSortOrder();
    addDisposable(wordRepository.clearCategoryAsync(categoryKey)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(() -> showWords(sortOrder), this::handleClearError));
  }
}
