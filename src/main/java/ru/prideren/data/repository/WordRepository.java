package ru.prideren.data.repository;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import com.google.common.collect.Lists;

import app.category.format.AppDatabase;
import app.category.format.IntervalCalculator;
import app.category.format.Language;
import app.category.format.QueueState;
import app.model.BackupOptions;
import app.model.SourceRecord;
import app.ui.words.WordHelper;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.locks.ReentrantLock;

import training.ExerciseType;
import training.ReviewStats;

import levels.WordLevels;
import localization.LocaleResolver;
import r8.a_2;
import settings.SearchOptions;
import settings.SelectionScope;
import settings.StudySettings;
import ru.prideren.data.api.word.WordService;
import ru.prideren.data.entities.db.Word;
import ru.prideren.data.preferences.ProgressPreferences;
import ru.prideren.data.preferences.AppPreferences;

public class WordRepository {
    private static final Object LOCK = new Object();
    private final Random random = new Random();
    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private final ReentrantLock lock = new ReentrantLock();
    private final WordService wordService;
    private final AppDatabase database;
    private final AppPreferences preferences;
    private final ProgressPreferences appPrefs;

    public WordRepository(WordService wordService, AppDatabase database, AppPreferences preferences, ProgressPreferences appPrefs) {
        this.wordService = wordService;
        this.database = database;
        this.preferences = preferences;
        this.appPrefs = appPrefs;
    }

    private void downloadPictureIfAny(Word word) {
        if (word.getPictureId() != null) {
            deleteUnusedPictures(Collections.singletonList(word));
        }
    }

    /**
     * Counts distinct words whose log rows match either LEARNED→LEARNED or
     * LEARNED→COMPLETELY_LEARNED, with flag bits 1 and 2 both clear. A null start or end leaves
     * that side open. The start is inclusive and the end exclusive, compared as strings against
     * local_date.
     */
    private int countLearnedWordsBetween(a_2 start, a_2 end) {
        String startStr = start == null ? null : start.m("YYYY-MM-DD");
        String endStr = end == null ? null : end.m("YYYY-MM-DD");
        String sql = "SELECT COUNT(DISTINCT word_id) FROM log WHERE " +
                buildQueueCondition(Arrays.asList(
                        Pair.create(QueueState.LEARNED, QueueState.LEARNED),
                        Pair.create(QueueState.LEARNED, QueueState.COMPLETELY_LEARNED)
                ), "") +
                (startStr != null ? " AND local_date >= '" + startStr + "'" : "") +
                (endStr != null ? " AND local_date < '" + endStr + "'" : "") +
                " AND (flags & " + 1L + ") = 0 AND (flags & " + 2L + ") = 0" +
                " AND word_id NOT IN (" +
                "SELECT DISTINCT lrec.word_id FROM log lrec " +
                "INNER JOIN log lrep ON lrep.word_id = lrec.word_id AND lrep.queue = lrec.queue AND lrep.nqueue = lrec.nqueue AND lrep.mode = " + ExerciseType.REPRODUCTION.getCode() +
                " AND (lrep.flags & " + 1L + ") = 0" +
                " WHERE " + buildQueueCondition(Collections.singletonList(
                Pair.create(QueueState.LEARNED, QueueState.COMPLETELY_LEARNED)
        ), "lrec.") +
                " AND lrec.mode = " + ExerciseType.RECOGNITION.getCode() +
                " AND (lrec.flags & " + 1L + ") = 0" +
                (startStr != null ? " AND MAX(lrec.local_date, lrep.local_date) >= '" + startStr + "'" : "") +
                (endStr != null ? " AND MAX(lrec.local_date, lrep.local_date) < '" + endStr + "'" : "") +
                ")";
        return executeCount(sql);
    }

    private static int compareByWordIgnoringCase(Word a, Word b) {
        String normalizedA = Normalizer.normalize(a.getWordWithoutArticles(), Normalizer.Form.NFD);
        String normalizedB = Normalizer.normalize(b.getWordWithoutArticles(), Normalizer.Form.NFD);
        return normalizedA.compareToIgnoreCase(normalizedB);
    }

