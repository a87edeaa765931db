/*
 * Callbacks that CategoryPresenter makes into the category screen: data to display, progress and
 * errors of long operations, and the outcomes of word and category operations. Several outcomes
 * carry adapter positions so the screen can update single rows instead of reloading the list.
 */
package ru.prideren.englishwords.category;

import android.net.Uri;

import java.util.Collection;
import java.util.List;

import app.model.Category;
import ru.prideren.data.entities.db.Word;
import sorting.SearchOptions;

/**
 * What CategoryPresenter asks of the category screen.
 */
interface CategoryView {
    void showCategory(Category category, List<Category> categories);

    void showWords(List<Word> words, SearchOptions order);

    void onSortOptionsReady(SearchOptions[] values, String[] names, SearchOptions current);

    void showProgress(boolean show);

    void setExportProgress(float progress);

    void showError(Throwable error);

    void showLoadError(Throwable error);

    void onNonFatalError(Throwable error);

    void onWordsCopied(Collection<Long> ids, String targetCategoryId);

    void onCategoryDeleted();

    void onCategoryCleared();

    void onCustomCategoryReset();

    void shareCategoryFile(Uri file);

    void onWordLearned(Word word, int adapterPosition);

    void onWordsDeleted(List<Integer> adapterPositions);

    void onWordReset(Word word, boolean markedKnown, int adapterPosition);
}
