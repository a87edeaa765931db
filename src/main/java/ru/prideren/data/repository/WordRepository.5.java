package ru.prideren.data.repository;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import app.category.format.AppDatabase;
import ru.prideren.data.repository.DailyProgress;
import app.category.format.Language;
import app.category.format.QueueState;
import app.model.BackupOptions;
import model.LogEntry;
import app.model.SourceRecord;
import app.model.WordCategory;
import exercise.ExerciseMode;
import exercise.ExerciseType;
import ru.prideren.data.entities.db.Word;
import ru.prideren.data.preferences.AppPreferences;
import settings.StudyOptions;
import settings.StudySettings;
import settings.WordSource;
import history.LogTimestamp;
import config.BuildFlags;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Reads and edits words, categories and logs for the current language and region through raw SQL
 * that splices the language column names and region code into the query text.
 */
public class WordRepository {

    private final AppPreferences preferences;
    private final AppDatabase database;
    private final Random random = new Random();

    /**
     * Per-bucket word counts for one period; loadStats fills only newCount and the two period
     * bounds.
     */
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

        /**
         * Returns completedCount, not learnedCount; getLearnedCount2 returns learnedCount.
         */
        public int getLearnedCount() { return completedCount; }

        public int getLearnedCount2() { return learnedCount; }

        public int getNewCount() { return newCount; }

        public r8.a_2 getEndDate() { return endDate; }

        public r8.a_2 getStartDate() { return startDate; }

        public int getLearningCount() { return learningCount; }

        /**
         * Sums all four buckets, so a word counted in more than one bucket is counted more than
         * once.
         */
        public int getTotal() { return newCount + learningCount + learnedCount + completedCount; }

