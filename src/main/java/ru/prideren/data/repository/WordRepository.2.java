package ru.prideren.data.repository;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import com.google.common.collect.Lists;

import app.category.format.AppDatabase;
import app.category.format.IntervalCalculator;
import app.category.format.Language;
import app.category.format.QueueState;
import app.model.BackupOptions;
import app.model.LogEntry;
import app.model.SourceRecord;
import app.model.WordCategory;
import app.importer.ImportedWord;
import app.ui.words.WordHelper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantLock;

import sql.ColumnHelper;
import lang.LocaleResolver;
import date.DateTime;
import sorting.SearchOptions;
import progress.ProgressListener;
import exercise.AnswerResult;
import exercise.ExerciseMode;
import exercise.ExerciseType;
import exercise.WordCategories;

import ru.prideren.data.entities.db.Word;
import ru.prideren.data.preferences.AppPreferences;

public class WordRepository {

    private final AppDatabase database;
    private final AppPreferences preferences;
    private final ReentrantLock lock = new ReentrantLock();

    /**
     * Finds stored words matching the given ones, each with the ids of all its categories. A word
     * with both an external source and id is matched by that pair only. Any other word is matched
     * by its text and its translation in the language, lowercased on both sides unless that side
     * is case sensitive. Returns an empty list when no condition can be built.
     */
    private List<WordCategories> findCategoryIdsForWords(final List<Word> srcWordList, Long reg, Language language, boolean caseSensitive, boolean tagCaseSensitive) {
        final String colWord = caseSensitive ? "WORD" : "LOWER(WORD)";
        final String colTag = tagCaseSensitive ? language.getWordColumn() : "LOWER(" + language.getWordColumn() + ")";
        Locale appLocale = LocaleResolver.forLanguage(WordHelper.getAppLanguage()).getLocale();
        Locale tagLocale = LocaleResolver.forLanguage(language.getLanguageCode()).getLocale();

        List<String> extIdCond = new LinkedList<>();
        List<String> wordCond = new LinkedList<>();
        // Binds must follow placeholder order. All external id pairs are added before any word
        // pair because their clause comes first in the WHERE text. Example: one word with an
        // external id and one without gives binds [source, sourceId, word, translation].
        List<String> binds = new LinkedList<>();
        for (Word word : srcWordList) {
            if (!TextUtils.isEmpty(word.getExtSource()) && !TextUtils.isEmpty(word.getExtSourceId())) {
                extIdCond.add("(EXT_SOURCE = ? AND EXT_SOURCE_ID = ?)");
                binds.add(word.getExtSource());
                binds.add(word.getExtSourceId());
            }
        }
        for (Word word : srcWordList) {
            if (!TextUtils.isEmpty(word.getExtSource()) && !TextUtils.isEmpty(word.getExtSourceId())) {
                continue;
            }
            String srcColWord = word.getWord();
            if (!caseSensitive) {
                srcColWord = srcColWord.toLowerCase(appLocale);
            }
            String srcColTag = language.getTranslation(word);
            if (!tagCaseSensitive) {
                srcColTag = srcColTag.toLowerCase(tagLocale);
            }
            wordCond.add("(" + colWord + " = ? AND " + colTag + " = ?)");
            binds.add(srcColWord);
            binds.add(srcColTag);
        }

        if (extIdCond.isEmpty() && wordCond.isEmpty()) {
            return Collections.emptyList();
        }

        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        ColumnHelper.appendColumns(sb, "W", database.getWordDao().getAllColumns());
        sb.append(", GROUP_CONCAT(WC.CATEGORY_ID, ',') AS CATEGORIES_IDS");
        sb.append(" FROM WORD W INNER JOIN WORD_CATEGORY WC ON WC.WORD_ID = W.ID");
        sb.append(" INNER JOIN CATEGORY C ON C.ID = WC.CATEGORY_ID");

        sb.append(" WHERE");
        if (reg != null) {
            // This opens a parenthesis closed after all match conditions, so the category region
            // filter applies to both kinds of match. The leading 0 lets every condition start with
            // OR.
            sb.append(" (C.REG IS NULL OR C.REG = " + reg + ") AND (0");
        } else {
            sb.append(" 0");
        }
        if (!extIdCond.isEmpty()) {
            sb.append(" OR (" + TextUtils.join(" OR ", extIdCond) + ")");
        }
        if (!wordCond.isEmpty()) {
            sb.append(" OR ((" + TextUtils.join(" OR ", wordCond) + ")");
            if (reg != null) {
                // The word region filter applies only to words matched by text, not to those
                // matched by external id.
                sb.append(" AND (W.REG IS NULL OR W.REG = " + reg + ")");
            }
            sb.append(")");
        }
        if (reg != null) {
            sb.append(")");
        }
        sb.append(" GROUP BY W.ID");
        String query = sb.toString();
        Cursor cursor = database.getDatabase().rawQuery(query, binds.toArray(new String[binds.size()]));
        List<WordCategories> wordCategoriesList = new ArrayList<>();
        while (cursor.moveToNext()) {
            Word word = database.getWordDao().readEntity(cursor, 0);
            String catIdsStr = cursor.getString(cursor.getColumnIndex("CATEGORIES_IDS"));
            // This is never null, because the inner join gives each grouped word at least one
            // category. Ids stay strings, so callers compare them as strings.
            wordCategoriesList.add(new WordCategories(word, Arrays.asList(catIdsStr.split(","))));
        }
        cursor.close();
        return wordCategoriesList;
    }

