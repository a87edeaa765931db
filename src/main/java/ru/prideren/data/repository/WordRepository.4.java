package ru.prideren.data.repository;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import com.google.common.collect.Lists;

import build.BuildFlags;
import app.category.format.AppDatabase;
import app.category.format.IntervalCalculator;
import app.category.format.Language;
import app.category.format.QueueState;
import dates.DateTime;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

import model.AnswerResult;
import model.ExerciseMode;
import model.ExerciseType;
import model.WordWithCategories;

import app.model.BackupOptions;
import app.model.LogEntry;
import app.model.SourceRecord;
import app.model.WordCategory;

import ru.prideren.data.Exceptions.CategoryExistsException;
import ru.prideren.data.entities.db.Word;
import ru.prideren.data.preferences.AppPreferences;

import session.SessionData;

import settings.CategoryFilter;
import settings.StudyMode;
import settings.StudySettings;

import sql.ColumnHelper;

public class WordRepository {
    private static final Object LOCK = new Object();

    private final Random random = new Random();

    private final AppDatabase database;
    private final AppPreferences preferences;
    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private final ReentrantLock lock = new ReentrantLock();

    private void updateSelectedCategories(List selected) throws Exception {
        // The leading '' keeps the IN list non-empty, so an empty selection still yields valid SQL
        // and clears every flag; e.g. [a, b] gives "'','a','b'".
        String selectedIds_str = "'','" + TextUtils.join("','", selected) + "'";
        String query = "UPDATE CATEGORY SET IS_SELECTED = CASE WHEN ID IN (" + selectedIds_str + ") THEN 1 ELSE 0 END";
        // The update runs as raw SQL, not through the DAO, so the DAO is refreshed afterwards.
        database.getDatabase().execSQL(query);
        database.getCategoryDao().refresh();
    }

    /**
     * The static LOCK makes the lookup-then-insert atomic across instances, so two callers on the
     * same day cannot both create the day's row.
     */
    private WordCategory getOrCreateToday(Long reg) {
        synchronized (LOCK) {
            // The date is taken in the device's default time zone.
            String date = dateFormat.format(Calendar.getInstance().getTime());
            WordCategory dailyCategory = database.getDailyDao().getByDate(date);
            if (dailyCategory == null) {
                dailyCategory = new WordCategory(date, reg, reg);
                database.getDailyDao().insert(dailyCategory);
            }
            return dailyCategory;
        }
    }

    private static int compareCategories(Language localizer, Locale locale, BackupOptions category1, BackupOptions category2) {
        return compareWords(category1, category2, localizer, locale);
    }

    private Boolean hasAnyTranscription()
            throws Exception
    {
        List<String> transcriptionsFields = Word.transcriptionFields(preferences.getStudyProfile().getFields());
        List<String> where = new ArrayList<>(transcriptionsFields.size());
        for (String transcriptionField : transcriptionsFields) {
            where.add("(" + transcriptionField + " IS NOT NULL AND " + transcriptionField + " != '')");
        }
        // Counts words that have the current language column and at least one non-empty
        // transcription field.
        int count =
                executeCount(
                        "SELECT COUNT(*) FROM " +
                                "WORD WHERE " + preferences.getLanguage().getTag() + " IS NOT NULL AND " +
                                "(" + TextUtils.join(" OR ", where) + ")");
        return count > 0;
    }