    /**
     * Does nothing if the record already holds audio. Every failure is swallowed and leaves audio
     * null, so a later call tries again.
     */
    private void downloadAudio(SourceRecord record) {
        if (record.getAudio() != null) {
            return;
        }
        try {
            byte[] audio;
            if (record.getSpeaker() == null) {
                audio = wordService.getAudio(WordHelper.getLanguageIso3(), record.getPath(), null).execute().body().bytes();
            } else {
                // With a speaker, "a#b" sends "b" as the path and "a" as the extra argument. "a#"
                // splits to one part (trailing empties are dropped), so the whole "a#" is sent.
                // Two or more '#' skip the record.
                String[] parts = record.getPath().split("#");
                if (parts.length == 1) {
                    audio = wordService.getAudio(WordHelper.getLanguageIso3(), record.getPath(), null).execute().body().bytes();
                } else if (parts.length == 2) {
                    audio = wordService.getAudio(WordHelper.getLanguageIso3(), parts[1], parts[0]).execute().body().bytes();
                } else {
                    return;
                }
            }
            record.setAudio(audio);
            database.getSourceDao().update(record);
        } catch (Throwable e) {
            //ignore
        }
    }

    /**
     * Returns the word plus exactly three decoys in shuffled order, or an empty list. There is
     * never a partial set.
     */
    private List<Word> pickQuizOptions(Word word, List<BackupOptions> selectedTranslationOptions) {
        if (word == null || selectedTranslationOptions == null || selectedTranslationOptions.isEmpty()) {
            return Collections.emptyList();
        }
        Long regionId = preferences.getRegionSettings().getRegionId();
        Language language = preferences.getLanguage();
        Locale locale = LocaleResolver.resolve(WordHelper.getLanguageIso3()).getLocale();
        List<BackupOptions> secureOptions = new ArrayList<>();
        // Only secure options that have a non-empty word in the current language feed the category
        // list.
        for (BackupOptions option : selectedTranslationOptions) {
            if (option.isSecure() && !TextUtils.isEmpty(language.getWord(option))) {
                secureOptions.add(option);
            }
        }
        int partOfSpeech = word.getPartsOfSpeech() == null ? 0 : word.getPartsOfSpeech();
        String categoryNames = joinNames(secureOptions);
        String learnedCondition = buildQueueStateCondition(Arrays.asList(QueueState.NEW, QueueState.ALREADY_KNOWN), "W.");
        // Decoys exclude the word itself by id and by lowercase text, bound as the single
        // parameter. Ranking is: selected categories first, then overlapping part-of-speech bits,
        // then words not NEW or ALREADY_KNOWN, then the closest length, then random. With
        // partOfSpeech 0, "POS_NORM & 0" is 0 for every row, so that key does nothing. For
        // "house", a 5-letter decoy ranks before a 4-letter one.
        String query = " WHERE ID IN (" +
                "SELECT DISTINCT TMP.ID FROM (" +
                "SELECT    W.ID,    W.WORD,    C.IS_SELECTED," +
                "    CASE WHEN POS IS NULL THEN 0 ELSE POS END AS POS_NORM," +
                "    CASE WHEN C.ID IN (" + categoryNames + ") THEN 1 ELSE 0 END AS IS_SELECTED," +
                "    CASE WHEN " + learnedCondition + " THEN 1 ELSE 0 END AS IS_NEW_OR_KNOWN" +
                "    FROM WORD W" +
                "    INNER JOIN WORD_CATEGORY WC ON WC.WORD_ID = W.ID" +
                "    INNER JOIN CATEGORY C ON C.ID = WC.CATEGORY_ID" +
                "    WHERE 1" +
                "        AND W.ID != " + word.getId() +
                (regionId != null ? " AND (C.REG IS NULL OR C.REG = " + regionId + ")" : "") +
                (regionId != null ? " AND (W.REG IS NULL OR W.REG = " + regionId + ")" : "") +
                "        AND C." + language.getNameKey() + " IS NOT NULL" +
                "        AND W." + language.getTag() + " IS NOT NULL" +
                "        AND LOWER(W.WORD) != ?" +
                "    ) AS TMP ORDER BY" +
                "    TMP.IS_SELECTED DESC," +
                "    CASE WHEN TMP.POS_NORM & " + partOfSpeech + " THEN 1 ELSE 0 END DESC," +
                "    TMP.IS_NEW_OR_KNOWN ASC," +
                "    ABS(LENGTH(TMP.WORD) - " + word.getWord().length() + ") ASC," +
                "    RANDOM() LIMIT " + (4 - 1) +
                ")";
        List<Word> decoys = database.getWordDao().selectWords(query, word.getWord().toLowerCase(locale));
        // Fewer than three matches gives no quiz, so callers never get a question with missing
        // choices.
        if (decoys.size() != 3) {
            return Collections.emptyList();
        }
        List<Word> options = new ArrayList<>(4);
        options.add(word);
        options.addAll(decoys);
        // Shuffled so the correct answer is not always first.
        Collections.shuffle(options);
        return options;
    }