    private Integer countWords(boolean joinByCategory, String condition, Long region, boolean requireTag, Language language) throws Exception {
        StringBuilder sb = new StringBuilder();
        // DISTINCT is needed because the category join yields one row per category a word belongs
        // to.
        sb.append("SELECT COUNT(DISTINCT W.ID) FROM WORD W");
        if (joinByCategory) {
            sb.append(" INNER JOIN WORD_CATEGORY WC ON WC.WORD_ID = W.ID" +
                    " INNER JOIN CATEGORY C ON C.ID = WC.CATEGORY_ID");
        }
        sb.append(" WHERE " + condition);

        // Region filters apply only with the category join.
        if (joinByCategory && region != null) {
            sb.append(" AND (C.REG IS NULL OR C.REG = " + region + ")");
        }
        if (joinByCategory && region != null) {
            sb.append(" AND (W.REG IS NULL OR W.REG = " + region + ")");
        }
        if (requireTag) {
            // These refer to alias C, which exists only when joinByCategory is true.
            sb.append(" AND C." + language.getCategoryColumn() + " IS NOT NULL");
            sb.append(" AND W." + language.getWordColumn() + " IS NOT NULL");
        }
        return executeCount(sb.toString());
    }

    /**
     * Returns the words in one category. The fragment is appended to the DAO's own SELECT, which
     * names the word table T. DEFAULT and NEWEST_FIRST order by link id, which is the order words
     * were added. ALPHABETICAL and BY_STATUS sort in memory, and any other option keeps the
     * query's unspecified order.
     */
    private List<Word> getWordsInCategory(final String categoryId, boolean applyRegion, boolean requireTag, SearchOptions searchOptions) {
        // The id is embedded as an SQL literal, so single quotes are doubled
        String query = " INNER JOIN WORD_CATEGORY WC ON WC.WORD_ID = T.id" +
                " WHERE WC.CATEGORY_ID = '" + String.valueOf(categoryId).replace("'", "''") + "'";
        if (applyRegion) {
            final Long region = preferences.getRegionPreference().get();
            if (region != null) {
                query += " AND (T.REG IS NULL OR T.REG = " + region + ")";
            }
        }
        if (requireTag) {
            query += " AND T." + preferences.getLanguage().getWordColumn() + " IS NOT NULL";
        }

        if (searchOptions == SearchOptions.DEFAULT) {
            query += " ORDER BY WC.ID";
            return database.getWordDao().queryRaw(query);
        }
        if (searchOptions == SearchOptions.NEWEST_FIRST) {
            query += " ORDER BY WC.ID DESC";
            return database.getWordDao().queryRaw(query);
        }

        List<Word> wordList = database.getWordDao().queryRaw(query);

        if (searchOptions == SearchOptions.ALPHABETICAL) {
            Collections.sort(wordList, (w1, w2) -> compareByLetters(w1, w2));
        }

        if (searchOptions == SearchOptions.BY_STATUS) {
            // A lower value sorts first: words in progress, then learned, completely learned and
            // new, with already known last.
            final HashMap<Integer, Integer> statusPriority = new HashMap<>();
            statusPriority.put(QueueState.NEW_IN_PROGRESS.getValue(), 0);
            statusPriority.put(QueueState.LEARNED.getValue(), 1);
            statusPriority.put(QueueState.COMPLETELY_LEARNED.getValue(), 2);
            statusPriority.put(QueueState.NEW.getValue(), 3);
            statusPriority.put(QueueState.ALREADY_KNOWN.getValue(), 4);
            final long ts = System.currentTimeMillis() / 1000;
            Collections.sort(wordList, (w1, w2) -> compareByPriority(statusPriority, ts, w1, w2));
        }
        return wordList;
    }

