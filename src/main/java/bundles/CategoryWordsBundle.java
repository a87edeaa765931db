package bundles;

import java.util.List;

import app.model.Category;
import ru.prideren.data.entities.db.Word;

/**
 * One category screen load: the category, the categories offered as copy targets and the words.
 */
public class CategoryWordsBundle {
    private final Category first;
    private final List<Category> second;
    private final List<Word> third;

    public CategoryWordsBundle(Category first, List<Category> second, List<Word> third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public Category getFirst() {
        return first;
    }

    public List<Category> getSecond() {
        return second;
    }

    public List<Word> getThird() {
        return third;
    }
}
