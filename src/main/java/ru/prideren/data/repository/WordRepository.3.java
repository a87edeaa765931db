package ru.prideren.data.repository;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.category.format.AppDatabase;
import app.category.format.IntervalCalculator;
import app.category.format.Language;
import app.category.format.QueueState;
import app.category.format.SearchResult;
import app.model.BackupOptions;
import app.model.LogEntry;
import app.model.WordCategory;
import app.ui.words.WordHelper;

import reactive.Emitter;
import sql.ColumnHelper;
import study.AnswerResult;
import study.ExerciseMode;
import study.ExerciseType;
import locale.LocaleResolver;
import date.DateTime;
import settings.StudySettings;
import utils.FileUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantLock;

import org.sqlite.database.DatabaseUtils;

import ru.prideren.data.Exceptions.CategoryExistsException;
import ru.prideren.data.entities.db.Word;
import ru.prideren.data.preferences.ProgressPreferences;
import ru.prideren.data.preferences.AppPreferences;

/**
 * Reads and writes words, categories, pictures and the study log through AppDatabase.
 * updateWordLock serializes progress updates from answers.
 */
public class WordRepository {
    private final @NonNull AppDatabase db;
    private final @NonNull ProgressPreferences appPrefs;
    private final @NonNull AppPreferences prefs;
    private final @NonNull ReentrantLock updateWordLock = new ReentrantLock();

    /**
     * Counts LOG rows for the given queue transitions. Rows with flag bit 1 are always skipped,
     * since resetStudyProgress marks old history that way. When failsOnly is set, rows with bit 2
     * are skipped too; saveAnswer sets bit 2 on the mirrored entry in both-modes study.
     */
    private int countLog(final @NonNull List<Pair<QueueState, QueueState>> def,
                         final @NonNull ExerciseMode mode,
                         final @Nullable DateTime start,
                         final @Nullable DateTime finish,
                         final boolean distinct,
                         final boolean failsOnly) {
        // Dates are compared as text against local_date, which saveAnswer writes with this same
        // pattern. start is inclusive and finish is exclusive; a null bound leaves that side open.
        final String dateFrom = start != null ? start.format("YYYY-MM-DD") : null;
        final String dateTo = finish != null ? finish.format("YYYY-MM-DD") : null;

        // Both-modes count: a recognition row joins a reproduction row of the same word and the
        // same queue transition (queue, nqueue), and its date is the later of the two. The
        // non-distinct count counts joined pairs, so two recognition rows and two reproduction
        // rows on one transition give 4.
        final String words = (mode == ExerciseMode.RECOGNITION_AND_REPRODUCTION ?
                "SELECT " + (distinct ? "COUNT(DISTINCT lrec.word_id)" : "COUNT(*)") +
                        " FROM log lrec INNER JOIN log lrep" +
                        " ON lrep.word_id = lrec.word_id" +
                        " AND lrep.queue = lrec.queue" +
                        " AND lrep.nqueue = lrec.nqueue" +
                        " AND lrep.mode = " + ExerciseType.REPRODUCTION.getCode() +
                        " AND (lrep.flags & 1) = 0" +
                        (failsOnly ? " AND (lrep.flags & 2) = 0" : "") +
                        " WHERE " + buildQueueCondition(def, "lrec.") + " AND lrec.mode = " + ExerciseType.RECOGNITION.getCode() +
                        " AND (lrec.flags & 1) = 0" +
                        (failsOnly ? " AND (lrec.flags & 2) = 0" : "") +
                        (dateFrom != null ? " AND MAX(lrec.local_date, lrep.local_date) >= '" + dateFrom + "'" : "") +
                        (dateTo != null ? " AND MAX(lrec.local_date, lrep.local_date) < '" + dateTo + "'" : "")
                : "SELECT " + (distinct ? "COUNT(DISTINCT word_id)" : "COUNT(id)") + " FROM log" +
                        " WHERE 1" +
                        (dateFrom != null ? " AND local_date >= '" + dateFrom + "'" : "") +
                        (dateTo != null ? " AND local_date < '" + dateTo + "'" : "") +
                        " AND " + (
                        mode == ExerciseMode.RECOGNITION_OR_REPRODUCTION ? "1" :
                                mode == ExerciseMode.RECOGNITION ? "MODE = " + ExerciseType.RECOGNITION.getCode() :
                                        "MODE = " + ExerciseType.REPRODUCTION.getCode()
                ) +
                        " AND " + buildQueueCondition(def, "") +
                        " AND (flags & 1) = 0" +
                        (failsOnly ? " AND (flags & 2) = 0" : ""));

        return count(words);
    }