    /**
     * Inserts the new words and links them to categoryId, together with every existing word not
     * yet in it. This all runs in one transaction, so a failure leaves nothing behind.
     */
    private void assignWordsToCategory(List<Word> wordList, ProgressListener progressListener, List<WordCategories> wordCategoriesList, String categoryId) throws Exception {
        database.getDatabase().beginTransaction();
        try {
            // Keyed by word id so each word is linked once, in insertion order.
            Map<Long, Boolean> addParentWords = new LinkedHashMap<>();
            // This is computed while addParentWords is still empty, so its second term is always
            // 1. Example: 250 new words gives 250 / 100 + 1 + 0 + 1 = 4.
            int progressMax = wordList.size() / 100 + 1 + addParentWords.keySet().size() / 100 + 1;
            int progressCurrent = 0;
            progressListener.onProgress(progressCurrent / (float) progressMax);
            List<List<Word>> wordListPartList = Lists.partition(wordList, 100);
            for (List<Word> wordListPart : wordListPartList) {
                database.getWordDao().insertInTx(wordListPart);
                // The map is keyed by the ids the words carry after the insert.
                for (Word word : wordListPart) {
                    addParentWords.put(word.getId(), true);
                }
                progressListener.onProgress(progressCurrent / (float) progressMax);
                progressCurrent += 1;
            }

            for (WordCategories wordCategories : wordCategoriesList) {
                // categoryIds hold strings, so categoryId must be passed in the same string form.
                if (!wordCategories.categoryIds.contains(categoryId)) {
                    addParentWords.put(wordCategories.word.getId(), true);
                }
            }
            progressListener.onProgress(progressCurrent / (float) progressMax);
            progressCurrent += 1;
            List<List<Long>> idPartList = Lists.partition(new ArrayList<>(addParentWords.keySet()), 100);
            for (List<Long> idPart : idPartList) {
                List<Pair<Long, String>> data = new ArrayList<>(idPart.size());
                for (Long id : idPart) {
                    data.add(new Pair<>(id, categoryId));
                }
                insertWordCategories(data);
                progressListener.onProgress(progressCurrent / (float) progressMax);
                progressCurrent += 1;
            }
            progressListener.onProgress(1.0f);
            database.getDatabase().setTransactionSuccessful();
        } finally {
            database.getDatabase().endTransaction();
        }
    }

    /**
     * Returns the categories holding any of the words. Null or empty input gives an empty list.
     * Region, tag and selection filters apply to the categories, not the words.
     */
    private List<BackupOptions> getCategoriesOfWords(List<Word> wordList, boolean watchRegion, boolean requireTag, boolean requireSelected) {
        String query;
        if (wordList == null || wordList.isEmpty()) {
            return Collections.emptyList();
        }
        query = " WHERE id IN ( SELECT DISTINCT C.id FROM CATEGORY C INNER JOIN WORD_CATEGORY WC ON WC.CATEGORY_ID = C.id INNER JOIN WORD W ON W.id = WC.WORD_ID WHERE 1 AND W.id IN (" + idsToString(wordList) + "))";
        if (watchRegion) {
            final Long region = preferences.getRegionPreference().get();
            if (region != null) {
                query += " AND (T.REG IS NULL OR T.REG = " + region + ")";
            }
        }
        if (requireTag) {
            query += " AND T." + preferences.getLanguage().getCategoryColumn() + " IS NOT NULL";
        }
        if (requireSelected) {
            query += " AND T.IS_SELECTED > 0";
        }
        return database.getCategoryDao().queryRaw(query);
    }

