package ru.prideren.data.repository;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Pair;

import app.category.format.AppDatabase;
import app.category.format.IntervalCalculator;
import app.category.format.Language;
import app.category.format.QueueState;
import app.category.format.SearchResult;

import d9.i_2;
import d9.p_2;

import app.model.BackupOptions;
import app.model.LogEntry;
import app.model.PictureRecord;
import app.model.SourceRecord;
import app.model.WordCategory;

import exercise.AnswerResult;
import exercise.ExerciseMode;
import exercise.ExerciseType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import ru.prideren.data.api.word.WordService;
import ru.prideren.data.entities.db.Word;
import ru.prideren.data.preferences.AppPreferences;
import ru.prideren.data.preferences.ProgressPreferences;

import app.ui.words.AppStoreUtils;

public class WordRepository {

    private static final Object SYNC_OBJECT = new Object();

    private final Random random = new Random();
    private final ReentrantLock lock = new ReentrantLock();

    private final WordService service;
    private final AppDatabase dao;
    private final AppPreferences prefs;
    private final ProgressPreferences progressPrefs;

    public ByteBuffer fetchPicture(PictureRecord record) {
        // Bytes already stored on the record are returned without any fetch.
        if (record.getData() != null) return ByteBuffer.wrap(record.getData());
        try {
            byte[] fileBytes;
            // URL sources are downloaded, passed through prepareBitmap and stored re-encoded as
            // PNG. Android ignores the quality argument for PNG.
            if (record.getSource().equals("url")) {
                fileBytes = new OkHttpClient()
                        .newCall(new Request.Builder().url(record.getSourceId()).build())
                        .execute().body().bytes();
                Bitmap bmp = AppStoreUtils.prepareBitmap(BitmapFactory.decodeByteArray(fileBytes, 0, fileBytes.length));
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                fileBytes = out.toByteArray();
                out.close();
            } else if (record.getSource().equals("user")) {
                // User pictures are never fetched, so when a user record has no stored data this
                // method returns null.
                fileBytes = null;
            } else {
                fileBytes = service.getPicture(record.getSource(), record.getSourceId()).execute().a().bytes();
            }
            // Only a successful fetch is stored on the record and saved, and the picture count is
            // recounted afterwards.
            if (fileBytes != null) {
                record.setData(fileBytes);
                dao.getPictureDao().O(record);
                progressPrefs.setPicturesCount(countPictures(true));
                return ByteBuffer.wrap(fileBytes);
            }
        } catch (Exception e) {
            // Any failure, whether network, decode or database, is printed and ends in a null
            // result.
            e.printStackTrace();
        }
        return null;
    }

    public d9.b_2 processWord(Long wordId) {
        // A null source collection is passed through to the bulk removal.
        return processWords(Collections.singletonList(wordId), null);
    }

    public p_2<BackupOptions> resolveTranslationAsync(final BackupOptions options) {
        return p_2.n(() -> addCategory(options));
    }

    public ByteBuffer getPictureBytes(final Word word) {
        final PictureRecord p = dao.getPictureDao().A(word.getPictureId());
        if (p == null) return null;
        return fetchPicture(p);
    }

    public d9.b_2 processWords(final Collection<Long> idList, final Collection<String> sources) {
        return d9.b_2.o(() -> removeWordsInTransaction(idList, sources));
    }

    public p_2<BackupOptions> createTranslationAsync(final String category, final String langCode) {
        return p_2.n(() -> createCustomCategory(category, langCode));
    }

    public PictureRecord getPictureInfo(final Word word) {
        return dao.getPictureDao().A(word.getPictureId());
    }

    public d9.b_2 clearBySource(final String category) {
        return d9.b_2.o(() -> removeCategoryByName(category));
    }

    public p_2<Word> prepareWordAsync(final Word word, final String category, final boolean isPremium) {
        return p_2.n(() -> saveWord(isPremium, word, category));
    }

    public p_2<List<Language>> getListAsync() {
        return p_2.n(this::getFieldsWithValues);
    }

    public p_2<AnswerResult> getResultAsync(final Word markedWord, final ExerciseType exerciseType) {
        return p_2.n(() -> updateWordOnAnswer(exerciseType, markedWord));
    }

