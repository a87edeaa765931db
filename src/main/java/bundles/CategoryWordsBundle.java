package bundles;

import java.util.List;

import app.model.BackupOptions;
import ru.prideren.data.entities.db.Word;

/**
 * One category screen load: the category, the categories offered as copy targets and the words.
 */
public class CategoryWordsBundle {
    private final BackupOptions category;
    private final List<BackupOptions> copyTargets;
    private final List<Word> words;

    public CategoryWordsBundle(BackupOptions category, List<BackupOptions> copyTargets, List<Word> words) {
        this.category = category;
        this.copyTargets = copyTargets;
        this.words = words;
    }

    public BackupOptions getCategory() {
        return category;
    }

    public List<BackupOptions> getCopyTargets() {
        return copyTargets;
    }

    public List<Word> getWords() {
        return words;
    }
}