    /**
     * value may be negative. The updated counter row for today is returned.
     */
    private WordCategory addToCounter(Long reg, int value) throws Exception {
        WordCategory wordCategory = getOrCreateToday(reg);
        wordCategory.setCount(wordCategory.getCount() + value);
        database.getWordCategoryDao().update(wordCategory);
        return wordCategory;
    }

    /**
     * The lock is taken before the transaction and released after it ends, also on failure. If the
     * word is no longer stored, nothing is written, the word is unchanged and the result has no
     * log ids.
     */
    private AnswerResult scheduleWord(Word word) throws Exception {
        AnswerResult result;
        lock.lock();
        database.getDatabase().beginTransaction();
        final int FLAGS = 0;
        List<Long> idLogNew = new ArrayList<>(ExerciseType.values().length);
        try {
            if (database.getWordDao().load(word.getId()) != null) {
                // The local date uses the device's default time zone, and ts is in seconds.
                final String nowLocal = DateTime.now(TimeZone.getDefault()).format("YYYY-MM-DD");
                final long ts = System.currentTimeMillis() / 1000;
                IntervalCalculator.SchedulerState schedulerState = IntervalCalculator.schedule(ts);
                updateWordProgress(schedulerState, word.getId());

                // One log row is written per exercise type.
                for (ExerciseType exerciseType : ExerciseType.values()) {
                    LogEntry logEntry = new LogEntry(
                            null,
                            ts,
                            nowLocal,
                            word.getId(),
                            exerciseType.getValue(),
                            exerciseType == ExerciseType.RECOGNITION ? word.getQueueRecognition() : word.getQueueReproduction(),
                            exerciseType == ExerciseType.RECOGNITION ? word.getStepRecognition() : word.getStepReproduction(),
                            exerciseType == ExerciseType.RECOGNITION ? schedulerState.queueRecognition : schedulerState.queueReproduction,
                            FLAGS
                            );
                    database.getLogEntryDao().insert(logEntry);
                    idLogNew.add(logEntry.getId());
                }
                // This is applied only after the log rows are written, since each row records the
                // word's queue and step from before this answer.
                schedulerState.applyTo(word);
            }
            database.getDatabase().setTransactionSuccessful();
            result = new AnswerResult(word, idLogNew);
        } finally {
            database.getDatabase().endTransaction();
            lock.unlock();
        }
        return result;
    }

    /**
     * Only audio whose variant equals regionId is returned, or audio with no variant when regionId
     * is null, in ORD order.
     */
    private List<SourceRecord> getWordAudio(long wordId, Long regionId, boolean refresh, boolean removeNotDownloaded) {
        List<SourceRecord> records = new ArrayList<>();
        StringBuilder query = new StringBuilder();
        query.append("SELECT ");
        ColumnHelper.appendColumns(query, "A", database.getAudioDao().getAllColumns());
        query.append(" FROM WORD_AUDIO WA INNER JOIN AUDIO A ON A.ID = WA.AUDIO_ID");
        query.append(" WHERE WA.WORD_ID = " + wordId + " AND " + (regionId == null ? "A.VAR IS NULL" : "A.VAR = " + regionId));
        query.append(" ORDER BY WA.ORD ASC");
        Cursor cursor = database.getDatabase().rawQuery(query.toString(), null);
        while (cursor.moveToNext()) {
            records.add(database.getAudioDao().readEntity(cursor, 0));
        }
        cursor.close();

        List<SourceRecord> selected = new ArrayList<>(records.size());
        for (SourceRecord rec : records) {
            // The download runs before the filter, so a record fetched here is kept even when
            // removeNotDownloaded is set.
            if (refresh && rec.getFilePath() == null) {
                downloadAudio(rec);
            }
            if (removeNotDownloaded && rec.getFilePath() == null) {
                continue;
            }
            selected.add(rec);
        }
        return selected;
    }

    /**
     * An empty collection gives "0", so an IN (...) list built from it stays valid SQL.
     */
    private static String idsToString(Collection<Word> wordList) {
        if (wordList.isEmpty()) {
            return "0";
        }
        List<String> list = new ArrayList<>(wordList.size());
        for (Word word : wordList) {
            list.add(word.getId().toString());
        }
        return TextUtils.join(",", list);
    }

