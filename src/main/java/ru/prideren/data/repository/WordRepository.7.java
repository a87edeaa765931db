package ru.prideren.data.repository;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;
import config.BuildFlags;
import app.category.format.AppDatabase;
import core.CardMode;
import app.category.format.CategoryFilter;
import app.category.format.IntervalCalculator;
import app.category.format.Language;
import app.category.format.QueueState;
import app.category.format.WordQueries;
import d9.b_2;
import d9.p_2;
import app.importer.ImportedWord;
import localization.LocaleResolver;
import app.model.BackupOptions;
import model.PartOfSpeech;
import app.model.SourceRecord;
import model.WordAudio;
import app.model.WordCategory;
import ru.prideren.data.api.word.WordService;
import ru.prideren.data.entities.db.Word;
import ru.prideren.data.preferences.AppPreferences;
import ru.prideren.data.preferences.ProgressPreferences;
import settings.SearchOptions;
import settings.SelectionState;
import settings.StudySettings;
import sql.ColumnHelper;
import study.AnswerResult;
import study.ExerciseType;
import study.ExportItem;
import study.PracticeCard;
import study.SearchResult;
import study.Statistics;
import task.ProgressListener;
import task.Result;
import time.DateTime;
import app.ui.words.WordHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

public class WordRepository {
    private static final Object LOCK = new Object();

    private final AppDatabase database;
    private final WordService wordService;
    private final ProgressPreferences appPrefs;
    private final Random random = new Random();
    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private final ReentrantLock lock = new ReentrantLock();
    private final AppPreferences preferences;

    public enum Period { DAY, WEEK, MONTH }

    public enum SelectionMode {
        NONE,
        RANDOM,
        ALPHABET,
        WORD_IDS_PASSED
    }

    public p_2<List<PracticeCard>> observePracticeCards(boolean includeNew,
                                                        boolean includeLearned,
                                                        List<Long> categoryIds,
                                                        List<QueueState> queueStates,
                                                        List<String> categoryNames,
                                                        ExerciseType exerciseType,
                                                        boolean includeDistractors,
                                                        SelectionMode mode) {
        // The arguments go in the order buildPracticeCards declares them, not the order of this
        // method's parameters: mode comes before includeDistractors, and exerciseType comes last.
        // Keep both lists in step when either one changes.
        return p_2.n(() -> buildPracticeCards(
                includeNew,
                includeLearned,
                categoryIds,
                queueStates,
                categoryNames,
                mode,
                includeDistractors,
                exerciseType));
    }

