package ru.prideren.data.repository;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import app.category.format.AppDatabase;
import app.category.format.Language;
import app.category.format.QueueState;
import ru.prideren.data.repository.SelectionMode;
import app.category.format.WordQueries;
import app.model.BackupOptions;
import config.BuildFlags;
import exercise.ExerciseItem;
import exercise.ExerciseMode;
import exercise.ExerciseType;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

import language.LocaleResolver;
import ru.prideren.data.entities.db.Word;
import ru.prideren.data.preferences.AppPreferences;
import ru.prideren.data.preferences.ProgressPreferences;
import settings.ChoiceMode;
import settings.StudySettings;
import util.Result;

/**
 * Raw SQL here is built by concatenation, so every spliced value must be a number, a column name,
 * or a pre-escaped string.
 */
public class WordRepository {
    private final AppDatabase database;
    private final AppPreferences preferences;
    private final Random random = new Random();
    private final ReentrantLock lock = new ReentrantLock();

    // SQL condition matching words in any of the given queues; prefix is the table alias with its dot
    private static String buildQueueFilter(List<QueueState> queues, String prefix) {
        List<String> conditions = new ArrayList<>(queues.size());
        // NEW, ALREADY_KNOWN and COMPLETELY_LEARNED need both queues to equal the code.
        // NEW_IN_PROGRESS matches either queue. Any other state is matched as LEARNED in either
        // queue.
        for (QueueState queue : queues) {
            if (queue == QueueState.NEW || queue == QueueState.ALREADY_KNOWN || queue == QueueState.COMPLETELY_LEARNED) {
                conditions.add("(" + prefix + "q_rec = " + queue.getCode() + " AND " + prefix + "q_rep = " + queue.getCode() + ")");
            } else if (queue == QueueState.NEW_IN_PROGRESS) {
                conditions.add("(" + prefix + "q_rec = " + queue.getCode() + " OR " + prefix + "q_rep = " + queue.getCode() + ")");
            } else {
                QueueState learned = QueueState.LEARNED;
                conditions.add("(" + prefix + "q_rec = " + learned.getCode() + " OR " + prefix + "q_rep = " + learned.getCode() + ")");
            }
        }
        // An empty list yields the SQL literal 0, which matches no row.
        if (conditions.isEmpty()) {
            return "0";
        }
        // Several conditions are wrapped in parentheses so the OR group stays intact when ANDed
        // with other conditions.
        return conditions.size() == 1 ? conditions.get(0) : "(" + TextUtils.join(" OR ", conditions) + ")";
    }

    private Integer countLearningWords(boolean conjunction, boolean fromStudyStartDate) throws Exception {
        r8.a_2 dateFrom = fromStudyStartDate ? PeriodBounds.getStart() : null;
        r8.a_2 dateTo = fromStudyStartDate ? PeriodBounds.getEnd() : null;
        // Only moves from NEW_IN_PROGRESS to LEARNED are counted. The bounds stay null unless
        // fromStudyStartDate is set.
        List<Pair<QueueState, QueueState>> queues = Collections.singletonList(Pair.create(QueueState.NEW_IN_PROGRESS, QueueState.LEARNED));
        return countLogEntries(queues, conjunction ? ExerciseMode.RECOGNITION_OR_REPRODUCTION : ExerciseMode.RECOGNITION_AND_REPRODUCTION, dateFrom, dateTo, true, false);
    }

    private Counts computeWordCounts(r8.a_2 start, r8.a_2 end) {
        int learningCount;
        int alreadyKnownCount;
        // newCount counts moves from NEW_IN_PROGRESS to LEARNED in both modes. alreadyKnownCount
        // counts LEARNED to COMPLETELY_LEARNED. knownCount counts NEW or ALREADY_KNOWN into
        // ALREADY_KNOWN in either mode.
        int newCount = countLogEntries(Collections.singletonList(Pair.create(QueueState.NEW_IN_PROGRESS, QueueState.LEARNED)), ExerciseMode.RECOGNITION_AND_REPRODUCTION, start, end, true, false);
        List<Pair<QueueState, QueueState>> learnedQueues = Collections.singletonList(Pair.create(QueueState.LEARNED, QueueState.COMPLETELY_LEARNED));
        learningCount = countLearnedWordsBetween(start, end);
        alreadyKnownCount = countLogEntries(learnedQueues, ExerciseMode.RECOGNITION_AND_REPRODUCTION, start, end, true, false);
        // fixedEnd is only stored in the result. The counts above use end as given.
        r8.a_2 fixedEnd = end != null ? end.N(0, 0, 0, 0, 0, 1, 0, r8.a_2.a_3.Spillover) : null;
        int knownCount = countLogEntries(Arrays.asList(Pair.create(QueueState.NEW, QueueState.ALREADY_KNOWN), Pair.create(QueueState.ALREADY_KNOWN, QueueState.ALREADY_KNOWN)), ExerciseMode.RECOGNITION_OR_REPRODUCTION, start, end, true, false);
        // Argument order: the learned-between count fills learningCount, alreadyKnownCount fills
        // learnedCount, and knownCount fills completedCount.
        return new Counts(newCount, learningCount, alreadyKnownCount, knownCount, start, fixedEnd);
    }

