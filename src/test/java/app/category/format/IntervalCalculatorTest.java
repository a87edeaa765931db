/*
 * Checks the scheduler in IntervalCalculator, where each entry point returns a SchedulerState with
 * queue, last time, interval, step, ease and fail count for recognition (Rec) and reproduction
 * (Rep). Calls that take a state get the previous one as flat pairs, recognition first, in this
 * order: queues, times, intervals, steps, eases, fails. finishAnswer follows answer when the final
 * queue matters.
 */
package app.category.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.category.format.IntervalCalculator.Options;
import app.category.format.IntervalCalculator.SchedulerState;
import ru.prideren.data.entities.db.Word;
import settings.StudySettings;
import training.ExerciseType;

/** The scheduler's rules: intervals, the queue each answer leads to, both-modes study. */
@RunWith(RobolectricTestRunner.class)
public class IntervalCalculatorTest {

    /**
     * Intervals below are whole multiples of this unit, so the expected values read as days.
     */
    private static final long DAY = IntervalCalculator.ONE_DAY;
    private static final Options OPTIONS = new Options(100 * DAY);
    private static final int NEW = QueueState.NEW.getValue();
    private static final int LEARNING = QueueState.NEW_IN_PROGRESS.getValue();
    private static final int LEARNED = QueueState.LEARNED.getValue();

    @Test
    public void intervalsGrowByStepAndEaseUpToTheMaximum() {
        // Step 1 yields one day and step 2 yields six days.
        assertEquals(DAY, (long) IntervalCalculator.calculateInterval(1, 2.5f, 0L, 100 * DAY));
        assertEquals(6 * DAY, (long) IntervalCalculator.calculateInterval(2, 2.5f, DAY, 100 * DAY));
        // From step 3 on, the previous interval is multiplied by the ease: 6 × 2.5 = 15 days and
        // 30 × 1.3 = 39 days.
        assertEquals(15 * DAY, (long) IntervalCalculator.calculateInterval(3, 2.5f, 6 * DAY, 100 * DAY));
        assertEquals(39 * DAY, (long) IntervalCalculator.calculateInterval(4, 1.3f, 30 * DAY, 100 * DAY));
        // Here 40 × 2.5 reaches the 100-day maximum, and the result is null rather than a capped
        // interval.
        assertNull(IntervalCalculator.calculateInterval(5, 2.5f, 40 * DAY, 100 * DAY));
    }

    @Test
    public void rightAnswersLeadFromLearningThroughTheStepsToCompletelyLearned() {
        // In learning since 1000, due after 30 seconds; a right answer at 2000 makes it learned.
        SchedulerState s = IntervalCalculator.answer(2000, ExerciseType.RECOGNITION, StudySettings.RECOGNITION, OPTIONS,
                LEARNING, NEW, 1000L, null, 30L, null, 1, 0, 2.5f, 2.5f, 0, 0);
        // The word is learned at step 1, with that step's one-day interval and the answer time as
        // its last time.
        assertEquals(LEARNED, s.queueRec);
        assertEquals(1, s.stepRec);
        assertEquals(DAY, (long) s.intervalRec);
        assertEquals(2000L, (long) s.timeRec);
        // Under RECOGNITION settings the reproduction side stays as it was.
        assertEquals(NEW, s.queueRep);
        assertNull(s.timeRep);

        s = IntervalCalculator.answer(3000, ExerciseType.RECOGNITION, StudySettings.RECOGNITION, OPTIONS,
                LEARNED, NEW, 2000L, null, 6 * DAY, null, 2, 0, 2.5f, 2.5f, 0, 0);
        assertEquals(3, s.stepRec);
        assertEquals(15 * DAY, (long) s.intervalRec);
        // 15 days is under the maximum, so finishAnswer keeps the word learned.
        s = IntervalCalculator.finishAnswer(3000, ExerciseType.RECOGNITION, 2, OPTIONS, s);
        assertEquals(LEARNED, s.queueRec);

        // At step 4 with 60 days, the next interval of 60 × 2.5 = 150 days passes the maximum, so
        // finishAnswer retires the word with no interval and step 0.
        s = IntervalCalculator.answer(4000, ExerciseType.RECOGNITION, StudySettings.RECOGNITION, OPTIONS,
                LEARNED, NEW, 3000L, null, 60 * DAY, null, 4, 0, 2.5f, 2.5f, 0, 0);
        s = IntervalCalculator.finishAnswer(4000, ExerciseType.RECOGNITION, 4, OPTIONS, s);
        assertEquals(QueueState.COMPLETELY_LEARNED.getValue(), s.queueRec);
        assertNull(s.intervalRec);
        assertEquals(0, s.stepRec);
    }