    /**
     * Builds one PracticeCard per loaded word, in load order. Each card carries all of the word's
     * categories, the subset named in categoryNames, and a four-word suggestion set when
     * includeDistractors is true and enough candidates exist.
     */
    private List buildPracticeCards(boolean includeNew, boolean includeLearned,
                                    List<Long> categoryIds, List<QueueState> queueStates,
                                    List<String> categoryNames,
                                    SelectionMode mode, boolean includeDistractors,
                                    ExerciseType exerciseType) throws Exception {
        Long periodId = preferences.getSelection().getCategoryId();
        Language language = preferences.getLanguage();
        List<Word> words = loadWords(periodId, language, includeNew, includeLearned, categoryIds, queueStates, categoryNames, mode);
        // No words means no category or distractor queries run at all.
        if (words.isEmpty()) {
            return Collections.emptyList();
        }
        Map<String, BackupOptions> categoryMap = new HashMap<>();
        List<BackupOptions> splitOptions = new ArrayList<>();
        for (BackupOptions category : database.getWordDao().getAllCategories()) {
            categoryMap.put(category.getName(), category);
            // A category qualifies for the distractor ranking only if it has text in the current
            // language, is secure or is named in categoryNames, and has no timestamp, matches
            // periodId, or no period is selected.
            if (!TextUtils.isEmpty(language.getWord(category))
                    && (category.isSecure() || categoryNames != null && categoryNames.contains(category.getName()))
                    && (periodId == null || category.getTimestamp() == null || Objects.equals(category.getTimestamp(), periodId))) {
                splitOptions.add(category);
            }
        }
        // GROUP_CONCAT returns each word's category ids as one comma-separated string. Words with
        // no category row are absent from the map, and their cards get an empty category list.
        Cursor wordCursor = database.getDb()
                .rawQuery(
                        "SELECT DISTINCT WC.WORD_ID, GROUP_CONCAT(WC.CATEGORY_ID, ',') AS CATEGORIES_IDS "
                                + "FROM WORD_CATEGORY WC INNER JOIN CATEGORY C ON C.ID = WC.CATEGORY_ID "
                                + "WHERE WORD_ID IN (" + idsToString(words) + ") GROUP BY WORD_ID",
                        null);
        Map<Long, List<BackupOptions>> wordCategoryMap = new HashMap<>();
        while (wordCursor.moveToNext()) {
            long wordId = wordCursor.getLong(0);
            String catIdsStr = wordCursor.getString(1);
            List<BackupOptions> categories = new ArrayList<>();
            for (String catIdStr : catIdsStr.split(",")) {
                categories.add(categoryMap.get(catIdStr));
            }
            wordCategoryMap.put(wordId, categories);
        }
        wordCursor.close();
        Map<Long, List<Word>> wordSuggestions = new HashMap<>();
        if (includeDistractors) {
            // Part of speech is treated as a bit set. A word whose value has several bits counts
            // once under each matching PartOfSpeech. A null or 0 value counts under key 0.
            Map<Integer, Integer> posCounts = new HashMap<>(PartOfSpeech.values().length + 1);
            // Every key starts at 0 so the increments below never unbox a missing value.
            posCounts.put(0, 0);
            for (PartOfSpeech pos : PartOfSpeech.values()) {
                posCounts.put(pos.getValue(), 0);
            }
            for (Word word : words) {
                int pos = word.getPartsOfSpeech() != null ? word.getPartsOfSpeech() : 0;
                if (pos == 0) {
                    posCounts.put(0, posCounts.get(0) + 1);
                } else {
                    for (PartOfSpeech posOption : PartOfSpeech.values()) {
                        if ((pos & posOption.getValue()) > 0) {
                            posCounts.put(posOption.getValue(), posCounts.get(posOption.getValue()) + 1);
                        }
                    }
                }
            }
            Map<Integer, Map<Integer, List<Word>>> posMap = new HashMap<>(posCounts.size());
            String outCategoryIds = joinNames(splitOptions);
            String condition2 = buildQueueCondition(Arrays.asList(QueueState.NEW, QueueState.ALREADY_KNOWN), "W.");
            int maxWordLength = 0;
            // Keys with no target words are skipped, so no candidate query runs for them.
            for (int pos : posCounts.keySet()) {
                int count = posCounts.get(pos);
                if (count == 0) {
                    continue;
                }
                posMap.put(pos, new HashMap<>());
                // Random candidate words of this part of speech, selected categories and new/known words first
                String query = " WHERE ID IN (SELECT DISTINCT TMP.ID FROM ("
                        + "SELECT "
                        + "   W.ID, "
                        + "   W.WORD, "
                        + "   C.IS_SELECTED, "
                        + "   CASE WHEN C.ID IN (" + outCategoryIds + ") THEN 1 ELSE 0 END AS IS_SELECTED, "
                        + "   CASE WHEN " + condition2 + " THEN 1 ELSE 0 END AS IS_NEW_OR_KNOWN "
                        + "   FROM WORD W "
                        + "   INNER JOIN WORD_CATEGORY WC ON WC.WORD_ID = W.ID "
                        + "   INNER JOIN CATEGORY C ON C.ID = WC.CATEGORY_ID "
                        + "   WHERE 1" + (periodId != null ? " AND (C.REG IS NULL OR C.REG = " + periodId + ")" : "") + (periodId != null ? " AND (W.REG IS NULL OR W.REG = " + periodId + ")" : "")
                        + "        AND C." + language.getNameKey() + " IS NOT NULL "
                        + "       AND W." + language.getTag() + " IS NOT NULL"
                        + (pos == 0 ? " AND (W.POS IS NULL OR W.POS = 0)" : " AND W.POS & " + pos)
                        + "    ) AS TMP ORDER BY "
                        + "   TMP.IS_SELECTED DESC, "
                        + "   TMP.IS_NEW_OR_KNOWN ASC, "
                        + "   RANDOM() LIMIT " + Math.min(64, count * 10) + ")";
                // Inside the subquery, ascending IS_NEW_OR_KNOWN puts words outside NEW and
                // ALREADY_KNOWN ahead of those states, and RANDOM() breaks ties. Only the first
                // Math.min(64, count * 10) ids survive, so 3 target words give 30 candidates and
                // 10 give 64.
                List<Word> candidates = database.getWordSelect().selectWords(query);
                // Candidates are bucketed by part-of-speech key and then by exact word length.
                // maxWordLength bounds how far the length search widens later.
                for (Word word : candidates) {
                    int length = word.getWord().length();
                    maxWordLength = Math.max(maxWordLength, length);
                    if (!posMap.get(pos).containsKey(length)) {
                        posMap.get(pos).put(length, new ArrayList<>());
                    }
                    posMap.get(pos).get(length).add(word);
                }
            }
            for (Word word : words) {
                int pos = word.getPartsOfSpeech() == null ? 0 : word.getPartsOfSpeech();
                int lengthTarget = word.getWord().length();
                List<Word> suggestions = new ArrayList<>(4);
                suggestions.add(word);
                // Lengths are tried nearest first. For a target of 5 and a longest candidate of 8,
                // the order is 5,5,5,6,4,7,3,8,2. Repeated lengths only re-draw from the same
                // pool, and lengths below 1 are never added.
                List<Integer> allowedLengths = new ArrayList<>();
                allowedLengths.add(lengthTarget);
                for (int offset = 0; offset <= Math.abs(maxWordLength - lengthTarget); offset++) {
                    allowedLengths.add(lengthTarget + offset);
                    int shorter = lengthTarget - offset;
                    if (shorter > 0) {
                        allowedLengths.add(shorter);
                    }
                }
                for (int allowedLength : allowedLengths) {
                    if (posMap.containsKey(pos) && posMap.get(pos).containsKey(allowedLength)) {
                        // The pool is copied so that drawing candidates here never empties the
                        // shared bucket other words still draw from.
                        List<Word> pool = new ArrayList<>(posMap.get(pos).get(allowedLength));
                        while (suggestions.size() < 4 && !pool.isEmpty()) {
                            Word candidate = pool.remove(random.nextInt(pool.size()));
                            // The word itself and candidates already chosen are skipped. A pool
                            // may run dry before four are found.
                            if (!candidate.getId().equals(word.getId()) && !suggestions.contains(candidate)) {
                                suggestions.add(candidate);
                            }
                        }
                    }
                    // Four means the word itself plus three distractors. Once the set is full, no
                    // further lengths are tried.
                    if (suggestions.size() == 4) {
                        break;
                    }
                }
                // Only a full set of four is kept. Any other word gets no entry here, so its card
                // receives an empty suggestion list.
                if (suggestions.size() != 4) {
                    suggestions.clear();
                } else {
                    // The word sits first before the shuffle, so shuffling keeps the correct
                    // answer from always taking the same slot.
                    Collections.shuffle(suggestions);
                    wordSuggestions.put(word.getId(), suggestions);
                }
            }
        }
        List cards = new ArrayList<>(words.size());
        for (Word word : words) {
            List<BackupOptions> categories = wordCategoryMap.containsKey(word.getId())
                    ? wordCategoryMap.get(word.getId())
                    : Collections.emptyList();
            List<BackupOptions> targetCategories = new ArrayList<>();
            for (BackupOptions category : categories) {
                // Only categories named in categoryNames and having text in the current language
                // become targets. A null categoryNames gives every card an empty target list.
                if (!TextUtils.isEmpty(language.getWord(category)) && categoryNames != null && categoryNames.contains(category.getName())) {
                    targetCategories.add(category);
                }
            }
            PracticeCard card;
            card = new PracticeCard(
                    word,
                    exerciseType,
                    targetCategories,
                    categories,
                    wordSuggestions.containsKey(word.getId()) ? wordSuggestions.get(word.getId()) : Collections.emptyList());
            cards.add(card);
        }
        return cards;
    }

