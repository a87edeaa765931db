package app.category.format;

import java.util.Arrays;
import java.util.List;

/**
 * Which categories WordRepository.observeCategories loads. The builder's chain ends with
 * excludedIds(..), which returns the filter. withWordCounts and withLearnedCounts ask for each
 * category's word count and its learned count and ratio; withBuiltIn, withCustom, withSelected and
 * withUnselected say which kinds of category are taken; wordStates are the word states a category
 * must have words in (null for any category), excludedIds the ids left out, and onlyIds, when set,
 * the only ids taken.
 */
public class CategoryFilter {
    public final boolean withWordCounts = true;
    public final boolean withLearnedCounts = true;
    public boolean withBuiltIn;
    public boolean withCustom;
    public boolean withUnselected;
    public boolean withSelected;
    public List<QueueState> wordStates;
    public List<String> excludedIds;
    public List<String> onlyIds;

    private CategoryFilter() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final CategoryFilter filter = new CategoryFilter();
        private boolean onlySelected;
        private boolean onlyHidden;

        public Builder onlySelected(boolean onlySelected) {
            this.onlySelected = onlySelected;
            return this;
        }

        public Builder onlyHidden(boolean onlyHidden) {
            this.onlyHidden = onlyHidden;
            return this;
        }

        /** CATEGORY has no premium column, so every category passes. */
        public Builder onlyPremium(boolean onlyPremium) {
            return this;
        }

        public Builder withCustom(boolean withCustom) {
            filter.withCustom = withCustom;
            return this;
        }

        public Builder withBuiltIn(boolean withBuiltIn) {
            filter.withBuiltIn = withBuiltIn;
            return this;
        }

        /** Without empty categories, only categories with words in some state are taken. */
        public Builder withEmpty(boolean withEmpty) {
            filter.wordStates = withEmpty ? null : Arrays.asList(QueueState.values());
            return this;
        }

        public Builder ids(List<String> ids) {
            filter.onlyIds = ids;
            return this;
        }

        /** observeCategories takes no text query, so every name passes. */
        public Builder query(String query) {
            return this;
        }

        public CategoryFilter excludedIds(List<String> excludedIds) {
            filter.excludedIds = excludedIds;
            filter.withSelected = !onlyHidden;
            filter.withUnselected = !onlySelected;
            return filter;
        }
    }
}
