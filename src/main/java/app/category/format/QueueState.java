package app.category.format;

/**
 * Learning state of a word in one mode, stored as its value in WORD.Q_REC / WORD.Q_REP and in
 * LOG.QUEUE / LOG.NQUEUE. NEW must be 0 (new words are selected with q_rec = 0 AND q_rep = 0); a
 * higher value means more progress, except ALREADY_KNOWN, which is reached straight from NEW.
 */
public enum QueueState {
   NEW(0),
   NEW_IN_PROGRESS(1),
   LEARNED(2),
   COMPLETELY_LEARNED(3),
   ALREADY_KNOWN(4);

   private final int value;

   QueueState(int value) {
      this.value = value;
   }

   public int getValue() {
      return value;
   }

   public int getCode() {
      return value;
   }

   public int getLevel() {
      return value;
   }

   /**
    * The state stored as value, or defaultState when no state has that value.
    */
   public static QueueState of(int value, QueueState defaultState) {
      for (QueueState state : values()) {
         if (state.value == value) {
            return state;
         }
      }
      return defaultState;
   }
}