    private static void sortByCollation(Language language, List<BackupOptions> categories) {
        // The collation locale comes from the language's lower-case code, not from the device
        // locale.
        final Locale locale = LocaleResolver.resolve(language.getLowerCode()).getLocale();
        Collections.sort(categories, (o1, o2) -> compareCategories(language, locale, o1, o2));
    }

    public p_2<AnswerResult> processWord(Word word) {
        return p_2.n(() -> processWordInternal(word));
    }

    public p_2<Result<PracticeCard>> observeWordCards(long reviewedWordId, IntervalCalculator.SchedulerState entryId,
                                                      Collection<Long> categoryIds, Collection<Long> allWordIds,
                                                      ExerciseType exerciseType) {
        // applyReviewResult takes entryId before reviewedWordId, which is the reverse of this
        // method's parameter order.
        return p_2.n(() -> applyReviewResult(entryId, reviewedWordId, categoryIds, exerciseType, allWordIds));
    }

    public p_2<Word> observeWordById(Long wordId) {
        return p_2.n(() -> getWord(wordId));
    }

    public b_2 applyWordChanges(Long wordId, Long audioId, List<SourceRecord> audios) {
        return b_2.o(() -> replaceWordAudioInTransaction(wordId, audioId, audios));
    }

    /**
     * Links are compared by audio id in ORD order. Only an identical list in the same order skips
     * all writes, so a reorder alone rewrites every row.
     */
    public void replaceWordAudio(Long wordId, Long audioId, List<SourceRecord> audios) {
        List<String> audioIds = new ArrayList<>(audios.size());
        for (SourceRecord a : audios) {
            audioIds.add(a.getAudioId());
        }
        List<WordAudio> audioList = new ArrayList<>();
        StringBuilder query = new StringBuilder("SELECT ");
        ColumnHelper.appendColumns(query, "WA", database.getWordAudioDao().getColumns());
        // A null audioId matches rows whose AUDIO.VAR is NULL, not every variant.
        query.append(" FROM WORD_AUDIO WA INNER JOIN AUDIO A ON A.ID = WA.AUDIO_ID")
                .append(" WHERE WA.WORD_ID = ").append(wordId).append(" AND ")
                .append(audioId == null ? "A.VAR IS NULL" : "A.VAR = " + audioId)
                .append(" ORDER BY WA.ORD ASC");
        Cursor cr = database.getDb().rawQuery(query.toString(), null);
        while (cr.moveToNext()) {
            audioList.add(database.getWordAudioDao().readRow(cr, 0));
        }
        cr.close();
        List<String> existingIds = new ArrayList<>();
        for (WordAudio wa : audioList) {
            existingIds.add(wa.getAudioId());
        }
        if (existingIds.equals(audioIds)) {
            return;
        }
        List<WordAudio> newAudios = new ArrayList<>(audios.size());
        for (int i = 0; i < audios.size(); i++) {
            // ORD is 1-based and follows the order of the given list.
            newAudios.add(new WordAudio(null, wordId, audios.get(i).getAudioId(), i + 1));
        }
        database.getWordAudioDao().delete(audioList);
        database.getWordAudioDao().insertAll(newAudios);
        // The previous ids are handed over only after the new links are inserted. A word that had
        // no links skips this step.
        if (!existingIds.isEmpty()) {
            deleteUnusedAudio(new HashSet<>(existingIds));
        }
    }