    /**
     * Returns FALSE when no word matches or removal throws. Returning from the catch still runs
     * endTransaction, which rolls back because the transaction was never marked successful.
     */
    private Boolean removeWords(String externalCode, String externalId) throws Exception {
        Word w = findWord(externalCode, externalId);
        if (w == null) return Boolean.FALSE;
        db.getDatabase().beginTransaction();
        try {
            removeWordsFromCategories(Collections.singletonList(w.getId()), null);
            db.getDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            return Boolean.FALSE;
        } finally {
            db.getDatabase().endTransaction();
        }
        return Boolean.TRUE;
    }

    private int count(final @NonNull String query) {
        return countWithArgs(query, (String[]) null);
    }

    /**
     * No-op without a picture. The stored picture count is recomputed after the row update so it
     * reflects the removal.
     */
    private void deletePicture(Word w) throws Exception {
        if (w.getPictureId() == null) {
            return;
        }
        downloadPictureIfAny(w);
        w.setPictureId(null);
        db.getWordDao().update(w);
        appPrefs.setPictureCount(getPictureCount(true));
    }

    /**
     * Reads the first column of the first row and returns 0 when there are no rows.
     */
    private int countWithArgs(final @NonNull String query, final String... args) {
        Cursor cursor = db.getDatabase().rawQuery(query, args);
        int c = 0;
        if (cursor.moveToNext()) {
            c = cursor.getInt(0);
        }
        cursor.close();
        return c;
    }

    private void transactionRemoveWords(Collection<Long> words, Collection<String> categories) throws Exception {
        db.getDatabase().beginTransaction();
        try {
            removeWordsFromCategories(words, categories);
            db.getDatabase().setTransactionSuccessful();
        } finally {
            db.getDatabase().endTransaction();
        }
    }

    /**
     * Builds one multi-row insert. Word ids go in as numbers and category ids are escaped. An
     * empty list leaves VALUES with no rows, so callers pass at least one link.
     */
    private void insertBatch(List<Pair<Long, String>> links) {
        List<String> values = new ArrayList<>(links.size());
        for (Pair<Long, String> link : links) {
            values.add("(" + link.first + "," + DatabaseUtils.sqlEscapeString(link.second) + ")");
        }
        db.getDatabase().execSQL(
                "INSERT OR IGNORE INTO WORD_CATEGORY (word_id, category_id) " +
                        "VALUES " + TextUtils.join(",", values)
        );
    }

    /**
     * Reading the words and unlinking them share one transaction.
     */
    private void forgetCategory(String categoryName) throws Exception {
        db.getDatabase().beginTransaction();
        try {
            List<Word> words = getWordsInCategory(categoryName, false, false, null);
            removeWordsFromCategories(getWordIds(words), Collections.singletonList(categoryName));
            db.getDatabase().setTransactionSuccessful();
        } finally {
            db.getDatabase().endTransaction();
        }
    }

    /**
     * An empty collection falls back to lastLog, which must then be non-null. Example: [5, 7]
     * gives "5,7"; [] with lastLog 9 gives "9".
     */
    private static String joinLogIds(@NonNull Collection<Long> logIds, Long lastLog) {
        String log;
        if (logIds.isEmpty()) {
            log = lastLog.toString();

        } else {
            log = TextUtils.join(",", logIds);
        }
        return log;
    }

    /**
     * Every word goes back to NEW and the whole log is deleted. Both happen in one transaction, so
     * progress and history cannot disagree.
     */
    private void resetWordProgress() throws Exception {
        db.getDatabase().beginTransaction();
        try {
            db.getDatabase().execSQL(
                    "UPDATE WORD SET"
                            + " Q_REC = " + QueueState.NEW.getCode()
                            + ", Q_REP = " + QueueState.NEW.getCode()
                            + ", T_REC = NULL"
                            + ", T_REP = NULL"
                            + ", I_REC = NULL"
                            + ", I_REP = NULL"
                            + ", S_REC = 0"
                            + ", S_REP = 0"
                            + ", E_REC = ?"
                            + ", E_REP = ?"
                            + ", F_REC = ?"
                            + ", F_REP = ?"
                            + ";", new Object[]{
                            2.5F,
                            2.5F,
                            0, 0
                    });
            // Deleted here, whereas resetStudyProgress only flags rows with bit 1.
            db.getDatabase().execSQL("DELETE FROM LOG"
                    + ";");
            db.getDatabase().setTransactionSuccessful();
        } finally {
            db.getDatabase().endTransaction();
        }
    }