    private void mergeRecognitionAndReproduction() throws Exception {
        database.getDatabase().beginTransaction();
        try {
            // SQLite evaluates every SET expression against the row as it was before the update,
            // so the new q_rec does not change the CASE tests for later columns. When q_rec equals
            // q_rep, the reproduction values win. Both statements commit or roll back together.
            final int RECOGNITION = ExerciseType.RECOGNITION.getValue();
            final int REPRODUCTION = ExerciseType.REPRODUCTION.getValue();
            // Duplicate matching log rows into the opposite mode, marked with flag 2
            database.getDatabase().execSQL("" +
                    "INSERT OR IGNORE INTO log"
                    + " (timestamp, local_date, word_id, mode, queue, step, nqueue, flags"
                    + ") SELECT timestamp, local_date, word_id, CASE WHEN mode = " + RECOGNITION + " THEN " + REPRODUCTION + " ELSE " + RECOGNITION + " END AS mode"
                    + ", queue, step, nqueue, (flags | 2) AS flags"
                    + " FROM log"
                    + " WHERE 1"
                    + " AND queue = " + QueueState.NEW_IN_PROGRESS.getValue()
                    + " AND nqueue = " + QueueState.LEARNED.getValue()
                    + " AND mode IN (" + RECOGNITION + ", " + REPRODUCTION + ")"
                    + " AND (flags & 1) = 0"
            );
            // Give both modes the progress of the mode with the higher queue
            database.getDatabase().execSQL("UPDATE word "
                    + "SET "
                    + "q_rec = MAX(q_rec, q_rep), "
                    + "q_rep = MAX(q_rec, q_rep), "
                    + "t_rec = CASE WHEN q_rec > q_rep THEN t_rec ELSE t_rep END, "
                    + "t_rep = CASE WHEN q_rec > q_rep THEN t_rec ELSE t_rep END, "
                    + "i_rec = CASE WHEN q_rec > q_rep THEN i_rec ELSE i_rep END, "
                    + "i_rep = CASE WHEN q_rec > q_rep THEN i_rec ELSE i_rep END, "
                    + "s_rec = CASE WHEN q_rec > q_rep THEN s_rec ELSE s_rep END, "
                    + "s_rep = CASE WHEN q_rec > q_rep THEN s_rec ELSE s_rep END, "
                    + "e_rec = CASE WHEN q_rec > q_rep THEN e_rec ELSE e_rep END, "
                    + "e_rep = CASE WHEN q_rec > q_rep THEN e_rec ELSE e_rep END, "
                    + "f_rec = CASE WHEN q_rec > q_rep THEN f_rec ELSE f_rep END, "
                    + "f_rep = CASE WHEN q_rec > q_rep THEN f_rec ELSE f_rep END"
                    + " WHERE q_rec = ? OR q_rep = ?", new Object[]{
                    QueueState.NEW_IN_PROGRESS.getValue(),
                    QueueState.NEW_IN_PROGRESS.getValue()
            });
            database.getDatabase().setTransactionSuccessful();
        } finally {
            database.getDatabase().endTransaction();
        }
    }

    /**
     * Returns an immutable empty list for no words, otherwise the ids in iteration order.
     */
    public static Collection<Long> getWordIds(Collection<Word> words) {
        if (words.isEmpty()) {
            return Collections.emptyList();
        }
        List<Long> idList = new ArrayList<>(words.size());
        for (Word word : words) {
            idList.add(word.getId());
        }
        return idList;
    }