    public p_2<Word> saveWord(Word word) {
        return p_2.n(() -> copyWord(word));
    }

    /**
     * A null, empty or whitespace-only query returns an empty list without touching the database.
     */
    public p_2<List<SearchResult>> searchWords(String query) {
        if (TextUtils.isEmpty(query)) {
            return p_2.p(Collections.emptyList());
        }

        String trimmed = query.trim();
        if (TextUtils.isEmpty(trimmed)) {
            return p_2.p(Collections.emptyList());
        }

        LocaleResolver localeResolver = LocaleResolver.resolve(WordHelper.getLanguageIso3());
        // The period and language are read now, on the calling thread. The lambda uses these
        // captured values even if the preferences change later.
        Long periodId = preferences.getSelection().getCategoryId();
        Language language = preferences.getLanguage();
        Locale locale = localeResolver.getLocale();
        boolean caseSensitive = localeResolver.isCaseSensitive();
        Pattern pattern = localeResolver.getPattern();

        // The resolver's pattern removes only its first match from the trimmed query.
        String normalizedQuery = pattern == null ? query.trim() : pattern.matcher(query.trim()).replaceFirst("");
        // Lowercasing uses the resolved locale, because case mapping differs between locales.
        normalizedQuery = caseSensitive ? normalizedQuery : normalizedQuery.toLowerCase(locale);
        // The lambda needs an effectively final copy of the query.
        String finalQuery = normalizedQuery;
        return p_2.n(() -> searchWordsInternal(caseSensitive, pattern, finalQuery, language, periodId));
    }