    /**
     * Example: ["a", "b'c"] gives 'a','b''c'. An empty collection yields '' so the list is never
     * blank.
     */
    private static String sqlJoinStrings(@NonNull Collection<String> data) {
        if (data.isEmpty()) {
            return "''";
        }
        List<String> saveTo = new ArrayList<>(data.size());
        for (String s : data) {
            saveTo.add(DatabaseUtils.sqlEscapeString(s));
        }
        return TextUtils.join(",", saveTo);
    }

    private Word getWordById(Long wordId, boolean includeStats) throws Exception {
        return loadWordsAsync(Collections.singletonList(db.getWordDao().getById(wordId)), includeStats).getValue().get(0);
    }

    /**
     * With hasData, it counts pictures with content attached to words in NEW_IN_PROGRESS, LEARNED
     * or COMPLETELY_LEARNED in either mode. The join yields one row per word, so a picture shared
     * by two such words counts twice.
     */
    private int getPictureCount(boolean hasData) {
        if (hasData) {
            String perfectQueues = TextUtils.join(",", Arrays.asList(QueueState.NEW_IN_PROGRESS, QueueState.LEARNED, QueueState.COMPLETELY_LEARNED));
            return count("SELECT COUNT(*) FROM PICTURE P"
                    + " INNER JOIN WORD W"
                    + " ON W.PICTURE_ID = P.ID"
                    + " WHERE P.CONTENT IS NOT NULL"
                    + " AND (w.q_rec IN (" + perfectQueues + ")"
                    + " OR w.q_rep IN (" + perfectQueues + "))");
        } else {
            return count("SELECT COUNT(ID) FROM PICTURE WHERE CONTENT IS NOT NULL");
        }
    }

    /**
     * A taken name throws CategoryExistsException carrying the existing category; nothing is
     * inserted.
     */
    private BackupOptions createCategory(BackupOptions category) throws Exception {
        BackupOptions existingCategory = db.getCategoryDao().getByName(category.getName());
        if (existingCategory != null) {
            throw new CategoryExistsException(existingCategory);
        }
        db.getCategoryDao().insert(category);
        return category;
    }

