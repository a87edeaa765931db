package cards;

import app.category.format.QueueState;
import res.Drawables;
import ru.prideren.data.entities.db.Word;

/**
 * A word's learning level over both modes, with the card background that shows it. A word is NEW
 * only while both modes are new; otherwise it is at the lower level of its started modes.
 */
public enum WordLevels {
    NEW(QueueState.NEW, Drawables.word_card_new),
    NEW_IN_PROGRESS(QueueState.NEW_IN_PROGRESS, Drawables.word_card_in_progress),
    LEARNED(QueueState.LEARNED, Drawables.word_card_learned),
    COMPLETELY_LEARNED(QueueState.COMPLETELY_LEARNED, Drawables.word_card_learned),
    ALREADY_KNOWN(QueueState.ALREADY_KNOWN, Drawables.word_card_known);

    private final QueueState state;
    private final int backgroundRes;

    WordLevels(QueueState state, int backgroundRes) {
        this.state = state;
        this.backgroundRes = backgroundRes;
    }

    public static WordLevels forWord(Word word) {
        QueueState rec = word.getQueueRecognitionEnum();
        QueueState rep = word.getQueueReproductionEnum();
        QueueState state = rec == QueueState.NEW ? rep
                : rep == QueueState.NEW || rec.getLevel() <= rep.getLevel() ? rec : rep;
        return valueOf(state.name());
    }

    public static QueueState getState(Word word) {
        return forWord(word).state;
    }

    public static int getBackgroundRes(Word word) {
        return forWord(word).backgroundRes;
    }

    /**
     * The stored queue value of the level.
     */
    public int getOrder() {
        return state.getValue();
    }
}