    private Result loadLastSession() throws Exception {
        Long sessionTime = getNextReviewTime();
        if (sessionTime == null) {
            return Result.empty();
        }
        return Result.of(sessionTime);
    }

    /**
     * The order is: named before unnamed, enabled before disabled, default names in list order
     * before other names, then word text. Two unnamed options compare equal whatever else differs.
     */
    private static int compareWords(BackupOptions first, BackupOptions second, Language wordRole, Locale locale) {
        if (first.getName() != null && second.getName() == null) {
            return -1;
        }
        if (first.getName() == null && second.getName() != null) {
            return 1;
        }
        if (first.getName() == null && second.getName() == null) {
            return 0;
        }

        if (first.isEnabled() && !second.isEnabled()) {
            return -1;
        }
        if (!first.isEnabled() && second.isEnabled()) {
            return 1;
        }

        int firstDefaultIdx = BackupOptions.getDefaultNames().indexOf(first.getName());
        int secondDefaultIdx = BackupOptions.getDefaultNames().indexOf(second.getName());
        if (firstDefaultIdx != -1 && (secondDefaultIdx == -1 || firstDefaultIdx < secondDefaultIdx)) {
            return -1;
        }
        if (secondDefaultIdx != -1 && (firstDefaultIdx == -1 || secondDefaultIdx < firstDefaultIdx)) {
            return 1;
        }

        String lhs = wordRole.getWord(first).toLowerCase(locale);
        String rhs = wordRole.getWord(second).toLowerCase(locale);

        // Only the first match of the language's pattern is removed from each side.
        Pattern articleRemover = LocaleResolver.forLanguage(wordRole.getLowerCode()).getPattern();
        if (articleRemover != null) {
            lhs = articleRemover.matcher(lhs).replaceFirst("");
            rhs = articleRemover.matcher(rhs).replaceFirst("");
        }

        // NFD splits an accented letter into its base letter plus a combining mark. So "école"
        // sorts among words starting with "e" instead of after "z".
        lhs = Normalizer.normalize(lhs, Normalizer.Form.NFD);
        rhs = Normalizer.normalize(rhs, Normalizer.Form.NFD);

        return lhs.compareTo(rhs);
    }

    private Result<ExerciseItem> getWordForSession(Long sessionTime, SelectionMode mode, boolean spelling, boolean active, boolean deckMode) throws Exception {
        Word selectedWord = null;
        ExerciseType exerciseType = null;

        // Selection runs under the lock, so only one thread picks a word at a time. DEMO_MODE
        // always gives RECOGNITION.
        lock.lock();
        if (BuildFlags.DEMO_MODE) {
            exerciseType = ExerciseType.RECOGNITION;
            selectedWord = WordQueries.resetScrivereWord(database);
        } else {
            Pair<Word, ExerciseType> selection = pickRandomWord(sessionTime, mode, spelling, active, deckMode);
            if (selection != null) {
                selectedWord = selection.first;
                exerciseType = selection.second;
            }
        }
        lock.unlock();

        return buildSessionData(selectedWord, exerciseType, null);
    }

    private List getFieldsWithValues() throws Exception {
        List<Language> languages = new ArrayList<>();
        // Each language appears once, in the order it is first found with non-empty text in some
        // option.
        for (BackupOptions option : database.getBackupDao().getAll()) {
            for (Language wordRole : Language.values()) {
                if (!TextUtils.isEmpty(wordRole.getWord(option)) && !languages.contains(wordRole)) {
                    languages.add(wordRole);
                }
            }
        }
        return languages;
    }

