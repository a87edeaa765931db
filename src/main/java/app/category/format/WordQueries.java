/*
 * Loads fixed Word rows through raw WHERE clauses and resets their review state in memory: both
 * queues go to NEW and both last-review timestamps are cleared. The changed objects are returned
 * without being saved, so the caller has to persist them.
 */
package app.category.format;

import java.util.List;

import ru.prideren.data.entities.db.Word;

public final class WordQueries {
   public static String emptyString() {
      return "";
   }

   public static ReviewMode defaultMode() {
      return ReviewMode.NONE;
   }

   public static Word resetScrivereWord(AppDatabase database) {
      // get(0) throws IndexOutOfBoundsException when no row matches.
      List<Word> words = database.getWordDao().queryRaw(" WHERE WORD = 'scrivere' LIMIT 1");
      Word word = words.get(0);
      QueueState state = QueueState.NEW;
      word.setQueueRecognition(state);
      word.setQueueReproduction(state);
      word.setTsLastRecognition(null);
      word.setTsLastReproduction(null);
      return word;
   }

   public static List<Word> resetWordList(AppDatabase database) {
      // A row matches only when both WORD and RUS equal one of the ten pairs, so the list can hold
      // fewer than ten words if some are absent.
      List<Word> words = database.getWordDao().queryRaw(" WHERE (WORD = 'la libertà' AND RUS = 'свобода') OR (WORD = 'la parola' AND RUS = 'слово, речь, обещание') OR (WORD = 'il rispetto' AND RUS = 'уважение') OR (WORD = 'soltanto' AND RUS = 'только') OR (WORD = 'tuttavia' AND RUS = 'все же, однако') OR (WORD = 'conoscere' AND RUS = 'знать') OR (WORD = 'assoluto' AND RUS = 'абсолютный, безусловный') OR (WORD = 'ascoltare' AND RUS = 'слушать') OR (WORD = 'arrivare' AND RUS = 'приходить, приезжать') OR (WORD = 'mostrare' AND RUS = 'показывать')",
            null);

      for (Word word : words) {
         QueueState state = QueueState.NEW;
         word.setQueueRecognition(state);
         word.setQueueReproduction(state);
         word.setTsLastRecognition(null);
         word.setTsLastReproduction(null);
      }

      return words;
   }
}
