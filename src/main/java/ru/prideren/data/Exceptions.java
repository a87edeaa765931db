package ru.prideren.data;

import app.model.Category;

/**
 * Exceptions of the data layer.
 */
public class Exceptions {

    /**
     * A category could not be created or renamed because a custom category already has that
     * name; it carries the existing category.
     */
    public static class CategoryExistsException extends RuntimeException {
        private final Category category;

        public CategoryExistsException(Category category) {
            this.category = category;
        }

        public Category getCategory() {
            return category;
        }
    }
}