    private List buildPeriodStatistics(Period period, r8.a_2 start, r8.a_2 end) throws Exception {
        List<Counts> results = new ArrayList<>();
        if (period == Period.DAY) {
            for (r8.a_2 d : PeriodBounds.splitDays(start, end)) {
                results.add(computeWordCounts(d, d.S(1)));
            }
        } else {
            // Segments are chained so each end becomes the next start, leaving no gap or overlap.
            // The do-while always yields at least one Counts.
            r8.a_2 segmentStart = start;
            r8.a_2 segmentEnd = period == Period.WEEK
                    ? segmentStart.S(7)
                    : segmentStart.R(0, 1, 0, 0, 0, 0, 0, r8.a_2.a_3.FirstDay);
            do {
                results.add(computeWordCounts(segmentStart, segmentEnd));
                r8.a_2 next = period == Period.WEEK
                        ? segmentEnd.S(7)
                        : segmentEnd.R(0, 1, 0, 0, 0, 0, 0, r8.a_2.a_3.FirstDay);
                segmentStart = segmentEnd;
                segmentEnd = next;
            } while (segmentStart.L(end));
        }
        return results;
    }

    // Streak of consecutive days with learned words that reaches today or yesterday, and the longest streak
    private IntPair computeStreaks() throws Exception {
        long inProgress = QueueState.NEW_IN_PROGRESS.getCode();
        long learned = QueueState.LEARNED.getCode();
        // A word counts only once both its recognition and its reproduction entries moved from
        // NEW_IN_PROGRESS to LEARNED. It is dated by the later of the two local dates.
        Cursor cursor = database.getDatabase().rawQuery(
                "SELECT COUNT(*) AS _count, MAX(lrec.local_date, lrep.local_date) AS _date" +
                        " FROM log lrec" +
                        " INNER JOIN log lrep ON lrep.word_id = lrec.word_id AND lrep.queue = " + inProgress + " AND lrep.nqueue = " + learned + " AND lrep.mode = " + ExerciseType.REPRODUCTION.getValue() +
                        " WHERE lrec.queue = " + inProgress + " AND lrec.nqueue = " + learned + " AND lrec.mode = " + ExerciseType.RECOGNITION.getValue() +
                        " GROUP BY _date" +
                        " ORDER BY _date", null
        );

        r8.a_2 today = r8.a_2.T(TimeZone.getDefault());
        String todayKey = today.m("YYYY-MM-DD");
        String yesterdayKey = today.O(1).m("YYYY-MM-DD");

        int previousStreak = 0;
        int maxStreak = 0;
        int activeStreak = 0;
        int index = 0;
        r8.a_2 previousDate = null;

        while (cursor.moveToNext()) {
            int count = cursor.getInt(0);
            String dateString = cursor.getString(1);
            r8.a_2 currentDate = new r8.a_2(dateString);

            // A row extends the run only when its date equals previousDate.S(1). Otherwise the
            // longer of the finished run and activeStreak is kept, and counting restarts. Example:
            // three linked rows, then a row dated today that does not link, return (1, 3).
            if (count > 0 && (index == 0 || currentDate.equals(previousDate.S(1)))) {
                previousStreak++;
            } else {
                activeStreak = Math.max(previousStreak, activeStreak);
                previousStreak = count > 0 ? 1 : 0;
            }

            // The first value is the run as of a row dated today or yesterday. Dates are compared
            // as text, so the key format must match local_date exactly. If neither day has a row,
            // it stays 0.
            if (dateString.equals(yesterdayKey) || dateString.equals(todayKey)) {
                maxStreak = Math.max(maxStreak, previousStreak);
            }

            index++;
            previousDate = currentDate;
        }

        // The final run never reaches the else branch, so it is folded in here.
        int longestStreak = Math.max(previousStreak, activeStreak);
        cursor.close();
        return new IntPair(maxStreak, longestStreak);
    }