    /**
     * The lock covers both the scheduling calculation and the transaction; every return path
     * releases it, either explicitly or in the finally block.
     */
    private AnswerResult logReview(ExerciseType exercise, Word expected) throws Exception {
        lock.lock();
        // Timestamps are Unix seconds, matching the t_rec/t_rep columns compared against now
        // elsewhere.
        long now = System.currentTimeMillis() / 1000;
        TimeZone tz = TimeZone.getDefault();
        String tzDate = DateTime.nowIn(tz).format("YYYY-MM-DD");

        StudySettings mode = this.preferences.getStudySettings();
        IntervalCalculator.SchedulerState oldScheduler = IntervalCalculator.calculate(
                now,
                exercise,
                mode,
                IntervalCalculator.getIntervalConfig(this.preferences),
                expected.getQueueRecognition(),
                expected.getQueueReproduction(),
                expected.getTsLastRecognition(),
                expected.getTsLastReproduction(),
                expected.getIntervalRecognition(),
                expected.getIntervalReproduction(),
                expected.getStepRecognition(),
                expected.getStepReproduction(),
                expected.getEfRecognition(),
                expected.getEfReproduction(),
                expected.getFailsRecognition(),
                expected.getFailsReproduction());
        // A null state means there is nothing to record: no write happens, and the word comes back
        // unchanged with no log ids.
        if (oldScheduler == null) {
            lock.unlock();
            return new AnswerResult(expected, Collections.emptyList());
        }

        int step = exercise == ExerciseType.RECOGNITION ? expected.getStepRecognition() : expected.getStepReproduction();
        IntervalCalculator.SchedulerState newScheduler = IntervalCalculator.next(now, exercise, step, this.preferences
                .getStudySettings(), oldScheduler);

        database.getDatabase().beginTransaction();
        List<Long> logEntriesToDelete = new ArrayList<>(mode.isBothModes() ? 2 : 1);
        try {
            Word actual = database.getWordDao().getById(expected.getId());
            // The word may have been deleted in the meantime; then nothing is written, but the
            // empty transaction is still committed.
            if (actual != null) {
                updateWordProgress(newScheduler, expected.getId());

                LogEntry entry = new LogEntry(
                        null,
                        now,
                        tzDate,
                        expected.getId(),
                        exercise.getCode(),
                        exercise == ExerciseType.RECOGNITION ? expected.getQueueRecognition() : expected.getQueueReproduction(),
                        exercise == ExerciseType.RECOGNITION ? expected.getStepRecognition() : expected.getStepReproduction(),
                        exercise == ExerciseType.RECOGNITION ? newScheduler.recognition : newScheduler.reproduction,
                        0L);
                database.getLogDao().insert(entry);
                // The ids are returned so the caller can later hand them to applyReviewResult for
                // deletion.
                logEntriesToDelete.add(entry.getId());

                // In both-modes the answer is logged a second time under the other exercise code.
                // Queue, step and interval still come from the answered side, and the last field
                // is 2 instead of 0.
                if (mode.isBothModes()) {
                    entry = new LogEntry(
                            null,
                            now,
                            tzDate,
                            expected.getId(),
                            exercise == ExerciseType.RECOGNITION ? ExerciseType.REPRODUCTION.getCode() : ExerciseType.RECOGNITION.getCode(),
                            exercise == ExerciseType.RECOGNITION ? expected.getQueueRecognition() : expected.getQueueReproduction(),
                            exercise == ExerciseType.RECOGNITION ? expected.getStepRecognition() : expected.getStepReproduction(),
                            exercise == ExerciseType.RECOGNITION ? newScheduler.recognition : newScheduler.reproduction,
                            2L);
                    database.getLogDao().insert(entry);
                    logEntriesToDelete.add(entry.getId());
                }

                // The in-memory word is updated only after its row has been written.
                newScheduler.applyTo(expected);
            }

            database.getDatabase().setTransactionSuccessful();
            return new AnswerResult(expected, logEntriesToDelete);
        } finally {
            database.getDatabase().endTransaction();
            lock.unlock();
        }
    }

    /**
     * The word's progress is reset to the initial state at the current second, then mirrored onto
     * the in-memory word.
     */
    private AnswerResult resetWord(Word word) throws Exception {
        lock.lock();

        long now = System.currentTimeMillis() / 1000;
        IntervalCalculator.SchedulerState initial = IntervalCalculator.initial(now);
        updateWordProgress(initial, word.getId());
        initial.applyTo(word);

        lock.unlock();
        return new AnswerResult(word, Collections.emptyList());
    }

    private int countNewWords(Long reg, Language localizer) {
        return countWordsByStatus(
                QueueState.NEW_IN_PROGRESS,
                ExerciseMode.RECOGNITION_OR_REPRODUCTION,
                reg,
                localizer.getTag(),
                localizer.getNameKey(),
                !BuildFlags.isFree);
    }

    /**
     * The ids are processed in batches of 100, e.g. 250 ids give 100, 100 and 50, inside one
     * transaction. Only ids still present in WORD are linked.
     */
    private void setWordsField(List wordIds, String field) throws Exception {
        database.getDatabase().beginTransaction();
        try {
            for (Iterator iterator = Lists.partition(wordIds, 100).iterator(); iterator.hasNext();) {
                List batch = (List) iterator.next();
                List<Word> words = database.getWordDao().query(" WHERE ID IN (" + joinIds(batch, (long) 0) + ")");
                List<Pair<Long, String>> ids = new ArrayList<>(words.size());
                for (Word word : words) {
                    ids.add(new Pair<>(word.getId(), field));
                }
                insertWordCategories(ids);
            }
            database.getDatabase().setTransactionSuccessful();
        } finally {
            database.getDatabase().endTransaction();
        }
    }

