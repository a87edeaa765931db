package training;

import java.util.List;

import app.model.Category;
import ru.prideren.data.entities.db.Word;

/**
 * One card of a practice session: the word, the way it is asked, the categories it is learned in
 * (primary), all of its categories (secondary), and the other words offered as variants (empty
 * when the card has none).
 */
public class WordCard {
    private final Word word;
    private final ExerciseType type;
    private final List<Category> primaryOptions;
    private final List<Category> secondaryOptions;
    private final List<Word> otherWords;

    public WordCard(Word word, ExerciseType type, List<Category> primaryOptions,
                    List<Category> secondaryOptions, List<Word> otherWords) {
        this.word = word;
        this.type = type;
        this.primaryOptions = primaryOptions;
        this.secondaryOptions = secondaryOptions;
        this.otherWords = otherWords;
    }

    public Word getWord() {
        return word;
    }

    public ExerciseType getType() {
        return type;
    }

    public List<Category> getPrimaryOptions() {
        return primaryOptions;
    }

    public List<Category> getSecondaryOptions() {
        return secondaryOptions;
    }

    public List<Word> getOtherWords() {
        return otherWords;
    }
}