    private List<Word> queryWords(String category, SearchOptions searchOptions) throws Exception {
        return getWordsInCategory(category, true, true, searchOptions);
    }

    /**
     * Text starting with a letter or digit sorts before text starting with anything else or empty
     * text. NFD puts "école" next to "ecole".
     */
    private static int compareByLetters(Word a, Word b) {
        String textA = Normalizer.normalize(a.getWordWithoutArticles(), Normalizer.Form.NFD);
        String textB = Normalizer.normalize(b.getWordWithoutArticles(), Normalizer.Form.NFD);
        boolean firstIsLetter = textA.length() > 0 && Character.isLetterOrDigit(textA.codePointAt(0));
        boolean secondIsLetter = textB.length() > 0 && Character.isLetterOrDigit(textB.codePointAt(0));
        if (firstIsLetter && !secondIsLetter) {
            return -1;
        }
        if (secondIsLetter && !firstIsLetter) {
            return 1;
        }
        return textA.compareToIgnoreCase(textB);
    }

    /**
     * levelSizes must hold an entry for each compared level order. A missing entry fails on
     * unboxing. Levels with fewer words come first.
     */
    private static int compareByPriority(HashMap<Integer, Integer> levelSizes, long currentTime, Word first, Word second) {
        int priorityA = WordLevels.forWord(first).getOrder();
        int priorityB = WordLevels.forWord(second).getOrder();
        if (priorityA != priorityB) {
            if (levelSizes.get(priorityA) < levelSizes.get(priorityB)) {
                return -1;
            } else if (levelSizes.get(priorityA) > levelSizes.get(priorityB)) {
                return 1;
            }
        }
        Long intervalA1 = first.getIntervalRecognition();
        Long intervalA2 = first.getIntervalReproduction();
        Long intervalB1 = second.getIntervalRecognition();
        Long intervalB2 = second.getIntervalReproduction();
        Long timeA1 = first.getTsLastRecognition();
        Long timeA2 = first.getTsLastReproduction();
        Long timeB1 = second.getTsLastRecognition();
        Long timeB2 = second.getTsLastReproduction();
        // Time-to-due is used only when both words have both intervals and both timestamps.
        // Otherwise the comparison falls through to steps.
        if (intervalA1 != null && intervalA2 != null) {
            if (intervalB1 != null && intervalB2 != null) {
                if (timeA1 != null && timeA2 != null) {
                    if (timeB1 != null && timeB2 != null) {
                        // Uses the sooner of the two modes, clamped at 0, so all overdue words
                        // tie. Example: rec 100+50-120=30, rep 90+20-120=-10, giving 0.
                        long nextReviewA = Math.max(
                                0L, Math.min(
                                        timeA1 + intervalA1 - currentTime,
                                        timeA2 + intervalA2 - currentTime
                                )
                        );
                        long nextReviewB = Math.max(
                                0L, Math.min(
                                        timeB1 + intervalB1 - currentTime,
                                        timeB2 + intervalB2 - currentTime
                                )
                        );
                        if (nextReviewA < nextReviewB) {
                            return -1;
                        } else if (nextReviewA > nextReviewB) {
                            return 1;
                        }
                    }
                }
            }
        }
        // A lower minimum step across the two modes sorts first.
        long stepA = Math.min(first.getStepRecognition(), first.getStepReproduction());
        long stepB = Math.min(second.getStepRecognition(), second.getStepReproduction());
        if (stepA < stepB) {
            return -1;
        } else if (stepA > stepB) {
            return 1;
        }
        // The final tie-break matches compareByLetters.
        String textA2 = Normalizer.normalize(first.getWordWithoutArticles(), Normalizer.Form.NFD);
        String textB2 = Normalizer.normalize(second.getWordWithoutArticles(), Normalizer.Form.NFD);
        boolean firstIsLetter2 = !textA2.isEmpty() && Character.isLetterOrDigit(textA2.codePointAt(0));
        boolean secondIsLetter2 = !textB2.isEmpty() && Character.isLetterOrDigit(textB2.codePointAt(0));
        if (firstIsLetter2 && !secondIsLetter2) {
            return -1;
        }
        if (secondIsLetter2 && !firstIsLetter2) {
            return 1;
        }
        return textA2.compareToIgnoreCase(textB2);
    }