    /**
     * Writes the progress, removes the log entries created by logReview, then rereads the word so
     * the session data reflects the stored row.
     */
    private SessionData applyReviewResult(
            IntervalCalculator.SchedulerState newScheduler, long wordId, Collection logEntriesToDelete, ExerciseType exercise, Collection skippedIds)
            throws Exception
    {
        lock.lock();
        database.getDatabase().beginTransaction();
        try {
            updateWordProgress(newScheduler, wordId);

            // Skipped when empty, since "IN ()" would not be valid SQL.
            if (!logEntriesToDelete.isEmpty()) {
                String wheres = joinIds(logEntriesToDelete, (long) 0);
                database.getDatabase().execSQL("DELETE FROM LOG WHERE ID IN (" + wheres + ");");
            }
            Word word = database.getWordDao().getById(wordId);

            database.getDatabase().setTransactionSuccessful();

            return buildSessionData(word, exercise, skippedIds);
        } finally {
            database.getDatabase().endTransaction();
            lock.unlock();
        }
    }

    private Pair<Word, ExerciseType> pickRandomWord(
            long now,
            Long reg,
            String wField,
            String cField,
            StudySettings settings,
            boolean withTime,
            Long fromId
    ) {
        boolean rec = false;
        String recSelect = "0";

        StudySettings rep = StudySettings.REPRODUCTION;
        boolean recall = false;
        String repSelect = "0";

        // Any setting other than REPRODUCTION enables recognition, and any other than RECOGNITION
        // enables reproduction, so every remaining setting enables both.
        if (settings != rep) {
            rec = true;
            // With withTime the side must also be due: t_rec + i_rec <= now, e.g. 1000 + 600 <=
            // 1700.
            recSelect = "(w.q_rec = " + QueueState.NEW_IN_PROGRESS.getCode() + (!withTime ? "" : " AND w.t_rec IS NOT NULL AND w.i_rec IS NOT NULL AND w.t_rec + w.i_rec <= " + now) + ")";
        }

        if (settings != StudySettings.RECOGNITION) {
            recall = true;
            repSelect = "(w.q_rep = " + QueueState.NEW_IN_PROGRESS.getCode() + (!withTime ? "" : " AND w.t_rep IS NOT NULL AND w.i_rep IS NOT NULL AND w.t_rep + w.i_rep <= " + now) + ")";
        }

        StringBuilder query = new StringBuilder();
        // DISTINCT collapses the duplicate rows produced when a word sits in several selected
        // categories.
        query.append("SELECT DISTINCT ");
        ColumnHelper.appendColumns(query, "w", database.getWordDao().getColumns());
        query.append(", ").append(recSelect).append(" AS _mode_rec_allowed");
        query.append(", ").append(repSelect).append(" AS _mode_rep_allowed");
        query.append(" FROM word w");
        query.append(" INNER JOIN word_category wc ON wc.word_id = w.id");
        query.append(" INNER JOIN category c ON c.id = wc.category_id");
        query.append(" WHERE 1");
        query.append(" AND c.is_selected");
        query.append(" AND c.").append(cField).append(" IS NOT NULL");
        query.append(reg != null ? " AND (c.reg IS NULL OR c.reg = " + reg + ")" : "");
        query.append(" AND w.").append(wField).append(" IS NOT NULL");
        query.append(reg != null ? " AND (w.reg IS NULL OR w.reg = " + reg + ")" : "");
        query.append(" AND ");
        if (rec && recall) {
            query.append("(_mode_rec_allowed OR _mode_rep_allowed)");
        } else if (rec) {
            query.append("_mode_rec_allowed");
        } else {
            query.append("_mode_rep_allowed");
        }
        query.append(fromId != null ? " AND w.id != " + fromId : "");
        query.append(" ORDER BY RANDOM()");
        query.append(" LIMIT 1");

        Word word = null;
        ExerciseType exercise = null;

        Cursor cursor = database.getDatabase().rawQuery(query.toString(), null);
        if (cursor.moveToNext()) {
            word = database.getWordDao().fromCursor(cursor, 0);

            boolean recAllowed = cursor.getInt(cursor.getColumnIndex("_mode_rec_allowed")) != 0;
            boolean repAllowed = cursor.getInt(cursor.getColumnIndex("_mode_rep_allowed")) != 0;

            if (recAllowed && repAllowed) {
                exercise = random.nextInt() % 2 == 0 ? ExerciseType.RECOGNITION : ExerciseType.REPRODUCTION;
            } else if (recAllowed) {
                exercise = ExerciseType.RECOGNITION;
            } else {
                exercise = ExerciseType.REPRODUCTION;
            }
        }
        cursor.close();

        return word != null ? Pair.create(word, exercise) : null;
    }