    public int countDueWords() {
        // This counts log entries that match either queue transition between the period bounds.
        return countLogEntries(Arrays.asList(
                Pair.create(QueueState.LEARNED, QueueState.LEARNED),
                Pair.create(QueueState.LEARNED, QueueState.COMPLETELY_LEARNED)
        ), ExerciseMode.RECOGNITION_OR_REPRODUCTION, PeriodBounds.getStart(), PeriodBounds.getEnd(), false, true);
    }

    public d9.b_2 resetProgressAsync() {
        return d9.b_2.o(this::resetProgress);
    }

    public p_2<AnswerResult> checkAnswerAsync(final Word quizWord, final ExerciseType exerciseType) {
        return p_2.n(() -> recordAnswer(quizWord, exerciseType));
    }

    public p_2<Word> loadWordAsync(final Long wordId, final boolean withExamples) {
        return p_2.n(() -> getWordWithStats(wordId, withExamples));
    }

    public p_2<AnswerResult> evaluateAnswerAsync(final Word word, final ExerciseType exerciseType) {
        return p_2.n(() -> logReview(exerciseType, word));
    }

    public p_2<List<Word>> loadWordsAsync(final List<Word> currentWords, final boolean evenArchived) {
        // A null or empty input returns an empty list at once without scheduling any work.
        if (currentWords == null || currentWords.isEmpty()) {
            return p_2.p(Collections.emptyList());
        }
        return p_2.n(() -> resetWords(currentWords, evenArchived));
    }

    public p_2<AnswerResult> scoreAnswerAsync(final Word word, final ExerciseType exerciseType) {
        return p_2.n(() -> scoreAnswer(exerciseType, word));
    }

    public SourceRecord storeSource(final String sourceId, final byte[] audioData, final Long pictureId) {
        // When a record with this id exists, it is reused instead of inserting a new one.
        SourceRecord record = dao.getSourceRecordDao().A(sourceId);
        if (record == null) {
            record = new SourceRecord(sourceId, true, audioData, pictureId);
            dao.getSourceRecordDao().u(record);
        }
        // Audio data is filled in only when the stored record has none, so existing data is never
        // overwritten.
        if (record.getData() == null) {
            record.setData(audioData);
            dao.getSourceRecordDao().M(record);
        }
        return record;
    }

    public p_2<List<Counts>> getStatisticsAsync(final r8.a_2 start, final r8.a_2 end, final Period period) {
        return p_2.n(() -> buildPeriodStatistics(period, start, end));
    }

    public d9.b_2 savePictureAsync(final Word word, String source, String query, Bitmap image, boolean isPremium) {
        return d9.b_2.o(() -> updatePicture(word, source, query, image, isPremium));
    }

    public p_2<Boolean> isQueueEmptyAsync() {
        return p_2.n(this::hasAnyTranscription);
    }

    public p_2<IntPair> getScheduleAsync() {
        return p_2.n(this::computeStreaks);
    }

    public void savePicture(final Word word, final String source, final String sourceId, Bitmap image, boolean isPremium) throws IOException {
        byte[] data = null;
        // A null image stores a record with no data.
        if (image != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
            data = out.toByteArray();
            out.close();
        }
        savePictureBytes(word, source, sourceId, data, isPremium);
    }

    public d9.b_2 setSourceForWord(final Long wordId, final String source) {
        return setSourceForWords(Collections.singletonList(wordId), source);
    }

    public p_2<DailyProgress> getSessionAsync(final r8.a_2 from, final r8.a_2 to) {
        return p_2.n(() -> buildStatistics(from, to));
    }

    public void savePictureBytes(Word word, String source, String sourceId, byte[] imageBytes, boolean isPremium) {
        // This runs before the lookup, and the word's picture id is overwritten afterwards.
        downloadPictureIfAny(word);
        Long pictureId;
        // Pictures are shared per source and source id pair. A matching row is reused and its
        // bytes are left as they are.
        final List<PictureRecord> existing = dao.getPictureDao().J(" WHERE SOURCE = ? AND SOURCE_ID = ? LIMIT 1", source, sourceId);
        if (existing.isEmpty()) {
            PictureRecord record = new PictureRecord(null, source, sourceId, imageBytes, isPremium);
            pictureId = dao.getPictureDao().y(record);
            // The picture count is refreshed only when a new row is inserted.
            progressPrefs.setPicturesCount(countPictures(true));
        } else {
            pictureId = existing.get(0).getId();
        }
        word.setPictureId(pictureId);
        dao.getWordDao().O(word);
    }