    private Result<ExerciseItem> buildSessionData(Word word, ExerciseType exerciseType, Collection<Long> wordIds) {
        if (word == null || exerciseType == null) {
            return Result.empty();
        }

        List<BackupOptions> latestOptions = getWordLearningStates(word, true, true, true);
        List<BackupOptions> allOptions = getWordLearningStates(word, false, false, false);

        // If there are no latest options and the word's queue for this exercise is LEARNED, every
        // option with text in the preferred language is added instead. This adds to the returned
        // list, so that list must be mutable.
        if (latestOptions.isEmpty()) {
            int queueValue = exerciseType == ExerciseType.RECOGNITION ? word.getQueueRecognition() : word.getQueueReproduction();
            if (queueValue == QueueState.LEARNED.getCode()) {
                Language wordRole = preferences.getLanguage();
                for (BackupOptions option : allOptions) {
                    if (!TextUtils.isEmpty(wordRole.getWord(option))) {
                        latestOptions.add(option);
                    }
                }
            }
        }

        List<Word> optionsList;
        // A null wordIds means options are chosen from preferences. An empty collection means no
        // options.
        if (wordIds == null) {
            ChoiceMode fullSession = preferences.getSelection();
            // Words still in NEW get no options. Recognition needs BOTH, and reproduction needs
            // BOTH or FOREIGN.
            boolean hasOptions = exerciseType == ExerciseType.RECOGNITION
                    ? word.getQueueRecognition() != QueueState.NEW.getCode() && fullSession == ChoiceMode.BOTH
                    : word.getQueueReproduction() != QueueState.NEW.getCode() && (fullSession == ChoiceMode.BOTH || fullSession == ChoiceMode.FOREIGN);
            optionsList = hasOptions ? pickQuizOptions(word, allOptions) : Collections.emptyList();
        } else if (wordIds.isEmpty()) {
            optionsList = Collections.emptyList();
        } else {
            List<String> orderClauses = new ArrayList<>(wordIds.size());
            int order = 0;
            for (Long id : wordIds) {
                orderClauses.add("WHEN " + id.longValue() + " THEN " + order);
                order++;
            }
            // The query keeps the order of wordIds. For example, ids [7, 3] give "ORDER BY CASE ID
            // WHEN 7 THEN 0 WHEN 3 THEN 1 END".
            optionsList = database.getWordDao().query(" WHERE ID IN (" + joinIds(wordIds, 0L) + ") ORDER BY CASE ID " + String.join(" ", orderClauses) + " END");
        }

        return Result.of(new ExerciseItem(word, exerciseType, latestOptions, allOptions, optionsList));
    }

    private DailyProgress buildStatistics(r8.a_2 dayStart, r8.a_2 dayEnd) throws Exception {
        ProgressPreferences progress = preferences.getProgress();
        int count = countNewWords(progress.getCurrentPeriodId(), preferences.getLanguage());
        // The all-time counts use null bounds. The second Counts covers dayStart to dayEnd.
        return new DailyProgress(count, computeWordCounts(null, null), computeWordCounts(dayStart, dayEnd));
    }

    private List<BackupOptions> getWordLearningStates(Word word, boolean linkedWords, boolean includeDeleted, boolean latestOnly) {
        if (word == null) {
            return Collections.emptyList();
        }
        List<Word> words = new ArrayList<>(1);
        words.add(word);
        return getCategoriesOfWords(words, linkedWords, includeDeleted, latestOnly);
    }

    private Word loadWord(Long wordId, boolean markVisited) throws Exception {
        Word word = database.getWordDao().findById(wordId);
        // With markVisited, the loaded word is written back unchanged.
        if (markVisited) {
            database.getWordDao().update(word);
        }
        return word;
    }

    private void deleteUnusedAudio(Collection<String> audioIds) {
        if (audioIds.isEmpty()) {
            return;
        }
        String filter = "ID IN (" + joinEscapedStrings(audioIds) + ")";
        // Only audio rows with no remaining WORD_AUDIO reference are deleted. The ids come
        // pre-escaped from joinEscapedStrings.
        database.getDatabase().execSQL("DELETE FROM AUDIO WHERE " + filter + " AND NOT EXISTS (SELECT AUDIO_ID FROM WORD_AUDIO WHERE AUDIO_ID = AUDIO.ID LIMIT 1)");
    }

