package exercise;

import java.util.List;

import ru.prideren.data.entities.db.Word;

/**
 * A word after an update, with the ids of the log rows the update wrote.
 */
public class AnswerResult {
    public final Word value;
    public final List<Long> logIds;

    public AnswerResult(Word value, List<Long> logIds) {
        this.value = value;
        this.logIds = logIds;
    }
}