    /**
     * Returns an empty list when neither standard nor custom words are included.
     */
    private List<Word> loadWords(Long regionId, Language language, boolean includeStandard, boolean includeCustom, List<Long> selectedWordIds, List<QueueState> queueStates, List<String> categoryNames, SelectionMode selectionMode) {
        if (!includeStandard && !includeCustom) {
            return Collections.emptyList();
        }
        String customFilter = includeStandard && !includeCustom ? "C.IS_CUSTOM = 0" : (!includeStandard ? "C.IS_CUSTOM = 1" : "1");
        String categoryFilter = categoryNames == null || categoryNames.isEmpty() ? "" : " AND C.ID IN ('" + TextUtils.join("','", categoryNames) + "')";
        String wordFilter = selectedWordIds == null || selectedWordIds.isEmpty() ? "" : " AND W.ID IN (" + joinIds(selectedWordIds, 0L) + ")";
        String stateFilter = queueStates == null || queueStates.isEmpty() ? "" : " AND " + buildQueueStateCondition(queueStates, "W.");
        String wordIdCondition = " SELECT DISTINCT W.id FROM WORD W INNER JOIN WORD_CATEGORY WC ON WC.WORD_ID = W.id INNER JOIN CATEGORY C ON C.id = WC.CATEGORY_ID AND C." + language.getNameKey() + " IS NOT NULL WHERE " + customFilter + categoryFilter + wordFilter + stateFilter + " UNION ALL SELECT 0";
        // In this mode only the region and language filters apply. The category, state and
        // standard/custom filters are ignored.
        if (selectionMode == SelectionMode.WORD_IDS_PASSED && selectedWordIds != null && !selectedWordIds.isEmpty()) {
            // Keeps the order of the passed ids by joining against a numbered inline table
            List<Word> ordered = new ArrayList<>(selectedWordIds.size());
            // Batches of 100 keep each statement's UNION chain bounded. Appending batches in order
            // keeps the caller's overall order.
            for (List<Long> partition : Lists.partition(selectedWordIds, 100)) {
                StringBuilder sql = new StringBuilder("SELECT ");
                ie.d_2.c(sql, "WORD", database.getWordDao().getColumnNames());
                sql.append(" FROM (SELECT 0 AS ORD,").append(partition.get(0)).append(" AS WRD_ID");
                for (int i = 1; i < partition.size(); i++) {
                    sql.append(" UNION ALL SELECT ").append(i).append(",").append(partition.get(i));
                }
                sql.append(") tmp INNER JOIN WORD ON tmp.WRD_ID = WORD.ID");
                if (regionId != null) {
                    sql.append(" AND (REG IS NULL OR REG = ").append(regionId).append(")");
                }
                // Ids that are missing, out of region or lacking this language are dropped
                // silently. A repeated id yields the word again.
                sql.append(" AND ").append(language.getTag()).append(" IS NOT NULL").append(" ORDER BY tmp.ORD");
                Cursor cursor = database.getDb().rawQuery(sql.toString(), null);
                while (cursor.moveToNext()) {
                    ordered.add(database.getWordDao().readWord(cursor, 0));
                }
                cursor.close();
            }
            return ordered;
        }
        String condition = " WHERE id IN (" + wordIdCondition + ")" + (regionId != null ? " AND (REG IS NULL OR REG = " + regionId + ")" : "") + " AND " + language.getTag() + " IS NOT NULL";
        // NONE keeps whatever order the query returns. ALPHABET is sorted in memory afterwards.
        String orderBy = selectionMode == SelectionMode.RANDOM ? " ORDER BY RANDOM()" : "";
        List<Word> result = database.getWordDao().selectWords(condition + orderBy);
        if (selectionMode == SelectionMode.ALPHABET) {
            Collections.sort(result, (a, b) -> compareByWordIgnoringCase(a, b));
        }
        return result;
    }