    private Pair<Word, ExerciseType> selectRandomWordToReview(long sessionTime, Long categoryId, String contentSuffix, String categorySuffix, StudySettings mode, boolean categoryFilter, boolean includeThirtyMinuteCards, Long excludeWordId) {
        int recComparison = QueueState.LEARNED.getCode();
        int repComparison = QueueState.COMPLETELY_LEARNED.getCode();

        boolean includeRecognition = mode != StudySettings.REPRODUCTION;
        String recCondition = "0";
        if (includeRecognition) {
            // A word is due for recognition when its recognition queue is LEARNED and its
            // reproduction queue is LEARNED or COMPLETELY_LEARNED. It must also have t_rec + i_rec
            // at or below sessionTime, which becomes sessionTime + 30 with
            // includeThirtyMinuteCards.
            recCondition = "(w.q_rec = " + recComparison + " AND w.q_rep IN (" + recComparison + ", " + repComparison + ") AND w.t_rec IS NOT NULL AND w.i_rec IS NOT NULL AND w.t_rec + w.i_rec <= " + sessionTime + (!includeThirtyMinuteCards ? "" : " + 30") + ")";
        }

        boolean includeReproduction = mode != StudySettings.RECOGNITION;
        String repCondition = "0";
        if (includeReproduction) {
            repCondition = "(w.q_rep = " + recComparison + " AND w.q_rec IN (" + recComparison + ", " + repComparison + ") AND w.t_rep IS NOT NULL AND w.i_rep IS NOT NULL AND w.t_rep + w.i_rep <= " + sessionTime + (!includeThirtyMinuteCards ? "" : " + 30") + ")";
        }

        StringBuilder queryBuilder = new StringBuilder("SELECT DISTINCT ");
        ie.d_2.c(queryBuilder, "w", database.getWordDao().getColumnNames());
        queryBuilder.append(", ").append(recCondition).append(" AS _mode_rec_allowed, ").append(repCondition).append(" AS _mode_rep_allowed");
        queryBuilder.append(" FROM word w");
        queryBuilder.append(" INNER JOIN word_category wc ON wc.word_id = w.id");
        queryBuilder.append(" INNER JOIN category c ON c.id = wc.category_id");
        queryBuilder.append(" WHERE 1");
        queryBuilder.append(categoryFilter ? " AND c.is_selected" : "");
        // categorySuffix and contentSuffix are spliced in as column names and must be nothing
        // else.
        queryBuilder.append(" AND c.").append(categorySuffix).append(" IS NOT NULL");
        // A category or word whose reg is null is kept for every categoryId.
        queryBuilder.append(categoryId != null ? " AND (c.reg IS NULL OR c.reg = " + categoryId + ")" : "");
        queryBuilder.append(" AND w.").append(contentSuffix).append(" IS NOT NULL");
        queryBuilder.append(categoryId != null ? " AND (w.reg IS NULL OR w.reg = " + categoryId + ")" : "");
        queryBuilder.append(" AND ");
        // SQLite resolves these select-list aliases in WHERE. A disabled mode's condition is the
        // literal 0, so its alias is always false.
        if (!includeRecognition || !includeReproduction) {
            if (includeRecognition) {
                queryBuilder.append("_mode_rec_allowed");
            } else {
                queryBuilder.append("_mode_rep_allowed");
            }
        } else {
            queryBuilder.append("(_mode_rec_allowed OR _mode_rep_allowed)");
        }

        queryBuilder.append(excludeWordId != null ? " AND w.id != " + excludeWordId : "");
        // Most overdue words come first, and ties go to the smaller s value. A word that is
        // LEARNED in both queues uses the earlier of its two times.
        queryBuilder.append(" ORDER BY CASE");

        queryBuilder.append("   WHEN w.q_rec = ").append(recComparison).append(" AND w.q_rep = ").append(recComparison).append(" THEN MIN(t_rec + i_rec, t_rep + i_rep)");
        queryBuilder.append("   WHEN w.q_rec = ").append(recComparison).append(" THEN t_rec + i_rec");
        queryBuilder.append("   WHEN w.q_rep = ").append(recComparison).append(" THEN t_rep + i_rep");
        queryBuilder.append(" END ASC, CASE");

        queryBuilder.append("   WHEN w.q_rec = ").append(recComparison).append(" AND w.q_rep = ").append(recComparison).append(" THEN MIN(s_rec, s_rep)");
        queryBuilder.append("   WHEN w.q_rec = ").append(recComparison).append(" THEN s_rec");
        queryBuilder.append("   WHEN w.q_rep = ").append(recComparison).append(" THEN s_rep");
        // A random pick among up to 10 leading rows varies the order while staying near the front.
        queryBuilder.append(" END ASC LIMIT 10");

        Cursor cursor = database.getDatabase().rawQuery(queryBuilder.toString(), null);
        List<Pair<Word, ExerciseType>> candidates = new ArrayList<>(10);
        while (cursor.moveToNext()) {
            boolean recognitionEligible = cursor.getInt(cursor.getColumnIndex("_mode_rec_allowed")) != 0;
            boolean reproductionEligible = cursor.getInt(cursor.getColumnIndex("_mode_rep_allowed")) != 0;
            candidates.add(Pair.create(database.getWordDao().fromCursor(cursor, 0),
                    recognitionEligible && reproductionEligible
                            ? (random.nextInt() % 2 == 0 ? ExerciseType.RECOGNITION : ExerciseType.REPRODUCTION)
                            : recognitionEligible ? ExerciseType.RECOGNITION : ExerciseType.REPRODUCTION));
        }
        cursor.close();

        return !candidates.isEmpty() ? candidates.get(random.nextInt(candidates.size())) : null;
    }