    /**
     * Words are unlinked before the category row is deleted, in one transaction, so a failure
     * leaves both in place.
     */
    private void deleteCategory(String category) throws Exception {
        database.getDatabase().beginTransaction();
        try {

            List categories = Collections.singletonList(category);

            List<Word> words = getWordsInCategory(category, false, false, null);
            Collection<Long> ids = getWordIds(words);
            removeWordsFromCategories(ids, categories);

            database.getCategoryDao().deleteById(category);

            database.getDatabase().setTransactionSuccessful();
        } finally {
            database.getDatabase().endTransaction();
        }
    }

    private void applyWordChanges(Long oldReg, Long newReg, List records)
            throws Exception
    {
        replaceWordAudio(oldReg, newReg, records);
    }

    /**
     * Picks in two steps, first a category uniformly among those holding an eligible word, then a
     * word inside it, so a large category is no likelier to be chosen than a small one.
     */
    private Pair<Word, ExerciseType> pickRandomWordFromCategory(
            long now,
            Long reg,
            String wField,
            String cField,
            StudyMode mode,
            boolean withTime) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT DISTINCT c.id");
        query.append(" FROM word w");
        query.append(" INNER JOIN word_category wc ON wc.word_id = w.id");
        query.append(" INNER JOIN category c ON c.id = wc.category_id");
        query.append(" WHERE c.is_selected");
        query.append(" AND c.").append(cField).append(" IS NOT NULL");
        query.append(reg != null ? " AND (c.reg IS NULL OR c.reg = " + reg + ")" : "");
        query.append(" AND w.").append(wField).append(" IS NOT NULL");
        query.append(reg != null ? " AND (w.reg IS NULL OR w.reg = " + reg + ")" : "");
        // Only words that are NEW on both the recognition and the reproduction side qualify.
        query.append(" AND w.q_rec = ").append(QueueState.NEW.getCode());
        query.append(" AND w.q_rep = ").append(QueueState.NEW.getCode());
        // With withTime a word qualifies when it has never been shown (t_rec null) or its
        // recognition interval has elapsed, e.g. t_rec 1000 + i_rec 600 <= now 1700.
        query.append(withTime ?
                " AND (w.t_rec IS NULL OR (w.i_rec IS NOT NULL AND w.t_rec + w.i_rec <= " + now + "))" : "");

        Cursor idCursor = database.getDatabase().rawQuery(query.toString(), null);
        List hashes = new ArrayList();
        while (idCursor.moveToNext()) {
            hashes.add(idCursor.getString(0));
        }
        idCursor.close();
        // No selected category has an eligible word, so there is nothing to pick.
        if (hashes.isEmpty()) {
            return null;
        }

        // The second query repeats every filter of the first, so the word returned still satisfies
        // them even though it is looked up by category id alone.
        final String hash = (String) hashes.get(random.nextInt(hashes.size()));

        query.setLength(0);
        query.append("SELECT DISTINCT ");
        ColumnHelper.appendColumns(query, "w", database.getWordDao().getColumns());
        query.append(" FROM word w");
        query.append(" INNER JOIN word_category wc ON wc.word_id = w.id");
        query.append(" INNER JOIN category c ON c.id = wc.category_id");
        query.append(" WHERE c.id = ?");
        query.append(" AND c.is_selected");
        query.append(" AND c.").append(cField).append(" IS NOT NULL");
        query.append(reg != null ? " AND (c.reg IS NULL OR c.reg = " + reg + ")" : "");
        query.append(" AND w.").append(wField).append(" IS NOT NULL");
        query.append(reg != null ? " AND (w.reg IS NULL OR w.reg = " + reg + ")" : "");
        query.append(" AND w.q_rec = ").append(QueueState.NEW.getCode());
        query.append(" AND w.q_rep = ").append(QueueState.NEW.getCode());
        query.append(withTime ?
                " AND (w.t_rec IS NULL OR (w.i_rec IS NOT NULL AND w.t_rec + w.i_rec <= " + now + "))" : "");

        query.append(" ORDER BY RANDOM()");
        query.append(" LIMIT 1");