    private ReviewStats loadStatistics() throws Exception {
        // Seconds, not milliseconds.
        Long now = System.currentTimeMillis() / 1000;
        Long regionId = preferences.getRegionSettings().getRegionId();
        Language language = preferences.getLanguage();
        String tag = language.getTag();
        String nameKey = language.getNameKey();
        StudySettings settings = preferences.getStudySettings();
        boolean selectedOnly = preferences.getSelectionScope() == SelectionScope.SELECTED;
        int statusNew = QueueState.NEW.getCode();
        int statusNewInProgress = QueueState.NEW_IN_PROGRESS.getCode();
        int statusLearned = QueueState.LEARNED.getCode();
        int statusComplete = QueueState.COMPLETELY_LEARNED.getCode();
        int queued = countWordsInQueue(now, regionId, tag, nameKey, settings, selectedOnly);
        // When the selected scope has nothing queued, dueNow falls back to the count across all
        // categories.
        int dueNow = queued > 0 ? queued : (selectedOnly ? countWordsInQueue(now, regionId, tag, nameKey, settings, false) : queued);
        // The next review time is now when something is due, otherwise the stored next time.
        Long nextReviewTime = selectedOnly ? (queued > 0 ? now : getNextReviewTime()) : (dueNow > 0 ? now : getNextReviewTime());
        boolean hasActiveSelectedRepeatInScope = executeCount("SELECT COUNT(*) FROM CATEGORY WHERE IS_SELECTED != 0 AND " + language.getNameKey() + " IS NOT NULL" + (regionId != null ? " AND (reg IS NULL OR reg = " + regionId + ")" : "") + " LIMIT 1") > 0;
        boolean hasLearningOrCompleteInScope = executeCount("SELECT COUNT(*) FROM CATEGORY WHERE IS_SELECTED = 0 AND " + language.getNameKey() + " IS NOT NULL" + (regionId != null ? " AND (reg IS NULL OR reg = " + regionId + ")" : "") + " LIMIT 1") > 0;
        boolean hasNewWordsInScope = executeCount("SELECT COUNT(*) FROM word WHERE" + "(q_rec IN (" + statusNew + ", " + statusNewInProgress + ") OR q_rep IN (" + statusNew + ", " + statusNewInProgress + "))" + (regionId != null ? " AND (reg IS NULL OR reg = " + regionId + ")" : "") + " AND " + tag + " IS NOT NULL LIMIT 1") > 0;
        boolean hasLearnedBacklog = dueNow > 0 || executeCount("SELECT COUNT(*) FROM word WHERE" + "((q_rec = " + statusLearned + " AND q_rep IN (" + statusLearned + ", " + statusComplete + ")) OR (q_rep = " + statusLearned + " AND q_rec IN (" + statusLearned + ", " + statusComplete + ")))" + (regionId != null ? " AND (reg IS NULL OR reg = " + regionId + ")" : "") + " AND " + language.getTag() + " IS NOT NULL LIMIT 1") > 0;
        boolean hasActiveComplete = executeCount("SELECT COUNT(*) FROM word WHERE" + "(q_rec = " + statusComplete + " AND q_rep = " + statusComplete + ")" + (regionId != null ? " AND (reg IS NULL OR reg = " + regionId + ")" : "") + " AND " + language.getTag() + " IS NOT NULL LIMIT 1") > 0;
        return new ReviewStats(selectedOnly, queued, dueNow, nextReviewTime, hasActiveSelectedRepeatInScope, hasLearningOrCompleteInScope, hasNewWordsInScope, hasLearnedBacklog, hasActiveComplete);
    }

    /**
     * The argument order must match the column list one for one, with the word id last.
     */
    private void updateWordProgress(IntervalCalculator.SchedulerState s, long wordId) {
        database.getDb().execSQL(
                "UPDATE WORD SET q_rec = ?, q_rep = ?, t_rec = ?, t_rep = ?," +
                        " i_rec = ?, i_rep = ?, s_rec = ?, s_rep = ?," +
                        " e_rec = ?, e_rep = ?, f_rec = ?, f_rep = ? WHERE id = ?",
                new Object[] {
                        s.queueRec, s.queueRep, s.timeRec, s.timeRep,
                        s.intervalRec, s.intervalRep, s.stepRec, s.stepRep,
                        s.easeRec, s.easeRep, s.failRec, s.failRep, wordId
                });
    }

    /**
     * Order used by loadWords. WORD_IDS_PASSED keeps the order of the given ids.
     */
    public enum SelectionMode {
        NONE,
        RANDOM,
        ALPHABET,
        WORD_IDS_PASSED
    }

    public static class Counts {
        private final int newCount;
        private final int learningCount;
        private final int learnedCount;
        private final int completedCount;
        private final a_2 startDate;
        private final a_2 endDate;

        public Counts(int newCount, int learningCount, int learnedCount, int completedCount, a_2 startDate, a_2 endDate) {
            this.newCount = newCount;
            this.learningCount = learningCount;
            this.learnedCount = learnedCount;
            this.completedCount = completedCount;
            this.startDate = startDate;
            this.endDate = endDate;
        }

        public int getCompletedCount() {
            return completedCount;
        }

        public int getLearnedCount() {
            return learnedCount;
        }

        public int getNewCount() {
            return newCount;
        }

        public a_2 getEndDate() {
            return endDate;
        }

        public a_2 getStartDate() {
            return startDate;
        }

        public int getLearningCount() {
            return learningCount;
        }

        /**
         * Sum of the four buckets, so it is 0 when all are 0.
         */
        public int getTotal() {
            return newCount + learningCount + learnedCount + completedCount;
        }

        public boolean hasNew() {
            return newCount > 0;
        }
    }

}