    private void migrateLearnedWords() throws Exception {
        database.getDatabase().beginTransaction();
        try {
            // This is the same merge as for new words, but only words whose two queues are both
            // learned or completely learned are touched. Copied log rows again carry flag 2, and
            // rows with flag 1 are skipped.
            final int RECOGNITION = ExerciseType.RECOGNITION.getValue();
            final int REPRODUCTION = ExerciseType.REPRODUCTION.getValue();
            final int LEARNED = QueueState.LEARNED.getValue();
            final int COMPLETELY_LEARNED = QueueState.COMPLETELY_LEARNED.getValue();
            // Duplicate matching log rows into the opposite mode, marked with flag 2
            database.getDatabase().execSQL("" +
                    "INSERT OR IGNORE INTO log"
                    + " (timestamp, local_date, word_id, mode, queue, step, nqueue, flags"
                    + ") SELECT timestamp, local_date, word_id, CASE WHEN mode = " + RECOGNITION + " THEN " + REPRODUCTION + " ELSE " + RECOGNITION + " END AS mode"
                    + ", queue, step, nqueue, (flags | 2) AS flags"
                    + " FROM log"
                    + " WHERE 1"
                    + " AND queue = " + LEARNED
                    + " AND nqueue IN (" + LEARNED + ", " + COMPLETELY_LEARNED + ")"
                    + " AND mode IN (" + RECOGNITION + ", " + REPRODUCTION + ")"
                    + " AND (flags & 1) = 0"
            );
            // Give both modes the progress of the mode with the higher queue
            database.getDatabase().execSQL("UPDATE word "
                    + "SET "
                    + "q_rec = MAX(q_rec, q_rep), "
                    + "q_rep = MAX(q_rec, q_rep), "
                    + "t_rec = CASE WHEN q_rec > q_rep THEN t_rec ELSE t_rep END, "
                    + "t_rep = CASE WHEN q_rec > q_rep THEN t_rec ELSE t_rep END, "
                    + "i_rec = CASE WHEN q_rec > q_rep THEN i_rec ELSE i_rep END, "
                    + "i_rep = CASE WHEN q_rec > q_rep THEN i_rec ELSE i_rep END, "
                    + "s_rec = CASE WHEN q_rec > q_rep THEN s_rec ELSE s_rep END, "
                    + "s_rep = CASE WHEN q_rec > q_rep THEN s_rec ELSE s_rep END, "
                    + "e_rec = CASE WHEN q_rec > q_rep THEN e_rec ELSE e_rep END, "
                    + "e_rep = CASE WHEN q_rec > q_rep THEN e_rec ELSE e_rep END, "
                    + "f_rec = CASE WHEN q_rec > q_rep THEN f_rec ELSE f_rep END, "
                    + "f_rep = CASE WHEN q_rec > q_rep THEN f_rec ELSE f_rep END"
                    + " WHERE q_rec IN (?, ?) AND q_rep IN (?, ?)", new Object[]{
                    LEARNED,
                    COMPLETELY_LEARNED,
                    LEARNED,
                    COMPLETELY_LEARNED
            });
            database.getDatabase().setTransactionSuccessful();
        } finally {
            database.getDatabase().endTransaction();
        }
    }

    private static String joinNames(Collection<BackupOptions> list) {
        List<String> names = new ArrayList<>(list.size());
        for (BackupOptions item : list) {
            names.add(item.getName());
        }
        return joinEscapedStrings(names);
    }

    /**
     * Counts distinct words in categories with a tag in catColTag, and only words with a tag in
     * wordColTag. Any mode other than the three named ones requires both queues to match the
     * status.
     */
    private int countWordsByStatus(QueueState status, ExerciseMode mode, Long reg, String wordColTag, String catColTag, boolean requireSelected) {
        String modeCondition = mode == ExerciseMode.RECOGNITION ? "w.q_rec = " + status.getValue() :
                (mode == ExerciseMode.REPRODUCTION ? "w.q_rep = " + status.getValue() :
                        (mode == ExerciseMode.RECOGNITION_OR_REPRODUCTION ? "(w.q_rec = " + status.getValue() + " OR w.q_rep = " + status.getValue() + ")" :
                                "(w.q_rec = " + status.getValue() + " AND w.q_rep = " + status.getValue() + ")"
                        )
                );

        // The inner DISTINCT counts a word once however many categories hold it.
        return executeCount(
                "SELECT COUNT(*) FROM "
                        + "(SELECT DISTINCT w.id"
                        + " FROM word w"
                        + " INNER JOIN word_category wc ON w.id = wc.word_id"
                        + " INNER JOIN category c ON c.id = wc.category_id"
                        + " WHERE 1"
                        + (requireSelected ? " AND c.is_selected" : "")
                        + " AND c." + catColTag + " IS NOT NULL"
                        + (reg != null ? " AND (c.reg IS NULL OR c.reg = " + reg + ")" : "")
                        + " AND w." + wordColTag + " IS NOT NULL"
                        + (reg != null ? " AND (w.reg IS NULL OR w.reg = " + reg + ")" : "")
                        + " AND " + modeCondition
                        + ")"
        );
    }

