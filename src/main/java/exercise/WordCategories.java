package exercise;

import java.util.List;

import ru.prideren.data.entities.db.Word;

/**
 * A stored word with the ids of all categories that hold it.
 */
public class WordCategories {
    public final Word word;
    public final List<String> categoryIds;

    public WordCategories(Word word, List<String> categoryIds) {
        this.word = word;
        this.categoryIds = categoryIds;
    }
}