    /**
     * includeContent true restarts the words in NEW_IN_PROGRESS at step 1 with a 30 interval and
     * the current time. false returns them to NEW with no timestamps or intervals. Elements must
     * be Word, because of the cast below.
     */
    private List resetStudyProgress(final List words, boolean includeContent) throws Exception {
        db.getDatabase().beginTransaction();
        try {
            // Seconds, the same unit as the timestamps in saveAnswer.
            long timestamp = System.currentTimeMillis() / 1000L;
            String wordIds = idsToString(words);
            if (includeContent) {
                db.getDatabase().execSQL(
                        "UPDATE WORD SET"
                                + " Q_REC = " + QueueState.NEW_IN_PROGRESS.getCode()
                                + ", Q_REP = " + QueueState.NEW_IN_PROGRESS.getCode()
                                + ", T_REC = " + timestamp
                                + ", T_REP = " + timestamp
                                + ", I_REC = 30"
                                + ", I_REP = 30"
                                + ", S_REC = 1"
                                + ", S_REP = 1"
                                + ", E_REC = ?"
                                + ", E_REP = ?"
                                + ", F_REC = ?"
                                + ", F_REP = ?"
                                + " WHERE ID IN (" + wordIds + ");", new Object[]{
                                2.5F,
                                2.5F,
                                0, 0
                        });
            } else {
                db.getDatabase().execSQL(
                        "UPDATE WORD SET"
                                + " Q_REC = " + QueueState.NEW.getCode()
                                + ", Q_REP = " + QueueState.NEW.getCode()
                                + ", T_REC = NULL"
                                + ", T_REP = NULL"
                                + ", I_REC = NULL"
                                + ", I_REP = NULL"
                                + ", S_REC = 0"
                                + ", S_REP = 0"
                                + ", E_REC = ?"
                                + ", E_REP = ?"
                                + ", F_REC = ?"
                                + ", F_REP = ?"
                                + " WHERE ID IN (" + wordIds + ");", new Object[]{
                                2.5F,
                                2.5F,
                                0, 0
                        });
            }
            // Earlier log entries of these words no longer count
            db.getDatabase().execSQL(
                    "UPDATE LOG SET FLAGS = (FLAGS | 1)"
                            + " WHERE WORD_ID IN (" + wordIds + ")"
            );
            db.getDatabase().setTransactionSuccessful();
            // Mirrors the SQL values onto the caller's objects so they match the rows without a
            // reload. This runs only after both updates succeed; if the SQL throws, the objects
            // stay untouched.
            for (Object w : words) {
                Word word = (Word) w;
                word.setQueueRecognition(includeContent ? QueueState.NEW_IN_PROGRESS : QueueState.NEW);
                word.setQueueReproduction(includeContent ? QueueState.NEW_IN_PROGRESS : QueueState.NEW);
                word.setTsLastRecognition(includeContent ? timestamp : null);
                word.setTsLastReproduction(includeContent ? timestamp : null);
                word.setIntervalRecognition(includeContent ? Long.valueOf(30L) : null);
                word.setIntervalReproduction(includeContent ? Long.valueOf(30L) : null);
                word.setStepRecognition(includeContent ? 1 : 0);
                word.setStepReproduction(includeContent ? 1 : 0);
                word.setEfRecognition(2.5F);
                word.setEfReproduction(2.5F);
                word.setFailsRecognition(0);
                word.setFailsReproduction(0);
            }
        } finally {
            db.getDatabase().endTransaction();
        }
        return words;
    }

    /**
     * Only custom categories with the same name in the current language column block creation.
     */
    private BackupOptions createSelectedCategory(final String dictWord, final String dictTranscription) throws Exception {
        final Language l = prefs.getLanguage();
        final List<BackupOptions> existingCategories = db.getCategoryDao().query(" WHERE IS_CUSTOM = 1 AND " + l.getNameKey() + " = ? LIMIT 1",
                dictWord);
        if (!existingCategories.isEmpty()) {
            throw new CategoryExistsException(existingCategories.get(0));
        }
        BackupOptions selectedCategory = new BackupOptions();
        l.setDictWord(selectedCategory, dictWord);
        selectedCategory.setEnabled(true);
        selectedCategory.setRatio(0.0F);
        selectedCategory.setPath(dictTranscription);
        // The stored name comes from the word plus the current second. The same word saved twice
        // within one second gives the same name.
        String hash = FileUtils.hash(dictWord + (System.currentTimeMillis() / 1000L));
        selectedCategory.setName(hash);
        db.getCategoryDao().insert(selectedCategory);
        return selectedCategory;
    }

    private void updatePicture(Word word, String path, String sha1, Bitmap bmp, boolean hasData) throws Exception {
        savePicture(word, path, sha1, bmp, hasData);
    }

    /**
     * For a new word, the schedule is seeded on the passed object before the lookup. If a row with
     * the same external source and id already exists, that row is kept and only linked to
     * dictCategory, and the seeded object is not stored. Without both external fields, it always
     * inserts.
     */
    private Word setWord(final boolean isNew, final Word word, final String dictCategory) throws Exception {
        final Language l = prefs.getLanguage();
        if (isNew) {
            long now = System.currentTimeMillis() / 1000;
            word.setQueueRecognition(QueueState.NEW_IN_PROGRESS);
            word.setQueueReproduction(QueueState.NEW_IN_PROGRESS);
            word.setStepRecognition(1);
            word.setStepReproduction(1);
            word.setTsLastRecognition(now);
            word.setTsLastReproduction(now);
            word.setIntervalRecognition(30L);
            word.setIntervalReproduction(30L);
        }

        Word w;
        db.getDatabase().beginTransaction();
        try {
            if (!TextUtils.isEmpty(word.getExtSource()) && !TextUtils.isEmpty(word.getExtSourceId())) {
                w = findWord(word.getExtSource(), word.getExtSourceId());
            } else {
                w = null;
            }
            if (w == null) {
                if (l != null) l.setExamples(word,l.getExamples(word),true);
                db.getWordDao().insert(word);
                w = word;
            }
            // Relies on INSERT OR IGNORE, so linking a word that is already linked changes
            // nothing.
            insertBatch(Collections.singletonList(new Pair(w.getId(), dictCategory)));
            db.getDatabase().setTransactionSuccessful();
        } finally {
            db.getDatabase().endTransaction();
        }
        return w;
    }