    public p_2<List<Word>> observeWordList(String orderBy, SearchOptions filter) {
        // In MOCK builds the list is computed right away, while this method runs.
        if (BuildFlags.MOCK) {
            return p_2.p(WordQueries.resetWordList(database));
        }
        return p_2.n(() -> queryWords(orderBy, filter));
    }

    public List<SourceRecord> getWordAudios(long wordId) {
        List<SourceRecord> audios = new ArrayList<>();
        StringBuilder query = new StringBuilder("SELECT ");
        ColumnHelper.appendColumns(query, "A", database.getAudioDao().getColumns());
        query.append(" FROM WORD_AUDIO WA INNER JOIN AUDIO A ON A.ID = WA.AUDIO_ID")
                .append(" WHERE WA.WORD_ID = ").append(wordId).append(" ORDER BY WA.ORD ASC");
        Cursor cr = database.getDb().rawQuery(query.toString(), null);
        while (cr.moveToNext()) {
            audios.add(database.getAudioDao().readRow(cr, 0));
        }
        cr.close();
        return audios;
    }

    public p_2<SourceRecord> loadAudio(String audioName, boolean lazy) {
        return p_2.n(() -> getCardOrThrow(audioName, lazy));
    }

    public p_2<List<SourceRecord>> observeWordAudios(long definitionId, Long dateFilter,
                                                     boolean includeNew, boolean includeLearned) {
        if (dateFilter == null) {
            return p_2.n(() -> loadAudios(definitionId, includeNew, includeLearned));
        } else {
            return p_2.n(() -> loadAudiosForVariant(definitionId, dateFilter, includeNew, includeLearned));
        }
    }

    public p_2<Statistics> observeUserSettings() {
        return p_2.n(() -> loadStatistics());
    }

    public p_2<List<BackupOptions>> observeCategories(CategoryFilter filter) {
        boolean sortByName = filter.sortByName;
        boolean sortByCount = filter.sortByCount;
        boolean showNew = filter.showNew;
        boolean showLearning = filter.showLearning;
        boolean showRussian = filter.showRussian;
        boolean showEnglish = filter.showEnglish;
        List states = filter.states;
        List excludedIds = filter.excludedIds;
        List categoryIds = filter.categoryIds;
        // With neither learning state selected, or neither language side selected, the result is
        // empty and no query runs.
        if ((!showNew && !showLearning) ||
                (!showRussian && !showEnglish)) {
            return p_2.p(Collections.emptyList());
        }
        return p_2.n(() -> loadCategories(sortByName, sortByCount, categoryIds,
                showNew, showLearning, showRussian, showEnglish, states, excludedIds));
    }

    public p_2<BackupOptions> observeCategory(String categoryName, boolean includeCount) {
        return p_2.n(() -> loadCategory(categoryName, includeCount));
    }

    public p_2<Integer> countWords(List<QueueState> states, boolean isRussian, boolean excludeSelected) {
        // Empty states give 0 without building a condition or reading preferences.
        if (states.isEmpty()) {
            return p_2.p(0);
        }
        String condition = buildQueueCondition(states, "W.");
        // Captured at call time, as in searchWords.
        Long periodId = preferences.getSelection().getCategoryId();
        Language language = preferences.getLanguage();
        return p_2.n(() -> countWordsInternal(isRussian, condition, periodId, excludeSelected, language));
    }

    public BackupOptions findCategory(String name) {
        return database.getWordDao().findByName(name);
    }

    public b_2 assignWordsToCategory(List<Word> words, List<ExportItem> wordList,
                                     String targetCategory, ProgressListener progress) {
        return b_2.o(() -> assignWordsToCategoryInternal(words, progress, wordList, targetCategory));
    }

    public p_2<WordCategory> observeWordProgress(Long categoryId, int weight) {
        return p_2.n(() -> addToCounter(categoryId, weight));
    }

    public p_2<List<Counts>> observeStudyCounts() {
        return p_2.n(() -> loadStats());
    }