        public boolean hasNew() { return newCount > 0; }
    }

    // Tries the word pools in a partly random order, relaxing the restrictions on the later attempts.
    private Pair<Word, ExerciseType> selectNextWord(Long previousWordId, DailyProgress progress, boolean includeNew,
                                                    boolean includeLearning, boolean includeRepetition) {
        // Due times in the queries are compared in whole seconds, so the clock is cut to seconds
        // here.
        long event = System.currentTimeMillis() / 1000L;
        Long regCode = preferences.getRegion().getCode();
        Language language = preferences.getLanguage();
        // With no language there are no column names to build queries from, so no word is picked.
        if (language == null) {
            return null;
        }
        boolean selectedOnly = preferences.getWordSource() == WordSource.SELECTED;
        StudyOptions newWordOptions = preferences.getStudyOptions();
        StudySettings learningSettings = preferences.getLearningSettings();
        StudySettings repetitionSettings = preferences.getRepetitionSettings();
        int learningCount = countLearningWords(regCode, language);
        boolean canLearn = includeLearning && !progress.isFinished() && !progress.isPaused();
        // New words are allowed only while the learning pool plus today's count stays under the
        // limit; with limit 20, 15 learning and 4 done, 19 < 20 still allows one more.
        boolean canAddNew = includeNew && canLearn
                && (progress.getLimit() == null || learningCount + progress.getCount() < progress.getLimit());

        // nextInt(11) yields 0..10, so values up to 3 give a 4 in 11 chance of trying a new word
        // first; this early try happens only when a daily limit is set.
        if (canAddNew && progress.getLimit() != null && random.nextInt(11) <= 3) {
            Pair<Word, ExerciseType> result = findNewWord(event, regCode, language.getTag(), language.getNameKey(),
                    newWordOptions, true);
            if (result != null) {
                return result;
            }
        }
        // Values up to 5 give a 6 in 11 chance of trying a learning word before repetitions.
        if (canLearn && learningCount > 0 && random.nextInt(11) <= 5) {
            Pair<Word, ExerciseType> result = findLearningWord(event, regCode, language.getTag(), language.getNameKey(),
                    learningSettings, false, previousWordId);
            if (result != null) {
                return result;
            }
        }
        if (includeRepetition) {
            Pair<Word, ExerciseType> result = findRepetitionWord(event, regCode, language.getTag(), language.getNameKey(),
                    repetitionSettings, selectedOnly, false, previousWordId);
            if (result != null) {
                return result;
            }
        }
        if (canLearn && learningCount > 0) {
            Pair<Word, ExerciseType> result = findLearningWord(event, regCode, language.getTag(), language.getNameKey(),
                    learningSettings, false, previousWordId);
            if (result != null) {
                return result;
            }
        }
        if (canAddNew) {
            Pair<Word, ExerciseType> result = findNewWord(event, regCode, language.getTag(), language.getNameKey(),
                    newWordOptions, true);
            if (result != null) {
                return result;
            }
        }
        // From here the learning and repetition lookups pass true for their relaxed flag, after
        // the stricter passes above found nothing.
        if (canLearn && learningCount > 0) {
            Pair<Word, ExerciseType> result = findLearningWord(event, regCode, language.getTag(), language.getNameKey(),
                    learningSettings, true, previousWordId);
            if (result != null) {
                return result;
            }
        }
        if (includeRepetition) {
            Pair<Word, ExerciseType> result = findRepetitionWord(event, regCode, language.getTag(), language.getNameKey(),
                    repetitionSettings, selectedOnly, true, previousWordId);
            if (result != null) {
                return result;
            }
        }
        // Last learning attempt: the previous word is no longer excluded, so the same word may be
        // shown twice in a row.
        if (canLearn && learningCount > 0) {
            Pair<Word, ExerciseType> result = findLearningWord(event, regCode, language.getTag(), language.getNameKey(),
                    learningSettings, true, null);
            if (result != null) {
                return result;
            }
        }
        if (includeRepetition) {
            Pair<Word, ExerciseType> result = findRepetitionWord(event, regCode, language.getTag(), language.getNameKey(),
                    repetitionSettings, selectedOnly, true, null);
            if (result != null) {
                return result;
            }
        }
        // Final new-word attempt passes false, unlike the earlier ones, and applies only if new
        // words are allowed at all.
        return canAddNew
                ? findNewWord(event, regCode, language.getTag(), language.getNameKey(), newWordOptions, false)
                : null;
    }

    private List loadWords(long event, boolean selectedFirstOrionQueueId, boolean hasFirstOrionLearnedQueueBoolean) throws Exception {
        return getWordAudio(event, null, selectedFirstOrionQueueId, hasFirstOrionLearnedQueueBoolean);
    }

    /**
     * If no rows match the given region, the lookup is repeated with no region filter; a non-empty
     * regional result is returned as is.
     */
    private List loadWordsWithFallback(long event, Long mode, boolean selectedFirstOrionQueueId, boolean hasFirstOrionLearnedQueueBoolean)
            throws Exception {
        List<SourceRecord> stockData = getWordAudio(event, mode, selectedFirstOrionQueueId, hasFirstOrionLearnedQueueBoolean);
        return stockData.isEmpty() ?
                getWordAudio(event, null, selectedFirstOrionQueueId, hasFirstOrionLearnedQueueBoolean) : stockData;
    }

    /**
     * Counts distinct words that are learned in the direction(s) the settings test and, when a
     * time is given, due within 30 seconds of it.
     */
    private int countWordsInQueue(Long event, Long mode, String lang, String mylang,
                                  StudySettings correctionCondition, boolean selectedFirstOrionQueueId) {

        int learnedNormal = QueueState.LEARNED.getCode();
        int learnedExtended = QueueState.COMPLETELY_LEARNED.getCode();

        int hasFirstOrionLearnedQueueBoolean;
        String firstOrionQueueLearnedCondition = "0";
        // REPRODUCTION leaves out the recognition-side test and RECOGNITION leaves out the
        // reproduction side; any other setting tests both, joined with OR.
        if (!StudySettings.REPRODUCTION.equals(correctionCondition)) {
            hasFirstOrionLearnedQueueBoolean = 1;
            firstOrionQueueLearnedCondition = String.format(
                    "(w.q_rec = %s AND w.q_rep IN (%s, %s) AND w.t_rec IS NOT NULL AND w.i_rec IS NOT NULL%s)",
                    learnedNormal, learnedNormal, learnedExtended,
                    (event == null ? "" : String.format(" AND w.t_rec + w.i_rec <= %s + 30", event)));
        } else {
            hasFirstOrionLearnedQueueBoolean = 0;
        }

        int secondOrionQueueLearnedBoolean;
        String secondOrionQueueLearnedCondition = "0";
        if (!StudySettings.RECOGNITION.equals(correctionCondition)) {
            secondOrionQueueLearnedBoolean = 1;
            secondOrionQueueLearnedCondition = String.format(
                    "(w.q_rep = %s AND w.q_rec IN (%s, %s) AND w.t_rep IS NOT NULL AND w.i_rep IS NOT NULL%s)",
                    learnedNormal, learnedNormal, learnedExtended,
                    (event == null ? "" : String.format(" AND w.t_rep + w.i_rep <= %s + 30", event)));
        } else {
            secondOrionQueueLearnedBoolean = 0;
        }

        // DISTINCT is needed because a word in several matching categories appears once per
        // category after the joins.
        StringBuilder builder = new StringBuilder(
                "SELECT COUNT(DISTINCT w.id) FROM word w");

        builder.append(" INNER JOIN word_category wc ON ").append("wc.word_id = w.id");
        builder.append(" INNER JOIN category c ON ").append("c.id = wc.category_id");
        builder.append(" WHERE 1");

        // With the selected-words source only categories marked selected count.
        builder.append(selectedFirstOrionQueueId ? " AND c.is_selected" : "");
        builder.append(" AND c.").append(mylang).append(" IS NOT NULL");
        builder.append(mode != null ? " AND (" + "c.reg IS NULL OR c.reg = " + mode + ")" : "");
        builder.append(" AND w.").append(lang).append(" IS NOT NULL");
        builder.append(mode != null ? " AND (" + "w.reg IS NULL OR w.reg = " + mode + ")" : "");

        builder.append(" AND ");

        // The two flags are never both 0, since the setting cannot equal both REPRODUCTION and
        // RECOGNITION, so the else branch always has a real condition.
        if (hasFirstOrionLearnedQueueBoolean != 0 && secondOrionQueueLearnedBoolean != 0) {
            builder.append("(").append(firstOrionQueueLearnedCondition).append(" OR ").append(secondOrionQueueLearnedCondition).append(")");
        }
        else if (hasFirstOrionLearnedQueueBoolean != 0){
            builder.append(firstOrionQueueLearnedCondition);
        }
        else {
            builder.append(secondOrionQueueLearnedCondition);
        }

        return executeCount(builder.toString());
    }

    /**
     * Without counts or personal stats only category rows are read; otherwise each row also
     * carries a word count and, when includePersonal is set, a learned-word count and ratio.
     */
    private List loadCategories(boolean includeWordCounts, boolean includePersonal, List forcedCategoryId,
                                boolean phaseId, boolean deductNormal, boolean orionQueueIdStringFlag, boolean selectedFirstOrionQueueId,
                                List excludedCategoryId, List refineIds) throws Exception {

        Language language = preferences.getLanguage();
        Long mode = preferences.getRegion().getCode();

        String incomingOrionQueueId = language.getNameKey();

        if (!includeWordCounts && !includePersonal) {

            StringBuilder builder = new StringBuilder("SELECT ");
            ie.d_2.c(builder, "C", database.getCategoryDao().p());
            builder.append(" FROM CATEGORY C WHERE ").append(incomingOrionQueueId).append(" IS NOT NULL");
            builder.append(mode != null ? " AND (REG IS NULL OR REG = " + mode + ")" : "");
            // When both flags are true no IS_CUSTOM filter is added, so custom and built-in
            // categories both appear; otherwise deductNormal picks one kind.
            if (!phaseId || !deductNormal) {
                builder.append(deductNormal ? " AND IS_CUSTOM != 0" :  " AND IS_CUSTOM = 0");
            }
            // Same pattern for selection: both flags true means selected and unselected categories
            // are both returned.
            if (!orionQueueIdStringFlag || !selectedFirstOrionQueueId) {
                builder.append(selectedFirstOrionQueueId ? " AND IS_SELECTED != 0" :  " AND IS_SELECTED = 0");
            }
            // Ids are escaped and joined into the SQL text, not bound as arguments.
            if (excludedCategoryId != null && !excludedCategoryId.isEmpty()) {
                builder.append(" AND ID NOT IN (").append(joinEscapedStrings(excludedCategoryId)).append(")");
            }
            if (refineIds != null && !refineIds.isEmpty()) {
                builder.append(" AND ID IN (").append(joinEscapedStrings(refineIds)).append(")");
            }

            Cursor cursor = database.getDatabase().rawQuery(builder.toString(), null);

            List<BackupOptions> result = new ArrayList<>();
            while (cursor.moveToNext()) {
                result.add(database.getCategoryDao().K(cursor, 0));
            }
            cursor.close();
            sortByCollation(language, result);

            return result;
        }

        String n = language.getTag();
        String queueCondition = "";
        // Restricts the per-category word count to words matching the given queue condition.
        if (forcedCategoryId != null && !forcedCategoryId.isEmpty()) {
            queueCondition = " AND ".concat(buildQueueCondition2(forcedCategoryId, "W."));
        }

        StringBuilder builder = new StringBuilder("SELECT ");
        ie.d_2.c(builder, "C", database.getCategoryDao().p());
        builder.append(", (SELECT COUNT(WC.WORD_ID) FROM WORD_CATEGORY WC INNER JOIN WORD W ON W.ID = WC.WORD_ID ")
                .append("WHERE WC.CATEGORY_ID = C.ID AND W.").append(n).append(" IS NOT NULL");
        builder.append(mode != null ? " AND (W.REG IS NULL OR W.REG = " + mode + ")" : "");

        builder.append(queueCondition).append(") AS ").append("_WORDS_COUNT");

        if (includePersonal) {

            builder.append(", (SELECT COUNT(WC.WORD_ID) FROM WORD_CATEGORY WC INNER JOIN WORD W ON W.ID = WC.WORD_ID ")
                    .append("WHERE WC.CATEGORY_ID = C.ID AND W.").append(n).append(" IS NOT NULL");

            int newQueue = QueueState.NEW.getCode();
            int newInProgressQueue = QueueState.NEW_IN_PROGRESS.getCode();
            builder.append(mode != null ? " AND (W.REG IS NULL OR W.REG = " + mode + ")" : "");
            // A word counts as learned once neither direction is NEW or NEW_IN_PROGRESS.
            builder.append(" AND W.Q_REC != ").append(newQueue).append(" AND W.Q_REP != ").append(newQueue)
                    .append(" AND W.Q_REC != ").append(newInProgressQueue).append(" AND W.Q_REP != ").append(newInProgressQueue);
            builder.append(") AS ").append("_LEARNED_WORDS_COUNT");
        }

        builder.append(" FROM CATEGORY C WHERE C.").append(incomingOrionQueueId).append(" IS NOT NULL");
        builder.append(mode != null ? " AND (C.REG IS NULL OR C.REG = " + mode + ")" : "");

        if (!phaseId || !deductNormal) {
            builder.append(deductNormal ? " AND C.IS_CUSTOM != 0" :  " AND C.IS_CUSTOM = 0");
        }
        if (!orionQueueIdStringFlag || !selectedFirstOrionQueueId) {
            builder.append(selectedFirstOrionQueueId ? " AND C.IS_SELECTED != 0" :  " AND C.IS_SELECTED = 0");
        }
        if (excludedCategoryId != null && !excludedCategoryId.isEmpty()) {
            builder.append(" AND C.ID NOT IN (").append(joinEscapedStrings(excludedCategoryId)).append(")");
        }
        if (refineIds != null && !refineIds.isEmpty()) {
            builder.append(" AND C.ID IN (").append(joinEscapedStrings(refineIds)).append(")");
        }
        // Categories with no matching words are dropped only when the queue condition is applied;
        // SQLite accepts the column alias in WHERE.
        if (forcedCategoryId != null && !forcedCategoryId.isEmpty()) {
            builder.append(" AND _WORDS_COUNT > 0");
        }

        Cursor cursor = database.getDatabase().rawQuery(builder.toString(), null);

        List<BackupOptions> result = new ArrayList<>();
        while (cursor.moveToNext()) {

            BackupOptions category = database.getCategoryDao().K(cursor, 0);

            // When SKIP_COUNTS is set, count and ratio are left unset on every category.
            if (!BuildFlags.SKIP_COUNTS) {

                int totalWords = cursor.getInt(cursor.getColumnIndex("_WORDS_COUNT"));
                category.setCount(totalWords);

                if (includePersonal) {
                    int learnedWords = cursor.getInt(cursor.getColumnIndex("_LEARNED_WORDS_COUNT"));

                    // A zero total gives ratio 0 instead of dividing by zero; the ratio is capped
                    // at 1, and 3 learned of 12 gives 0.25.
                    if(totalWords == 0){
                        category.setRatio(0.0f);
                    } else if (learnedWords >= totalWords){
                        category.setRatio(1.0f);
                    } else {
                        category.setRatio((float)learnedWords / totalWords);
                    }
                }
            }

            result.add(category);
        }
        cursor.close();
        sortByCollation(language, result);
        return result;
    }

    /**
     * The word count here joins a single category, so a word can be counted only once and no
     * DISTINCT is needed.
     */
    private BackupOptions loadCategory(String categoryID, boolean loadWordCount) throws Exception {

        BackupOptions category = findCategory(categoryID);

        if (loadWordCount) {
            if (!BuildFlags.SKIP_COUNTS) {
                Language language = preferences.getLanguage();
                Long regCode = preferences.getRegion().getCode();
                String n = language.getTag();
                // The category id is bound as an argument; the language column and region code are
                // spliced into the text.
                int count = executeCountWithArgs(
                        "SELECT COUNT(w.id) FROM word w INNER JOIN word_category wc ON wc.word_id = w.id WHERE 1 AND wc.category_id = ? AND w.".concat(n).concat(" IS NOT NULL")
                                .concat(regCode != null ? " AND (w.reg IS NULL OR w.reg = " + regCode + ")" : ""),
                        categoryID);
                category.setCount(count);
            }
        }

        return category;
    }

    /**
     * One Counts per day in the current range, with that day's count of NEW_IN_PROGRESS to LEARNED
     * log entries stored in newCount and the other buckets left 0.
     */
    private List loadStats() throws Exception {
        Pair define = PeriodBounds.currentRange();
        List result = new ArrayList(7);
        for (r8.a_2 day : PeriodBounds.daysBetween((r8.a_2) define.first,
                (r8.a_2) define.second)) {
            r8.a_2 endDay = day.S(1);
            int logs = countLogEntries(Collections.singletonList(Pair.create(QueueState.NEW_IN_PROGRESS, QueueState.LEARNED)),
                    ExerciseMode.RECOGNITION_AND_REPRODUCTION, day, endDay, true, false);
            result.add(new Counts(logs, 0, 0, 0, day, endDay));
        }
        return result;
    }

    /**
     * Returns the number of due learned rows read and a shuffled list of short, cleaned word
     * strings taken from them.
     */
    private Pair loadEarliestWords() throws Exception {

        long event = System.currentTimeMillis() / 1000L;

        Long regCode = preferences.getRegion().getCode();

        boolean selectedFirstOrionQueueId = preferences.getWordSource() == WordSource.SELECTED;
        Language language = preferences.getLanguage();
        String lang = language.getTag();
        String mylang = language.getNameKey();
        StudySettings correctionCondition = preferences.getRepetitionSettings();

        int learnedNormal = QueueState.LEARNED.getCode();
        int learnedExtended = QueueState.COMPLETELY_LEARNED.getCode();

        int hasFirstOrionLearnedQueueBoolean;
        String firstOrionQueueLearnedCondition = "0";
        // Same direction rules as countWordsInQueue but with no due-time test; the time limit is
        // applied to _ts_earliest below.
        if (!StudySettings.REPRODUCTION.equals(correctionCondition)) {
            hasFirstOrionLearnedQueueBoolean = 1;
            firstOrionQueueLearnedCondition = String.format(
                    "(w.q_rec = %s AND w.q_rep IN (%s, %s) AND w.t_rec IS NOT NULL AND w.i_rec IS NOT NULL)",
                    learnedNormal, learnedNormal, learnedExtended);
        } else {
            hasFirstOrionLearnedQueueBoolean = 0;
        }

        int secondOrionQueueLearnedBoolean;
        String secondOrionQueueLearnedCondition = "0";
        if (!StudySettings.RECOGNITION.equals(correctionCondition)) {
            secondOrionQueueLearnedBoolean = 1;
            secondOrionQueueLearnedCondition = String.format(
                    "(w.q_rep = %s AND w.q_rec IN (%s, %s) AND w.t_rep IS NOT NULL AND w.i_rep IS NOT NULL)",
                    learnedNormal, learnedNormal, learnedExtended);
        } else {
            secondOrionQueueLearnedBoolean = 0;
        }

        // When both directions are learned the earlier of the two due times is used, otherwise the
        // one that applies; a condition of "0" never matches.
        StringBuilder builder = new StringBuilder("SELECT DISTINCT w.word AS word, CASE");
        builder.append("   WHEN ").append(firstOrionQueueLearnedCondition).append(" AND ")
                .append(secondOrionQueueLearnedCondition).append(" THEN MIN(t_rec + i_rec, t_rep + i_rep)");
        builder.append("   WHEN ").append(firstOrionQueueLearnedCondition).append(" THEN t_rec + i_rec");
        builder.append("   WHEN ").append(secondOrionQueueLearnedCondition).append(" THEN t_rep + i_rep");
        builder.append("   ELSE NULL END AS _ts_earliest");
        builder.append(" FROM word w");
        builder.append(" INNER JOIN word_category wc ON ").append("wc.word_id = w.id");
        builder.append(" INNER JOIN category c ON ").append("c.id = wc.category_id");
        builder.append(" WHERE 1");

        builder.append(selectedFirstOrionQueueId ? " AND c.is_selected" : "");
        builder.append(" AND c.").append(mylang).append(" IS NOT NULL");
        builder.append(regCode != null ? " AND (" + "c.reg IS NULL OR c.reg = " + regCode + ")" : "");
        builder.append(" AND w.").append(lang).append(" IS NOT NULL");
        builder.append(regCode != null ? " AND (" + "w.reg IS NULL OR w.reg = " + regCode + ")" : "");

        builder.append(" AND ");

        if (hasFirstOrionLearnedQueueBoolean != 0 && secondOrionQueueLearnedBoolean != 0) {
            builder.append("(").append(firstOrionQueueLearnedCondition).append(" OR ").append(secondOrionQueueLearnedCondition).append(")");
        }
        else if (hasFirstOrionLearnedQueueBoolean != 0){
            builder.append(firstOrionQueueLearnedCondition);
        }
        else {
            builder.append(secondOrionQueueLearnedCondition);
        }

        builder.append(" AND _ts_earliest IS NOT NULL");
        // Keeps words due no later than 30 seconds from now and at most 15 characters long.
        builder.append(" AND _ts_earliest <= ").append(event).append(" + ").append(30L);
        builder.append(" AND LENGTH(word) <= ").append(15);

        builder.append(" ORDER BY _ts_earliest ASC");

        Cursor cursor = database.getDatabase().rawQuery(builder.toString(), null);

        List result = new ArrayList();
        long totalCount = 0;
        // Accepts one run of letters, or two runs joined by spaces and an optional comma, such as
        // "ice, cream".
        Pattern pattern = Pattern.compile("^\\p{L}+(?:\\s*,?\\s*\\p{L}+)?$");
        while (cursor.moveToNext()) {
            // totalCount counts every row read, including ones later dropped as duplicates or by
            // the pattern.
            totalCount++;
            // Removes a trailing " (…)" note before matching and de-duplicating.
            String str = cursor.getString(0).replaceAll("\\s+\\([^)]+\\)$", "");
            if (!result.contains(str) && pattern.matcher(str).matches()) {
                result.add(str);
            }
        }
        cursor.close();

        // The list is returned in random order, so the ORDER BY does not carry through to the
        // caller.
        Collections.shuffle(result);

        return Pair.create(totalCount, result);
    }

    private Integer getWordCount(boolean hasFirstOrionLearnedQueueBoolean) throws Exception {
        return countPictures(hasFirstOrionLearnedQueueBoolean);
    }

    /**
     * Unlinks the words from the given categories, or from every category when none are given,
     * then deletes words left with no category along with their logs, audio rows and files.
     */
    private void removeWordsFromCategories(Collection<Long> wordsId, Collection<String> excludeCategoryId) {
        // An empty id list would make the IN () clauses invalid SQL.
        if (wordsId.isEmpty()) return;

        String comma = joinIds(wordsId, 0L);

        if (excludeCategoryId != null && !excludeCategoryId.isEmpty()) {
            database.getDatabase().execSQL("DELETE FROM WORD_CATEGORY WHERE WORD_ID IN (" + comma + ") AND CATEGORY_ID IN (" +
                    joinEscapedStrings(excludeCategoryId) + ")");
        }
        else {
            database.getDatabase().execSQL("DELETE FROM WORD_CATEGORY WHERE WORD_ID IN (" + comma + ")");
        }

        // The LEFT JOIN keeps words with no remaining link, so they come back with CNT 0.
        List<Word> orphanedWords = database.getWordDao().J(
                " INNER JOIN (SELECT W.ID, COUNT(WC.ID) AS CNT FROM WORD W " +
                        "LEFT JOIN WORD_CATEGORY WC ON WC.WORD_ID = W.ID " +
                        "WHERE W.ID IN (" + comma + ") GROUP BY W.ID) STAT ON T.ID = STAT.ID " +
                        "WHERE CNT = 0");

        if (!orphanedWords.isEmpty()) {
            String orphanedWordIds = idsToString(orphanedWords);

            // Audio filenames must be read from LOG before the LOG rows below are deleted, or they
            // cannot be collected.
            Set<String> audioFilenames = new HashSet<>();
            for (LogEntry log : database.getLogEntryDao().J(" WHERE WORD_ID IN (" + orphanedWordIds + ")")) {
                audioFilenames.add(log.getAudioFile());
            }

            database.getDatabase().execSQL("DELETE FROM LOG WHERE WORD_ID IN (" + orphanedWordIds + ")");
            database.getDatabase().execSQL("DELETE FROM WORD_AUDIO WHERE WORD_ID IN (" + orphanedWordIds + ")");
            deleteUnusedAudio(audioFilenames);
            deleteUnusedPictures(orphanedWords);
            // The word rows go last, after their logs, audio rows, files and pictures have been
            // removed.
            database.getDatabase().execSQL("DELETE FROM WORD WHERE ID IN (" + orphanedWordIds + ")");
        }
    }

    private LogTimestamp getOldestUnflaggedLog() throws Exception {

        // Only logs with bit 1 of flags clear are considered; COALESCE turns an empty result into
        // -1.
        Cursor cursor = database.getDatabase()
                .rawQuery(
                        "SELECT COALESCE(MIN(TIMESTAMP), -1) AS TIMESTAMP FROM LOG WHERE (flags & 1) = 0", null);

        LogTimestamp result = LogTimestamp.empty();
        if (cursor.moveToNext()) {
            long basicTimestamp = cursor.getLong(0);
            // -1 means no unflagged log exists, and the empty timestamp is returned.
            if (basicTimestamp != -1) {
                result = LogTimestamp.of(basicTimestamp);
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Builds a SQL test matching any listed (queue, nqueue) pair; prefix "W." gives "(W.queue = a
     * AND W.nqueue = b)" for a pair with codes a and b.
     */
    private static String buildQueueCondition(List<Pair<QueueState, QueueState>> challenge, String prefix) {

        // An empty list yields "0", a condition that never matches, so callers still get valid
        // SQL.
        if (challenge.isEmpty()) return "0";

        List<String> conditions = new ArrayList<>(challenge.size());
        for (Pair<QueueState, QueueState> state : challenge) {
            conditions.add("(" + prefix + "queue = " + state.first.getCode() + " AND " + prefix + "nqueue = " + state.second.getCode() + ")");
        }
        // A single pair is returned without the extra parentheses; several are joined with OR
        // inside one pair of parentheses.
        return conditions.size() == 1 ? conditions.get(0) : "(" + TextUtils.join(" OR ", conditions) + ")";
    }

    private WordCategory loadCategoryById(Long id) throws Exception {

        return getOrCreateToday(id);
    }
}
