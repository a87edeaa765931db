package model;

import java.util.List;

import app.model.BackupOptions;
import ru.prideren.data.entities.db.Word;

/**
 * A word found by a search, with its categories in the current language.
 */
public class WordWithCategories {
    public final Word word;
    public final List<BackupOptions> categories;

    public WordWithCategories(Word word, List<BackupOptions> categories) {
        this.word = word;
        this.categories = categories;
    }
}
