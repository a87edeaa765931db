package app.category.format;

import ru.prideren.data.entities.db.Word;
import ru.prideren.data.preferences.AppPreferences;
import settings.StudySettings;
import training.ExerciseType;

/**
 * The spaced-repetition scheduler. Each word has one schedule per mode (recognition and
 * reproduction): queue, time of the last change and interval until it is due (Unix seconds),
 * step, ease factor and number of fails.
 * <ul>
 * <li>NEW: not started. Starting puts it in learning; a right answer means it is already known.
 * <li>NEW_IN_PROGRESS: learning, due again LEARNING_INTERVAL seconds after each answer. A right
 * answer makes it LEARNED at step 1.
 * <li>LEARNED: repeated at growing intervals. Each right answer is one step further; the interval
 * is one day at step 1, six days at step 2, then the previous interval times the ease factor. An
 * interval that reaches the maximum makes it COMPLETELY_LEARNED.
 * <li>A wrong answer counts a fail and starts learning over; a word that was learned also loses
 * LAPSE_EASE_PENALTY of its ease factor, down to MIN_EASE.
 * </ul>
 * In both-modes study an answer in one mode moves both modes.
 */
public class IntervalCalculator {
    public static final long LEARNING_INTERVAL = 30L;
    public static final long ONE_DAY = 24L * 60L * 60L;
    public static final long DEFAULT_MAX_INTERVAL = 180L * ONE_DAY;
    public static final float START_EASE = 2.5F;
    public static final float MIN_EASE = 1.3F;
    public static final float LAPSE_EASE_PENALTY = 0.2F;

    /**
     * The user's interval settings: the longest interval, in seconds, before a word counts as
     * completely learned.
     */
    public static class Options {
        public final long maxInterval;

        public Options(long maxInterval) {
            this.maxInterval = maxInterval;
        }
    }

    /**
     * The schedule of one word in both modes, as stored in its WORD columns.
     */
    public static class SchedulerState {
        public int queueRec;
        public int queueRep;
        public Long timeRec;
        public Long timeRep;
        public Long intervalRec;
        public Long intervalRep;
        public int stepRec;
        public int stepRep;
        public float easeRec;
        public float easeRep;
        public int failRec;
        public int failRep;

        public SchedulerState(int queueRec, int queueRep, Long timeRec, Long timeRep, Long intervalRec, Long intervalRep,
                              int stepRec, int stepRep, float easeRec, float easeRep, int failRec, int failRep) {
            this.queueRec = queueRec;
            this.queueRep = queueRep;
            this.timeRec = timeRec;
            this.timeRep = timeRep;
            this.intervalRec = intervalRec;
            this.intervalRep = intervalRep;
            this.stepRec = stepRec;
            this.stepRep = stepRep;
            this.easeRec = easeRec;
            this.easeRep = easeRep;
            this.failRec = failRec;
            this.failRep = failRep;
        }

        public void applyTo(Word word) {
            word.setQueueRecognition(queueRec);
            word.setQueueReproduction(queueRep);
            word.setTsLastRecognition(timeRec);
            word.setTsLastReproduction(timeRep);
            word.setIntervalRecognition(intervalRec);
            word.setIntervalReproduction(intervalRep);
            word.setStepRecognition(stepRec);
            word.setStepReproduction(stepRep);
            word.setEfRecognition(easeRec);
            word.setEfReproduction(easeRep);
            word.setFailsRecognition(failRec);
            word.setFailsReproduction(failRep);
        }
    }

    /** The schedule of one mode while it is being changed. */
    private static class Side {
        int queue;
        Long time;
        Long interval;
        int step;
        float ease;
        int fail;
    }

    public static Options readOptions(AppPreferences preferences) {
        return preferences.getIntervalSettings();
    }

    public static long getMaxInterval(AppPreferences preferences) {
        return readOptions(preferences).maxInterval;
    }

    /**
     * The interval, in seconds, after a right answer that brought a learned word to step: one day
     * at step 1, six days at step 2, then previousInterval times the ease factor. Null when it
     * reaches maxInterval: the word is then completely learned.
     */
    public static Long calculateInterval(int step, float ef, Long previousInterval, long maxInterval) {
        long interval;
        if (step <= 1) {
            interval = ONE_DAY;
        } else if (step == 2) {
            interval = 6 * ONE_DAY;
        } else {
            interval = Math.round((previousInterval != null ? previousInterval : 6 * ONE_DAY) * (double) ef);
        }
        return interval >= maxInterval ? null : interval;
    }

    /** The word is already known in both modes, as of ts. */
    public static SchedulerState schedule(long ts) {
        return new SchedulerState(QueueState.ALREADY_KNOWN.getValue(), QueueState.ALREADY_KNOWN.getValue(), ts, ts,
                null, null, 0, 0, START_EASE, START_EASE, 0, 0);
    }

    /** Learning starts from the beginning in both modes, as of now. */
    public static SchedulerState initial(long now) {
        return new SchedulerState(QueueState.NEW_IN_PROGRESS.getValue(), QueueState.NEW_IN_PROGRESS.getValue(), now, now,
                LEARNING_INTERVAL, LEARNING_INTERVAL, 1, 1, START_EASE, START_EASE, 0, 0);
    }

    /**
     * Keeps the word's queues, steps, ease factors and fails, and makes both modes due delay
     * seconds after ts.
     */
    public static SchedulerState reschedule(long ts, long delay, int qRec, int qRep, int sRec, int sRep,
                                            float eRec, float eRep, int fRec, int fRep) {
        return new SchedulerState(qRec, qRep, ts, ts, delay, delay, sRec, sRep, eRec, eRep, fRec, fRep);
    }