        Word word = null;
        ExerciseType exercise = null;
        Cursor cursor = database.getDatabase().rawQuery(query.toString(), new String[]{hash});
        if (cursor.moveToNext()) {
            word = database.getWordDao().fromCursor(cursor, 0);
            // Any mode other than the two single ones picks the exercise at random.
            if (mode == StudyMode.RECOGNITION) {
                exercise = ExerciseType.RECOGNITION;
            } else if (mode == StudyMode.REPRODUCTION) {
                exercise = ExerciseType.REPRODUCTION;
            } else {
                exercise = random.nextInt() % 2 == 0 ? ExerciseType.RECOGNITION : ExerciseType.REPRODUCTION;
            }
        }
        cursor.close();

        return word == null ? null : Pair.create(word, exercise);
    }

    private void renameCategory(String category, String title, String path) throws Exception {
        Language language = preferences.getLanguage();

        // Another custom category with the same title in the current language blocks the rename.
        // The category itself is excluded, so keeping its own title succeeds.
        List<BackupOptions> samePathCategories = database.getCategoryDao().query(
                " WHERE IS_CUSTOM = 1 AND ID != \"" + category + "\" AND " + language.getNameKey() + " = ? LIMIT 1", title);
        if (!samePathCategories.isEmpty()) {
            throw new CategoryExistsException(samePathCategories.get(0));
        }

        BackupOptions cat = database.getCategoryDao().getById(category);
        language.setDictWord(cat, title);
        cat.setPath(path);
        database.getCategoryDao().update(cat);
    }

    private Word copyWord(Word word) throws Exception {
        Language lang = preferences.getLanguage();

        // The source word is prepared before being copied, so the copy starts from that state.
        database.getWordDao().prepare(word);

        Word newWord = new Word(word);

        lang.setExamples(newWord, lang.getExamples(newWord), true);

        database.getWordDao().insert(newWord);
        return newWord;
    }

    private Long getNextReviewTime() {
        Long region = preferences.getStudyProfile().getCurrentPeriodId();
        Language language = preferences.getLanguage();
        String wordTag = language.getTag();
        String nameKey = language.getNameKey();
        boolean selected = preferences.getCategoryFilter() == CategoryFilter.SELECTED;
        StudySettings mode = preferences.getStudySettings();

        int learned = QueueState.LEARNED.getCode();
        int completelyLearned = QueueState.COMPLETELY_LEARNED.getCode();

        boolean rec = false;
        String recSelect = "0";

        StudySettings rep = StudySettings.REPRODUCTION;
        boolean recall = false;
        String repSelect = "0";

        // A side counts only when it is LEARNED and the other side is LEARNED or
        // COMPLETELY_LEARNED; words in other queues never produce a next review time.
        if (mode != rep) {
            rec = true;
            recSelect = "(w.q_rec = " + learned + " AND w.q_rep IN (" + learned + ", " + completelyLearned + ") AND w.t_rec IS NOT NULL AND w.i_rec IS NOT NULL)";
        }

        if (mode != StudySettings.RECOGNITION) {
            recall = true;
            repSelect = "(w.q_rep = " + learned + " AND w.q_rec IN (" + learned + ", " + completelyLearned + ") AND w.t_rep IS NOT NULL AND w.i_rep IS NOT NULL)";
        }

        StringBuilder query = new StringBuilder();
        query.append("SELECT CASE");
        // Uses the earlier due time when both sides qualify, e.g. MIN(1000 + 500, 1200 + 600) =
        // 1500, so 1470 is returned.
        query.append("   WHEN ").append(recSelect).append(" AND ").append(repSelect).append(" THEN MIN(t_rec + i_rec, t_rep + i_rep)");
        query.append("   WHEN ").append(recSelect).append(" THEN t_rec + i_rec");
        query.append("   WHEN ").append(repSelect).append(" THEN t_rep + i_rep");
        query.append("   ELSE NULL END AS _ts_earliest");
        query.append(" FROM word w");
        query.append(" INNER JOIN word_category wc ON wc.word_id = w.id");
        query.append(" INNER JOIN category c ON c.id = wc.category_id");
        query.append(" WHERE 1");
        // Categories are restricted to the selected ones only when the filter is SELECTED;
        // otherwise every category in the language and period counts.
        query.append(selected ? " AND c.is_selected" : "");
        query.append(" AND c.").append(nameKey).append(" IS NOT NULL");
        query.append(region != null ? " AND (c.reg IS NULL OR c.reg = " + region + ")" : "");
        query.append(" AND w.").append(wordTag).append(" IS NOT NULL");
        query.append(region != null ? " AND (w.reg IS NULL OR w.reg = " + region + ")" : "");
        query.append(" AND ");
        if (rec && recall) {
            query.append("(").append(recSelect).append(" OR ").append(repSelect).append(")");
        } else if (rec) {
            query.append(recSelect);
        } else {
            query.append(repSelect);
        }
        query.append(" AND _ts_earliest IS NOT NULL");
        query.append(" ORDER BY _ts_earliest ASC");
        query.append(" LIMIT 1");

        Cursor cursor = database.getDatabase().rawQuery(query.toString(), null);

        Long answer = null;
        if (cursor.moveToNext()) {
            answer = cursor.getLong(0) - 30; // 30 seconds before the earliest due time
        }
        cursor.close();
        return answer;
    }

    private List searchWords(boolean caseSensitive, Pattern emptyPath, String word, Language language, Long region)
            throws Exception
    {
        // When caseSensitive is false, the column is lowered but the parameter is bound as given,
        // so an exact match needs a lower-case word.
        String field = caseSensitive ? "WORD" : "LOWER(WORD)";
        List<String> where = new LinkedList();
        List params = new ArrayList(emptyPath == null ? 1 : 2);
        where.add(field + " = ?");
        params.add(word);
        // The regex is the given prefix followed by the quoted word anchored at the end; e.g.
        // prefix "^.*\s" and "cat" give "^.*\s(?i:\Qcat\E)$".
        if (emptyPath != null) {
            where.add(field + " REGEXP ?");
            StringBuilder sb = new StringBuilder();
            sb.append(emptyPath);
            sb.append(caseSensitive ? "(?:" : "(?i:");
            sb.append(Pattern.quote(word));
            sb.append(")$");
            params.add(sb.toString());
        }

        StringBuilder query = new StringBuilder();
        query.append("SELECT ");
        ColumnHelper.appendColumns(query, "W", database.getWordDao().getColumns());
        // The inner join means words with no category are never found.
        query
                .append(", GROUP_CONCAT(WC.CATEGORY_ID, ',') AS CATEGORIES_IDS")
                .append(" FROM WORD W ")
                .append("INNER JOIN WORD_CATEGORY WC ON WC.WORD_ID = W.ID")
                .append(" WHERE (")
                .append(TextUtils.join(" OR ", where))
                .append(")")
                .append(" AND W.").append(language.getTag()).append(" IS NOT NULL")
                .append(region != null ? " AND (W.REG IS NULL OR W.REG = " + region + ")" : "")
                .append(" GROUP BY W.ID");

        Cursor cursor = database.getDatabase().rawQuery(query.toString(), (String[]) params.toArray(new String[params.size()]));
        // Nothing matched, so the category lookup is skipped.
        if (cursor.getCount() == 0) {
            cursor.close();
            return Collections.emptyList();
        }

        List<WordWithCategories> result = new ArrayList<>(cursor.getCount());
        Map<String, BackupOptions> catMap = new HashMap<>();
        query.setLength(0);
        query
                .append(" WHERE ").append(language.getNameKey()).append(" IS NOT NULL")
                .append(region != null ? " AND (REG IS NULL OR REG = " + region + ")" : "");

        for (BackupOptions c : database.getCategoryDao().query(query.toString())) {
            catMap.put(c.getName(), c);
        }

        while (cursor.moveToNext()) {
            Word wrd = database.getWordDao().fromCursor(cursor, 0);

            List<BackupOptions> categories = new ArrayList<>();
            // Category ids with no entry in catMap, such as those outside the language or period,
            // are dropped from the result.
            for (String cid : cursor.getString(cursor.getColumnIndex("CATEGORIES_IDS")).split(",")) {
                if (catMap.containsKey(cid)) {
                    categories.add(catMap.get(cid));
                }
            }
            result.add(new WordWithCategories(wrd, categories));
        }
        cursor.close();
        return result;
    }

    /**
     * A missing record is an IllegalArgumentException. Audio is fetched only when asked for and
     * not already present.
     */
    private SourceRecord getCardOrThrow(String key, boolean loadAudio)
            throws Exception
    {
        SourceRecord record = database.getSourceDao().getById(key);
        if (record == null) {
            throw new IllegalArgumentException();
        }

        if (loadAudio && record.getData() == null) {
            downloadAudio(record);
        }
        return record;
    }

}