    /**
     * Each searchable field gets an exact match and a LIKE match for the keyword lowercased in two
     * locales. The parameters must follow the placeholder order in the SQL: all exact ones first
     * (the CASE comes before WHERE), then all LIKE ones. With 3 fields that is 6 + 6 = 12
     * parameters.
     */
    private void searchInternal(final String keyword, Emitter<List<SearchResult>> e) throws Exception {
        Cursor cursor = null;
        try {
            Long reg = prefs.getFilters().getRegion();
            Long lang = prefs.getFilters().getLanguageId();
            final Language l = prefs.getLanguage();
            Locale wordLocale = LocaleResolver.resolve(WordHelper.getLanguageIso3()).getLocale();
            Locale nativeLocale = LocaleResolver.resolve(l.getLowerCode()).getLocale();
            String catName = l.getNameKey();
            String tag = l.getTag();

            List<String> exact = new LinkedList<>();
            List<String> similar = new LinkedList<>();
            List<String> params = new LinkedList<>();

            for (String f : Word.searchableFields(l)) {
                exact.add("LOWER(" + f + ") = ?");
                exact.add("LOWER(" + f + ") = ?");
                params.add(keyword.toLowerCase(wordLocale));
                params.add(keyword.toLowerCase(nativeLocale));
            }
            for (String f : Word.searchableFields(l)) {
                similar.add("LOWER(" + f + ") LIKE ?");
                similar.add("LOWER(" + f + ") LIKE ?");
                params.add("%" + keyword.toLowerCase(wordLocale) + "%");
                params.add("%" + keyword.toLowerCase(nativeLocale) + "%");
            }
            StringBuilder query = new StringBuilder("SELECT ");
            ColumnHelper.appendColumns(query, "W", db.getWordDao().getColumns());
            // Rows whose category or word has a null region pass the region filter. Exact matches
            // sort first.
            query.append(", C.ID AS CATEGORY_ID,"
                    + " C.").append(catName).append(" AS CATEGORY_NAME,"
                    + " CASE"
                    + " WHEN ").append(TextUtils.join(" OR ", exact)).append(" THEN 1"
                    + " ELSE 0"
                    + " END AS EXACT"
                    + " FROM WORD W"
                    + " INNER JOIN WORD_CATEGORY WC ON WC.WORD_ID = W.ID"
                    + " INNER JOIN CATEGORY C ON C.ID = WC.CATEGORY_ID AND C.").append(catName).append(" IS NOT NULL"
                    + " WHERE CATEGORY_NAME IS NOT NULL"
                    + (reg != null ? " AND (C.REG IS NULL OR C.REG = " + reg + ")" : "")
                    + (reg != null ? " AND (W.REG IS NULL OR W.REG = " + reg + ")" : "")
                    + " AND " + tag + " IS NOT NULL"
                    + " AND (").append(TextUtils.join(" OR ", similar)).append(")"
                    + " ORDER BY EXACT DESC, WORD, CATEGORY_NAME");
            cursor = db.getDatabase().rawQuery(query.toString(),
                    (String[]) params.toArray(new String[params.size()]));
            List<SearchResult> data = new ArrayList<>();
            while (cursor.moveToNext()) {
                // Once the subscriber is disposed, the cursor is closed and nothing is emitted.
                if (e.isDisposed()) {
                    cursor.close();
                    return;
                }
                Word w = db.getWordDao().fromCursor(cursor, 0);
                SearchResult s = new SearchResult(w.getId(),
                        w.getWord(),
                        w.getTranscription(lang),
                        l.getWordText(w),
                        cursor.getString(cursor.getColumnIndex("CATEGORY_ID")),
                        cursor.getString(cursor.getColumnIndex("CATEGORY_NAME"))
                );
                data.add(s);
            }
            cursor.close();
            e.onSuccess(data);
        } catch (Exception ee) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            e.onError(ee);
        }
    }

    /**
     * Year of the earliest unflagged log entry in local time. With no such rows, MIN is NULL and
     * COALESCE returns the current year.
     */
    private int getFirstYear() {
        int currentYear = DateTime.now(TimeZone.getDefault()).getYear();
        Cursor cursor = db.getDatabase().rawQuery("SELECT COALESCE(strftime('%Y', MIN(TIMESTAMP)"
                + ", 'unixepoch', 'localtime'), " + currentYear + ") AS YEAR"
                + " FROM LOG WHERE (flags & 1) = 0", null);
        int year;
        if (cursor.moveToNext()) {
            year = cursor.getInt(0);
        } else {
            year = currentYear;
        }
        cursor.close();
        return year;
    }

    /**
     * Same lock-then-transaction order as saveAnswer. It writes no log entry, so the result always
     * carries an empty id list.
     */
    private AnswerResult recordWordAnswer(ExerciseType mode, final Word word) throws Exception {
        updateWordLock.lock();
        db.getDatabase().beginTransaction();
        try {
            long now = System.currentTimeMillis() / 1000;
            IntervalCalculator.SchedulerState s;
            IntervalCalculator.SchedulerState newState = IntervalCalculator.start(
                    now,
                    mode,
                    prefs.getStudySettings(),
                    word.getQueueRecognition(),
                    word.getQueueReproduction(),
                    word.getTsLastRecognition(),
                    word.getTsLastReproduction(),
                    word.getIntervalRecognition(),
                    word.getIntervalReproduction(),
                    word.getStepRecognition(),
                    word.getStepReproduction(),
                    word.getEfRecognition(),
                    word.getEfReproduction(),
                    word.getFailsRecognition(),
                    word.getFailsReproduction()
            );
            updateWordProgress(newState, word.getId());
            // Compares against the word's fields before applyTo replaces them. A queue change in
            // either mode drops this word's unflagged log rows.
            if (word.getQueueRecognition() != newState.queueRecognition
                    || word.getQueueReproduction() != newState.queueReproduction) {
                db.getDatabase().execSQL("DELETE FROM LOG WHERE WORD_ID = ? AND (FLAGS & ?) = 0",
                        new Object[]{word.getId(), 1L});
            }
            s = newState;
            s.applyTo(word);
            db.getDatabase().setTransactionSuccessful();
            return new AnswerResult(word, Collections.<Long>emptyList());
        } finally {
            db.getDatabase().endTransaction();
            updateWordLock.unlock();
        }
    }

    /**
     * Expects a category with this name to exist.
     */
    private BackupOptions setCategorySelected(String name, boolean selected) throws Exception {
        BackupOptions category = db.getCategoryDao().getByName(name);
        category.setSelected(selected);
        db.getCategoryDao().update(category);
        return category;
    }

    private Word findWord(String extSource, String extSourceId) {
        List<Word> words = db.getWordDao().query(" WHERE EXT_SOURCE = ? AND EXT_SOURCE_ID = ? LIMIT 1", extSource, extSourceId);
        return words.isEmpty() ? null : words.get(0);
    }

    /**
     * If the word row is gone, nothing is written and the word is returned unchanged with no log
     * ids. The lock is taken before the transaction and released after it ends, so answers to the
     * same repository do not interleave.
     */
    private AnswerResult saveAnswer(Word word, ExerciseType mode) throws Exception {
        StudySettings settings = prefs.getStudySettings();
        updateWordLock.lock();
        db.getDatabase().beginTransaction();
        List<Long> logIds = new ArrayList<>(settings.isBothModes() ? 2 : 1);
        try {
            if (db.getWordDao().getById(word.getId()) != null) {
                // Computed once, so both log entries share one date and one timestamp in seconds.
                String today = DateTime.today(TimeZone.getDefault()).format("YYYY-MM-DD");
                long now = System.currentTimeMillis() / 1000L;
                IntervalCalculator.SchedulerState answerState = IntervalCalculator.answer(
                        now,
                        mode,
                        settings,
                        IntervalCalculator.readOptions(prefs),
                        word.getQueueRecognition(),
                        word.getQueueReproduction(),
                        word.getTsLastRecognition(),
                        word.getTsLastReproduction(),
                        word.getIntervalRecognition(),
                        word.getIntervalReproduction(),
                        word.getStepRecognition(),
                        word.getStepReproduction(),
                        word.getEfRecognition(),
                        word.getEfReproduction(),
                        word.getFailsRecognition(),
                        word.getFailsReproduction()
                );
                IntervalCalculator.SchedulerState newState = IntervalCalculator.finishAnswer(now, mode,
                        mode == ExerciseType.RECOGNITION ? word.getStepRecognition() : word.getStepReproduction(),
                        prefs.getIntervalSettings(), answerState);
                updateWordProgress(newState, word.getId());
                // The entry records the queue and step from before the answer and the queue after
                // it. It must be built before newState.applyTo(word) overwrites those fields.
                LogEntry entry = new LogEntry(null, now, today, word.getId(), mode.getCode(),
                        mode == ExerciseType.RECOGNITION ? word.getQueueRecognition() : word.getQueueReproduction(),
                        mode == ExerciseType.RECOGNITION ? word.getStepRecognition() : word.getStepReproduction(),
                        mode == ExerciseType.RECOGNITION ? newState.queueRecognition : newState.queueReproduction,
                        0L);
                db.getLogDao().add(entry);
                logIds.add(entry.getId());
                // The mirrored entry copies the answered mode's queue and step under the other
                // mode's code. Only flag 2 tells it apart, and countLog uses that flag when
                // failsOnly is set.
                if (settings.isBothModes()) {
                    // Second entry for the other mode, flagged with 2
                    LogEntry otherEntry = new LogEntry(null, now, today, word.getId(),
                            mode == ExerciseType.RECOGNITION ? ExerciseType.REPRODUCTION.getCode() : ExerciseType.RECOGNITION.getCode(),
                            mode == ExerciseType.RECOGNITION ? word.getQueueRecognition() : word.getQueueReproduction(),
                            mode == ExerciseType.RECOGNITION ? word.getStepRecognition() : word.getStepReproduction(),
                            mode == ExerciseType.RECOGNITION ? newState.queueRecognition : newState.queueReproduction,
                            2L);
                    db.getLogDao().add(otherEntry);
                    logIds.add(otherEntry.getId());
                }
                newState.applyTo(word);
            }
            db.getDatabase().setTransactionSuccessful();
            return new AnswerResult(word, logIds);
        } finally {
            db.getDatabase().endTransaction();
            updateWordLock.unlock();
        }
    }

    private WordCategory setTodayCategory(Long wordId, Long categoryId) throws Exception {
        WordCategory existingEntry = getOrCreateCategory(wordId);
        existingEntry.setWordId(wordId);
        existingEntry.setCategoryId(categoryId);
        db.getWordCategoryDao().update(existingEntry);
        return existingEntry;
    }

    /**
     * Unlike the other answer paths, this one runs without a transaction, holding only the lock. A
     * null state from repeatStart means nothing changes, so the word is returned as it came in.
     */
    private AnswerResult recordThirdWordAnswer(ExerciseType mode, final Word word) throws Exception {
        updateWordLock.lock();
        long now = System.currentTimeMillis() / 1000;
        IntervalCalculator.SchedulerState s;
        IntervalCalculator.SchedulerState newState = IntervalCalculator.repeatStart(
                now,
                mode,
                prefs.getIntervalSettings(),
                word.getQueueRecognition(),
                word.getQueueReproduction(),
                word.getTsLastRecognition(),
                word.getTsLastReproduction(),
                word.getIntervalRecognition(),
                word.getIntervalReproduction(),
                word.getStepRecognition(),
                word.getStepReproduction(),
                word.getEfRecognition(),
                word.getEfReproduction(),
                word.getFailsRecognition(),
                word.getFailsReproduction()
        );
        if (newState == null) {
            // The lock is released explicitly on each return path.
            updateWordLock.unlock();
            return new AnswerResult(word, Collections.emptyList());
        }
        s = IntervalCalculator.finishRepeat(now, mode,
                mode == ExerciseType.RECOGNITION ? word.getStepRecognition() : word.getStepReproduction(),
                prefs.getIntervalSettings(), newState);
        updateWordProgress(s, word.getId());
        s.applyTo(word);
        updateWordLock.unlock();
        return new AnswerResult(word, Collections.emptyList());
    }

}
