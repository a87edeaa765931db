package bundles;

import java.util.List;

import app.model.BackupOptions;
import ru.prideren.data.entities.db.Word;

/**
 * One category screen load: the category, the categories offered as copy targets and the words.
 */
public class CategoryWordsBundle {
    private final BackupOptions first;
    private final List<BackupOptions> second;
    private final List<Word> third;

    public CategoryWordsBundle(BackupOptions first, List<BackupOptions> second, List<Word> third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public BackupOptions getFirst() {
        return first;
    }

    public List<BackupOptions> getSecond() {
        return second;
    }

    public List<Word> getThird() {
        return third;
    }
}
