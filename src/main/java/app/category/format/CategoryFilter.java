package app.category.format;

import java.util.Arrays;
import java.util.List;

/**
 * Which categories WordRepository.observeCategories loads. The builder's chain ends with
 * excludedIds(..), which returns the filter. The fields keep the names observeCategories reads;
 * it passes them on as: sortByName = with word counts, sortByCount = with learned counts and
 * ratio, showNew = built-in, showLearning = custom, showRussian = not selected, showEnglish =
 * selected, categoryIds = word states a category must have words in, states = ids left out,
 * excludedIds = the only ids taken.
 */
public class CategoryFilter {
    public final boolean sortByName = true;
    public final boolean sortByCount = true;
    public boolean showNew;
    public boolean showLearning;
    public boolean showRussian;
    public boolean showEnglish;
    public List<QueueState> categoryIds;
    public List<String> states;
    public List<String> excludedIds;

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
            filter.showLearning = withCustom;
            return this;
        }

        public Builder withBuiltIn(boolean withBuiltIn) {
            filter.showNew = withBuiltIn;
            return this;
        }

        /** Without empty categories, only categories with words in some state are taken. */
        public Builder withEmpty(boolean withEmpty) {
            filter.categoryIds = withEmpty ? null : Arrays.asList(QueueState.values());
            return this;
        }

        public Builder ids(List<String> ids) {
            filter.excludedIds = ids;
            return this;
        }

        /** observeCategories takes no text query, so every name passes. */
        public Builder query(String query) {
            return this;
        }

        public CategoryFilter excludedIds(List<String> excludedIds) {
            filter.states = excludedIds;
            filter.showEnglish = !onlyHidden;
            filter.showRussian = !onlySelected;
            return filter;
        }
    }
}