    private Word getWord(Long wordId) throws Exception {
        return database.getWordDao().findById(wordId);
    }

    private void deleteUnusedPictures(List<Word> words) {
        List<Long> updatedWords = new ArrayList<>(words.size() / 2);
        List<Long> pictureIds = new ArrayList<>(words.size() / 2);
        for (Word w : words) {
            if (w.getPictureId() != null) {
                updatedWords.add(w.getId());
                pictureIds.add(w.getPictureId());
            }
        }

        if (pictureIds.isEmpty()) {
            return;
        }

        // A picture of these words is deleted unless some word outside this set still uses it.
        // Pictures shared only within the set are removed.
        database.getDatabase().execSQL("DELETE FROM PICTURE WHERE ID IN (" + joinIds(pictureIds, 0L) + ") AND NOT EXISTS (SELECT ID FROM WORD WHERE ID NOT IN (" + joinIds(updatedWords, 0L) + ") AND PICTURE_ID = PICTURE.ID LIMIT 1)");
    }

    private static String buildWordKey(Word word, boolean caseSensitive, boolean trimSpaces, Language wordRole, Locale lowerLocale, Locale upperLocale) {
        // When both an external source and an id are set, they alone decide the key, e.g.
        // "ext#src#42". Otherwise the key is the word and the role text joined by "#", so "Haus"
        // with text "house" and caseSensitive false gives "haus#house".
        if (!TextUtils.isEmpty(word.getExtSource()) && !TextUtils.isEmpty(word.getExtSourceId())) {
            return "ext#" + word.getExtSource() + "#" + word.getExtSourceId();
        }

        StringBuilder key = new StringBuilder();
        key.append(caseSensitive ? word.getWord() : word.getWord().toLowerCase(lowerLocale));
        key.append("#");
        String source = wordRole.getWordText(word);
        // The role text is lowercased with upperLocale only when trimSpaces is false.
        key.append(!trimSpaces ? source.toLowerCase(upperLocale) : source);
        return key.toString();
    }

    public static class Counts {
        private final int newCount;
        private final int learningCount;
        private final int learnedCount;
        private final int completedCount;
        private final r8.a_2 startDate;
        private final r8.a_2 endDate;

        public Counts(int newCount, int learningCount, int learnedCount, int completedCount, r8.a_2 startDate, r8.a_2 endDate) {
            this.newCount = newCount;
            this.learningCount = learningCount;
            this.learnedCount = learnedCount;
            this.completedCount = completedCount;
            this.startDate = startDate;
            this.endDate = endDate;
        }

        public int getCompletedCount() { return completedCount; }

        public int getLearnedCount() { return learnedCount; }

        public int getNewCount() { return newCount; }

        public r8.a_2 getEndDate() { return endDate; }

        public r8.a_2 getStartDate() { return startDate; }

        public int getLearningCount() { return learningCount; }

        public int getTotal() { return newCount + learningCount + learnedCount + completedCount; }

        public boolean hasNew() { return newCount > 0; }
    }

    public static class DailyProgress {
        private final int dayIndex;
        private final Counts current;
        private final Counts nextStats;

        public DailyProgress(int dayIndex, Counts current, Counts nextStats) {
            this.dayIndex = dayIndex;
            this.current = current;
            this.nextStats = nextStats;
        }

        public int getDayIndex() { return dayIndex; }

        public Counts getCurrent() { return current; }

        public Counts getNextStats() { return nextStats; }
    }

    public enum Period {
        DAY,
        WEEK,
        MONTH
    }

    public static class IntPair {
        private final int first;
        private final int second;

        public IntPair(int first, int second) {
            this.first = first;
            this.second = second;
        }

        public int getSecond() { return second; }

        public int getFirst() { return first; }
    }
}