    /**
     * Starts learning a new word in the answered mode, and in the other mode too in both-modes
     * study. A mode that is not NEW is left as it is.
     */
    public static SchedulerState start(long now, ExerciseType mode, StudySettings settings,
                                       int qRec, int qRep, Long tRec, Long tRep, Long iRec, Long iRep,
                                       int sRec, int sRep, float eRec, float eRep, int fRec, int fRep) {
        SchedulerState state = new SchedulerState(qRec, qRep, tRec, tRep, iRec, iRep, sRec, sRep, eRec, eRep, fRec, fRep);
        for (ExerciseType m : settings.isBothModes() ? ExerciseType.values() : new ExerciseType[]{mode}) {
            Side side = get(state, m);
            if (side.queue == QueueState.NEW.getValue()) {
                startLearning(side, now);
                set(state, m, side);
            }
        }
        return state;
    }

    /**
     * A right answer in mode: a new word is already known, a word in learning becomes learned, a
     * learned word goes one step further. finishAnswer then marks a word whose interval reached
     * the maximum as completely learned.
     */
    public static SchedulerState answer(long now, ExerciseType mode, StudySettings settings, Options options,
                                        int qRec, int qRep, Long tRec, Long tRep, Long iRec, Long iRep,
                                        int sRec, int sRep, float eRec, float eRep, int fRec, int fRep) {
        SchedulerState state = new SchedulerState(qRec, qRep, tRec, tRep, iRec, iRep, sRec, sRep, eRec, eRep, fRec, fRep);
        Side side = get(state, mode);
        if (side.queue == QueueState.NEW.getValue()) {
            side.queue = QueueState.ALREADY_KNOWN.getValue();
            side.interval = null;
            side.step = 0;
        } else if (side.queue == QueueState.NEW_IN_PROGRESS.getValue()) {
            side.queue = QueueState.LEARNED.getValue();
            side.step = 1;
            side.interval = calculateInterval(side.step, side.ease, side.interval, options.maxInterval);
        } else if (side.queue == QueueState.LEARNED.getValue()) {
            side.step += 1;
            side.interval = calculateInterval(side.step, side.ease, side.interval, options.maxInterval);
        }
        side.time = now;
        set(state, mode, side);
        if (settings.isBothModes()) {
            set(state, other(mode), side);
        }
        return state;
    }

    /**
     * Ends an answer: a learned mode whose interval is gone or has reached the maximum is completely
     * learned, with no interval and step 0. The rule needs only the state and the maximum.
     */
    public static SchedulerState finishAnswer(long now, ExerciseType mode, int step, Options options, SchedulerState state) {
        for (ExerciseType m : ExerciseType.values()) {
            Side side = get(state, m);
            if (side.queue == QueueState.LEARNED.getValue()
                    && (side.interval == null || side.interval >= options.maxInterval)) {
                side.queue = QueueState.COMPLETELY_LEARNED.getValue();
                side.interval = null;
                side.step = 0;
                set(state, m, side);
            }
        }
        return state;
    }

    /**
     * A wrong answer in mode: one more fail, and learning starts over; a word that was learned also
     * loses some ease. Null for a new word, which has nothing to repeat.
     */
    public static SchedulerState repeatStart(long now, ExerciseType mode, Options options,
                                             int qRec, int qRep, Long tRec, Long tRep, Long iRec, Long iRep,
                                             int sRec, int sRep, float eRec, float eRep, int fRec, int fRep) {
        SchedulerState state = new SchedulerState(qRec, qRep, tRec, tRep, iRec, iRep, sRec, sRep, eRec, eRep, fRec, fRep);
        Side side = get(state, mode);
        if (side.queue == QueueState.NEW.getValue()) {
            return null;
        }
        if (side.queue == QueueState.LEARNED.getValue() || side.queue == QueueState.COMPLETELY_LEARNED.getValue()) {
            side.ease = Math.max(MIN_EASE, side.ease - LAPSE_EASE_PENALTY);
        }
        side.fail += 1;
        startLearning(side, now);
        set(state, mode, side);
        return state;
    }

    private static void startLearning(Side side, long now) {
        side.queue = QueueState.NEW_IN_PROGRESS.getValue();
        side.time = now;
        side.interval = LEARNING_INTERVAL;
        side.step = 1;
    }

    private static ExerciseType other(ExerciseType mode) {
        return mode == ExerciseType.RECOGNITION ? ExerciseType.REPRODUCTION : ExerciseType.RECOGNITION;
    }

    private static Side get(SchedulerState state, ExerciseType mode) {
        Side side = new Side();
        boolean rec = mode == ExerciseType.RECOGNITION;
        side.queue = rec ? state.queueRec : state.queueRep;
        side.time = rec ? state.timeRec : state.timeRep;
        side.interval = rec ? state.intervalRec : state.intervalRep;
        side.step = rec ? state.stepRec : state.stepRep;
        side.ease = rec ? state.easeRec : state.easeRep;
        side.fail = rec ? state.failRec : state.failRep;
        return side;
    }

    private static void set(SchedulerState state, ExerciseType mode, Side side) {
        if (mode == ExerciseType.RECOGNITION) {
            state.queueRec = side.queue;
            state.timeRec = side.time;
            state.intervalRec = side.interval;
            state.stepRec = side.step;
            state.easeRec = side.ease;
            state.failRec = side.fail;
        } else {
            state.queueRep = side.queue;
            state.timeRep = side.time;
            state.intervalRep = side.interval;
            state.stepRep = side.step;
            state.easeRep = side.ease;
            state.failRep = side.fail;
        }
    }
}