    /**
     * Unlike scheduleWord, this runs outside a transaction and writes no log rows, so the result
     * carries an empty id list.
     */
    private AnswerResult rescheduleWord(long id, Word word) throws Exception {
        AnswerResult result;
        lock.lock();
        final long ts = System.currentTimeMillis() / 1000;
        IntervalCalculator.SchedulerState schedulerState = IntervalCalculator.reschedule(ts, id, word.getQueueRecognition(),
                word.getQueueReproduction(), word.getStepRecognition(), word.getStepReproduction(),
                word.getEfRecognition(), word.getEfReproduction(), word.getFailsRecognition(), word.getFailsReproduction());
        updateWordProgress(schedulerState, word.getId());
        schedulerState.applyTo(word);

        result = new AnswerResult(word, Collections.emptyList());
        lock.unlock();

        return result;
    }

    /**
     * Returns the imported words to add as new copies, and the stored words they matched together
     * with their categories. Words with no translation in the current language are dropped first.
     */
    private Pair<List<ImportedWord>, List<WordCategories>> copyUniqueWords(List<ImportedWord> sourceWords, ProgressListener progressListener) throws Exception {
        Language language = preferences.getLanguage();
        final List<ImportedWord> addList = new ArrayList<>(sourceWords.size());
        final List<Word> findList = new ArrayList<>(sourceWords.size());
        for (ImportedWord importedWord : sourceWords) {
            if (!TextUtils.isEmpty(language.getTranslation(importedWord.word))) {
                findList.add(importedWord.word);
                addList.add(importedWord);
            }
        }

        Long region = preferences.getRegionPreference().get();
        LocaleResolver appLR = LocaleResolver.forLanguage(WordHelper.getAppLanguage());
        LocaleResolver langLR = LocaleResolver.forLanguage(language.getLanguageCode());
        final boolean caseSensitiveWord = appLR.isCaseSensitive();
        final boolean caseSensitiveTag = langLR.isCaseSensitive();
        Locale appLocale = appLR.getLocale();
        Locale langLocale = langLR.getLocale();
        List<WordCategories> existed = new ArrayList<>();
        Map<String, Boolean> map = new HashMap<>();

        int cnt = 0;
        // Chunks of 100 words keep each lookup at no more than 200 bound values.
        List<List<Word>> findPartList = Lists.partition(findList, 100);
        for (List<Word> findPart : findPartList) {
            List<WordCategories> wordCategories = findCategoryIdsForWords(findPart, region, language, caseSensitiveWord, caseSensitiveTag);
            existed.addAll(wordCategories);
            for (WordCategories wc : wordCategories) {
                // Keys use the same case rules as the lookup, so a stored word and its imported
                // match give one key.
                map.put(buildWordKey(wc.word, caseSensitiveWord, caseSensitiveTag, language, appLocale, langLocale), true);
            }
            progressListener.onProgress(cnt / (float)findPartList.size());
            ++cnt;
        }

        // This is only a capacity estimate. Example: 10 words with a translation and 3 matched
        // keys give 7, and the capacity is never below 1.
        final int copyCountMax = findList.size() - map.keySet().size();
        final List<ImportedWord> copies = new ArrayList<>(copyCountMax < 1 ? 1 : copyCountMax);
        Map<String, Boolean> ignoredDuplicates = new HashMap<>();

        for (ImportedWord importedWord : addList) {
            Word sourceWord = importedWord.word;

            final String key = buildWordKey(sourceWord, caseSensitiveWord, caseSensitiveTag, language, appLocale, langLocale);
            // Skips words already stored and any later imported duplicate of a word already
            // copied, so only the first one is kept.
            if (!map.containsKey(key) && !ignoredDuplicates.containsKey(key)) {
                copies.add(new ImportedWord(sourceWord.makeCopy(true), importedWord.properties, importedWord.details, importedWord.extras));
                ignoredDuplicates.put(key, true);
            }
        }
        progressListener.onProgress(1.0f);
        return new Pair<>(copies, existed);
    }
}