    public p_2<Pair<Long, List<String>>> observeLastSelection() {
        return p_2.n(() -> loadLastSession());
    }

    public p_2<Integer> countNewWords(boolean synced) {
        return p_2.n(() -> getWordCount(synced));
    }

    public p_2<Result<Long>> observeDayPeriods() {
        return p_2.n(() -> getOldestUnflaggedLog());
    }

    public p_2<Integer> countAllWords() {
        return p_2.n(() -> getFirstLogYear());
    }

    public p_2<WordCategory> observeCategoryProgress(Long categoryId) {
        return p_2.n(() -> loadCategoryById(categoryId));
    }

    public p_2<Integer> countWordsToLearn(boolean synced, boolean includeDownloaded) {
        return p_2.n(() -> countLearningWords(synced, includeDownloaded));
    }

    public p_2<AnswerResult> resetWord(Word word) {
        return p_2.n(() -> resetWordInternal(word));
    }

    public p_2<Result<Long>> observeNewestLog() {
        return p_2.n(() -> getNewestLog());
    }

    public b_2 renameCategory(String sourceCategory, String rootCategory, String language) {
        return b_2.o(() -> renameCategoryInternal(sourceCategory, rootCategory, language));
    }

    public b_2 scheduleDayReset(StudySettings oldSettings, StudySettings newSettings) {
        // Only a change from inactive to active schedules work. Any other change returns b_2.g().
        if (!oldSettings.isActive() && newSettings.isActive()) {
            return b_2.o(() -> loadEarliestWords());
        }
        return b_2.g();
    }

    public b_2 scheduleWeekReset(StudySettings oldSettings, StudySettings newSettings) {
        // Same rule as scheduleDayReset.
        if (!oldSettings.isActive() && newSettings.isActive()) {
            return b_2.o(() -> resetWeekProgress());
        }
        return b_2.g();
    }

    public p_2<Result<PracticeCard>> observePracticeSession(Long periodId, CardMode mode,
                                                            boolean includeDownloaded,
                                                            boolean includeSynced,
                                                            boolean includeName) {
        return p_2.n(() -> getWordForSession(periodId, mode, includeDownloaded, includeSynced, includeName));
    }

    public p_2<AnswerResult> observeWordCategoryLink(Word word, long categoryId) {
        return p_2.n(() -> rescheduleWord(categoryId, word));
    }

    public p_2<Pair<List<ImportedWord>, List<ExportItem>>> observeWordPairs(List<ImportedWord> words, ProgressListener progress) {
        return p_2.n(() -> copyUniqueWords(words, progress));
    }

    public int getWordsInQueueCount() {
        // The current time is in whole seconds since the epoch.
        Long now = System.currentTimeMillis() / 1000L;
        Long periodId = preferences.getSelection().getCategoryId();
        Language language = preferences.getLanguage();
        return countWordsInQueue(now, periodId, language.getTag(), language.getNameKey(),
                preferences.getStudySettings(), preferences.getSelectionState() == SelectionState.SELECTED);
    }

    public p_2<Boolean> observeWordExists(String collectionName, String collectionRev) {
        return p_2.n(() -> deleteByExternalSource(collectionName, collectionRev));
    }

    public b_2 deleteWord(Word word) {
        return b_2.o(() -> removePicture(word));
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

    public static class Counts {
        private final int newCount;
        private final int learningCount;
        private final int learnedCount;
        private final int completedCount;
        private final DateTime startDate;
        private final DateTime endDate;

        public Counts(int newCount, int learningCount, int learnedCount, int completedCount, DateTime startDate, DateTime endDate) {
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

        public DateTime getEndDate() {
            return endDate;
        }

        public DateTime getStartDate() {
            return startDate;
        }

        public int getLearningCount() {
            return learningCount;
        }

        /**
         * The total is the sum of all four counts.
         */
        public int getTotal() {
            return newCount + learningCount + learnedCount + completedCount;
        }

        public boolean hasNew() {
            return newCount > 0;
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

    /**
     * The constructor keeps the caller's array without copying, so later changes to it are visible
     * through data.
     */
    public static class AudioData {
        public final byte[] data;

        public AudioData(byte[] data) {
            this.data = data;
        }
    }
}