    public d9.b_2 setSourceForWords(final List<Long> wordIds, final String source) {
        return d9.b_2.o(() -> setWordsField(wordIds, source));
    }

    public i_2<Word> getWordObservable(final Long wordId, final boolean allDetails) {
        return i_2.h(() -> loadWord(wordId, allDetails));
    }

    public p_2<List<SearchResult>> getTranslationsAsync(final String text, final int minQueryLength) {
        // Short queries return an empty list without searching. For example, with minQueryLength
        // 2, the text "a" returns nothing.
        if (TextUtils.isEmpty(text) || text.length() < minQueryLength) {
            return p_2.p(Collections.emptyList());
        }
        return p_2.d(emitter -> searchWords(text, emitter));
    }

    // Clears the review log and rebuilds a simulated learning history over the past days.
    public void resetSchedule() {
        dao.getLogEntryDao().g();
        // Every word is put back to its starting values before the replay. The selection queries
        // below pick rows by their queue columns, so this reset has to run before them.
        dao.getDatabase().execSQL("UPDATE WORD SET Q_REC = " + QueueState.NEW.getCode() + ", Q_REP = " + QueueState.NEW.getCode() +
                        ", T_REC = NULL, T_REP = NULL, I_REC = NULL, I_REP = NULL, S_REC = 0, S_REP = 0, E_REC = ?, E_REP = ?, F_REC = ?, F_REP = ?",
                new Object[]{2.5f, 2.5f, 0, 0});
        // The cast is safe because the value is capped at 120. For example, if f() returns 600
        // this gives 50, and any result of 1440 or more gives 120.
        final int wordsPerDay = (int) Math.min(120L, dao.getWordDao().f() / 12);
        final long maxInterval = IntervalCalculator.getMaxInterval(prefs);
        r8.a_2 today = r8.a_2.T(Calendar.getInstance().getTimeZone());
        // Timestamps here are kept as the value divided by 1000. Each log date multiplies it back
        // by 1000 before formatting.
        long now = today.S(1).t(TimeZone.getDefault()) / 1000L;
        r8.a_2 cursor = today.O(wordsPerDay);
        int newCount = 0;
        final List<LogEntry> logEntries = new ArrayList<>();
        final List<Word> processedWords = new ArrayList<>();
        // Each outer pass handles one cursor value. The new and known counts are drawn afresh on
        // every pass.
        while (cursor.M(today)) {
            // This picks 4 to 8 new words per pass. The value from the last pass is still in
            // newCount after the loop, and the limit check further down depends on it.
            newCount = 4 + random.nextInt(5);
            // Words already in processedWords are excluded, so no word is picked twice. Only rows
            // whose two queue columns are both 0 qualify, and at most newCount rows come back.
            for (Word word : dao.getWordDao().J(" WHERE ID NOT IN (" + idsToString(processedWords) + ") AND q_rec = 0 AND q_rep = 0 LIMIT " + newCount)) {
                processedWords.add(word);
                long timestamp = cursor.t(TimeZone.getDefault()) / 1000L;
                word.setQueueRecognition(QueueState.LEARNED);
                word.setQueueReproduction(QueueState.LEARNED);
                word.setTsLastRecognition(timestamp);
                word.setTsLastReproduction(timestamp);
                word.setStepRecognition(1);
                word.setStepReproduction(1);
                // Step 1 with a previous interval of 0 gives the first interval for each
                // direction.
                word.setIntervalRecognition(IntervalCalculator.calculateInterval(word.getStepRecognition(), word.getEfRecognition(), 0L, maxInterval));
                word.setIntervalReproduction(IntervalCalculator.calculateInterval(word.getStepReproduction(), word.getEfReproduction(), 0L, maxInterval));
                // Each word gets one entry per exercise type, recording the move from
                // NEW_IN_PROGRESS at step 1 to LEARNED.
                logEntries.add(new LogEntry(null, timestamp, r8.a_2.l(timestamp * 1000L, TimeZone.getDefault()).m("YYYY-MM-DD"), word.getId(), ExerciseType.RECOGNITION.getCode(), QueueState.NEW_IN_PROGRESS.getCode(), 1L, QueueState.LEARNED.getCode(), 0L));
                logEntries.add(new LogEntry(null, timestamp, r8.a_2.l(timestamp * 1000L, TimeZone.getDefault()).m("YYYY-MM-DD"), word.getId(), ExerciseType.REPRODUCTION.getCode(), QueueState.NEW_IN_PROGRESS.getCode(), 1L, QueueState.LEARNED.getCode(), 0L));
                // Replays reviews until the word is completely learned or today is reached.
                while (true) {
                    // Each simulated review happens one interval after the previous one, so the
                    // interval is in the same units as the timestamp.
                    timestamp += word.getIntervalRecognition();
                    // The step is captured before the increment so that the log records the step
                    // the review was done at.
                    int stepRec = word.getStepRecognition();
                    word.setTsLastRecognition(timestamp);
                    word.setTsLastReproduction(timestamp);
                    word.setStepRecognition(word.getStepRecognition() + 1);
                    word.setStepReproduction(word.getStepReproduction() + 1);
                    word.setIntervalRecognition(IntervalCalculator.calculateInterval(word.getStepRecognition(), word.getEfRecognition(), word.getIntervalRecognition(), maxInterval));
                    word.setIntervalReproduction(IntervalCalculator.calculateInterval(word.getStepReproduction(), word.getEfReproduction(), word.getIntervalReproduction(), maxInterval));
                    // A null interval or one at or above maxInterval ends learning. Both
                    // directions become COMPLETELY_LEARNED with a null interval and step 0,
                    // following the recognition side only.
                    if (word.getIntervalRecognition() == null || word.getIntervalRecognition() >= maxInterval) {
                        word.setQueueRecognition(QueueState.COMPLETELY_LEARNED);
                        word.setIntervalRecognition(null);
                        word.setStepRecognition(0);
                        word.setQueueReproduction(QueueState.COMPLETELY_LEARNED);
                        word.setIntervalReproduction(null);
                        word.setStepReproduction(0);
                    }
                    logEntries.add(new LogEntry(null, timestamp, r8.a_2.l(timestamp * 1000L, TimeZone.getDefault()).m("YYYY-MM-DD"), word.getId(), ExerciseType.RECOGNITION.getCode(), QueueState.LEARNED.getCode(), stepRec, word.getQueueRecognition(), 0L));
                    logEntries.add(new LogEntry(null, timestamp, r8.a_2.l(timestamp * 1000L, TimeZone.getDefault()).m("YYYY-MM-DD"), word.getId(), ExerciseType.REPRODUCTION.getCode(), QueueState.LEARNED.getCode(), stepRec, word.getQueueRecognition(), 0L));
                    if (word.getQueueRecognition() != QueueState.COMPLETELY_LEARNED.getCode() && timestamp < now) {
                        continue;
                    }
                    break;
                }
            }
            // This picks 0 to 4 words per pass to mark as already known.
            int known = random.nextInt(5);
            for (Word word : dao.getWordDao().J(" WHERE ID NOT IN (" + idsToString(processedWords) + ") AND q_rec = 0 AND q_rep = 0 LIMIT " + known)) {
                processedWords.add(word);
                long timestamp = cursor.t(TimeZone.getDefault()) / 1000L;
                // Already-known words get step 0 and no interval, so they never enter the review
                // replay above.
                word.setQueueRecognition(QueueState.ALREADY_KNOWN);
                word.setQueueReproduction(QueueState.ALREADY_KNOWN);
                word.setTsLastRecognition(timestamp);
                word.setTsLastReproduction(timestamp);
                word.setStepRecognition(0);
                word.setStepReproduction(0);
                word.setIntervalRecognition(null);
                word.setIntervalReproduction(null);
                // These entries go from NEW at step 0 straight to ALREADY_KNOWN.
                logEntries.add(new LogEntry(null, timestamp, r8.a_2.l(timestamp * 1000L, TimeZone.getDefault()).m("YYYY-MM-DD"), word.getId(), ExerciseType.RECOGNITION.getCode(), QueueState.NEW.getCode(), 0L, QueueState.ALREADY_KNOWN.getCode(), 0L));
                logEntries.add(new LogEntry(null, timestamp, r8.a_2.l(timestamp * 1000L, TimeZone.getDefault()).m("YYYY-MM-DD"), word.getId(), ExerciseType.REPRODUCTION.getCode(), QueueState.NEW.getCode(), 0L, QueueState.ALREADY_KNOWN.getCode(), 0L));
            }
            cursor = cursor.S(1);
        }
        final Long limit = prefs.getNewWordsPerDay();
        // This compares against the new-word count of the last pass only. For example, with a
        // limit of 20 and a last draw of 6, 14 more words are started today. A null limit, or one
        // no greater than the last draw, adds nothing.
        if (limit != null && newCount < limit) {
            newCount = limit.intValue() - newCount;
            for (Word word : dao.getWordDao().J(" WHERE ID NOT IN (" + idsToString(processedWords) + ") AND q_rec = 0 AND q_rep = 0 LIMIT " + newCount)) {
                processedWords.add(word);
                long timestamp = today.t(TimeZone.getDefault()) / 1000L;
                word.setQueueRecognition(QueueState.NEW_IN_PROGRESS);
                word.setQueueReproduction(QueueState.NEW_IN_PROGRESS);
                word.setTsLastRecognition(timestamp);
                word.setTsLastReproduction(timestamp);
                word.setStepRecognition(1);
                word.setStepReproduction(1);
                // Words started today get step 1 and an interval of 30 in both directions. No log
                // entries are written for them.
                word.setIntervalRecognition(30L);
                word.setIntervalReproduction(30L);
            }
        }
        // The log entries and words are written once each, after the whole replay. Until this
        // point the loops only change objects in memory.
        dao.getLogEntryDao().v(logEntries);
        dao.getWordDao().N(processedWords);
    }

