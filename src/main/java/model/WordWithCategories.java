package model;

import java.util.List;

import app.model.Category;
import ru.prideren.data.entities.db.Word;

/**
 * A word found by a search, with its categories in the current language.
 */
public class WordWithCategories {
    public final Word word;
    public final List<Category> categories;

    public WordWithCategories(Word word, List<Category> categories) {
        this.word = word;
        this.categories = categories;
    }
}