    @Test
    public void aRightAnswerToANewWordMeansItIsKnownAndBothModesMoveTogether() {
        // Under BOTH, the recognition side follows a reproduction answer, and its time is set too.
        SchedulerState s = IntervalCalculator.answer(500, ExerciseType.REPRODUCTION, StudySettings.BOTH, OPTIONS,
                NEW, NEW, null, null, null, null, 0, 0, 2.5f, 2.5f, 0, 0);
        assertEquals(QueueState.ALREADY_KNOWN.getValue(), s.queueRep);
        assertEquals(QueueState.ALREADY_KNOWN.getValue(), s.queueRec);
        assertEquals(500L, (long) s.timeRec);
    }

    @Test
    public void aWrongAnswerStartsLearningOverWithLessEase() {
        // Only reproduction restarts: step 1, the learning interval, fails 3 + 1 = 4, and ease 1.4
        // lowered to MIN_EASE; recognition keeps its queue and ease.
        SchedulerState s = IntervalCalculator.repeatStart(900, ExerciseType.REPRODUCTION, OPTIONS,
                LEARNED, LEARNED, 100L, 100L, 6 * DAY, 6 * DAY, 2, 2, 2.5f, 1.4f, 0, 3);
        assertEquals(LEARNING, s.queueRep);
        assertEquals(1, s.stepRep);
        assertEquals(IntervalCalculator.LEARNING_INTERVAL, (long) s.intervalRep);
        assertEquals(900L, (long) s.timeRep);
        assertEquals(4, s.failRep);
        assertEquals(IntervalCalculator.MIN_EASE, s.easeRep, 0.0001f);
        assertEquals(LEARNED, s.queueRec);
        assertEquals(2.5f, s.easeRec, 0f);
        // A new word has nothing to restart.
        assertNull(IntervalCalculator.repeatStart(900, ExerciseType.RECOGNITION, OPTIONS,
                NEW, NEW, null, null, null, null, 0, 0, 2.5f, 2.5f, 0, 0));
    }

    @Test
    public void startingKnowingResettingAndReschedulingSetTheWholeSchedule() {
        // Under a single-mode setting, start moves only the exercised mode into learning; under
        // BOTH it moves both.
        SchedulerState started = IntervalCalculator.start(700, ExerciseType.RECOGNITION, StudySettings.RECOGNITION,
                NEW, NEW, null, null, null, null, 0, 0, 2.5f, 2.5f, 0, 0);
        assertEquals(LEARNING, started.queueRec);
        assertEquals(NEW, started.queueRep);
        started = IntervalCalculator.start(700, ExerciseType.RECOGNITION, StudySettings.BOTH,
                NEW, NEW, null, null, null, null, 0, 0, 2.5f, 2.5f, 0, 0);
        assertEquals(LEARNING, started.queueRep);

        SchedulerState known = IntervalCalculator.schedule(800);
        assertEquals(QueueState.ALREADY_KNOWN.getValue(), known.queueRec);
        assertNull(known.intervalRep);

        Word word = new Word();
        // applyTo writes the state onto the entity's fields.
        IntervalCalculator.initial(900).applyTo(word);
        assertEquals(LEARNING, word.getQueueReproduction());
        assertEquals(1, word.getStepRecognition());
        assertEquals(900L, (long) word.getTsLastRecognition());
        assertEquals(IntervalCalculator.LEARNING_INTERVAL, (long) word.getIntervalReproduction());

        // Queue, step, ease and fails pass through unchanged; time plus interval puts the word due
        // at now + delay = 1600.
        SchedulerState later = IntervalCalculator.reschedule(1000, 600, LEARNED, LEARNING, 3, 1, 2.2f, 2.5f, 1, 0);
        assertEquals(LEARNED, later.queueRec);
        assertEquals(3, later.stepRec);
        assertEquals(2.2f, later.easeRec, 0f);
        assertEquals(1000L + 600L, later.timeRep + later.intervalRep);
    }
}