    public p_2<BackupOptions> fetchTranslationAsync(final String category, final boolean assign) {
        return p_2.n(() -> setCategoryVisibility(category, assign));
    }

    public d9.b_2 clearBySourceAsync(final String category) {
        return d9.b_2.o(() -> deleteCategory(category));
    }

    public p_2<WordCategory> getWordPairAsync(final Long wordId, final Long sourceWordId) {
        return p_2.n(() -> updateCategoryLink(wordId, sourceWordId));
    }

    public d9.b_2 deleteSourcesAsync(final List<String> categories) {
        return d9.b_2.o(() -> updateSelectedCategories(categories));
    }

    public enum SelectionMode {
        NONE, RANDOM, ALPHABET, WORD_IDS_PASSED
    }

    public enum Period {
        DAY, WEEK, MONTH
    }

    public static class Counts {
        private final int learnedCount;
        private final int learningCount;
        private final int newCount;
        private final int completedCount;
        private final r8.a_2 startDate;
        private final r8.a_2 endDate;

        public Counts(int learnedCount, int learningCount, int newCount, int completedCount, r8.a_2 startDate, r8.a_2 endDate) {
            this.learnedCount = learnedCount;
            this.learningCount = learningCount;
            this.newCount = newCount;
            this.completedCount = completedCount;
            this.startDate = startDate;
            this.endDate = endDate;
        }

        public int getCompletedCount() {
            return completedCount;
        }

        public int getNewCount() {
            return newCount;
        }

        public int getLearnedCount() {
            return learnedCount;
        }

        public r8.a_2 getEndDate() {
            return endDate;
        }

        public r8.a_2 getStartDate() {
            return startDate;
        }

        public int getLearningCount() {
            return learningCount;
        }

        /**
         * This is the sum of all four counts. For example, counts of 3, 2, 5 and 1 give 11.
         */
        public int getTotal() {
            return learnedCount + learningCount + newCount + completedCount;
        }

        /**
         * Only the learned count is checked here, and the other counts are ignored.
         */
        public boolean hasLearned() {
            return learnedCount > 0;
        }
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

        public int getDayIndex() {
            return dayIndex;
        }

        public Counts getCurrent() {
            return current;
        }

        public Counts getNextStats() {
            return nextStats;
        }
    }

    public static class IntPair {
        private final int first;
        private final int second;

        public IntPair(int first, int second) {
            this.first = first;
            this.second = second;
        }

        public int getSecond() {
            return second;
        }

        public int getFirst() {
            return first;
        }
    }

    public static class AudioData {
        public final byte[] data;

        public AudioData(byte[] data) {
            this.data = data;
        }
    }
}
