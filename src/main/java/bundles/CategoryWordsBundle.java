package bundles;

import java.util.List;

import app.model.Category;
import ru.prideren.data.entities.db.Word;

/**
 * One category screen load: the category, the categories offered as copy targets and the words.
 */
public class CategoryWordsBundle {
    private final Category category;
    private final List<Category> copyTargets;
    private final List<Word> words;

    public CategoryWordsBundle(Category category, List<Category> copyTargets, List<Word> words) {
        this.category = category;
        this.copyTargets = copyTargets;
        this.words = words;
    }

    public Category getCategory() {
        return category;
    }

    public List<Category> getCopyTargets() {
        return copyTargets;
    }

    public List<Word> getWords() {
        return words;
    }
}
