/*
 * Runs WordRepository against the bundled AppDatabase and a BackendServer reached through
 * AppModule's Retrofit. setUp builds a fresh server, database and repository; tearDown closes the
 * database, clears api_base_url and stops the server. Helpers load words straight from the DAO,
 * run single-value SQL counts and write the settings file the repository reads, so results are
 * checked in the tables and not only through the repository's own answers. The tests follow the
 * repository's areas: categories, words, pictures and audio, answers, statistics and mode merging,
 * then the rules these rest on.
 */
package ru.prideren.data.repository;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.category.format.AppDatabase;
import app.category.format.CategoryFilter;
import app.category.format.IntervalCalculator;
import app.category.format.QueueState;
import app.category.format.SearchResult;
import app.importer.ImportedWord;
import app.model.Category;
import app.model.PictureRecord;
import app.model.SourceRecord;
import app.network.AppModule;
import exercise.AnswerResult;
import exercise.WordCategories;
import hirondelle.date4j.DateTime;
import io.reactivex.schedulers.Schedulers;
import model.WordWithCategories;
import ru.prideren.data.Exceptions.CategoryExistsException;
import ru.prideren.data.entities.db.Word;
import ru.prideren.data.preferences.AppPreferences;
import ru.prideren.data.preferences.ProgressPreferences;
import settings.StudySettings;
import sorting.SearchOptions;
import stubs.backend.BackendServer;
import training.ExerciseType;
import training.ReviewStats;
import training.WordCard;
import util.Result;

/**
 * WordRepository's jobs on the bundled database (category nvdb1 is selected and holds words 1-5;
 * animals holds 12-15), with pictures and audio fetched from the backend stand-in. The session's
 * cards and answers are LearningActivityTest's, a category's word list CategoryActivityTest's.
 */
@RunWith(RobolectricTestRunner.class)
public class WordRepositoryTest {

    /**
     * Robolectric's application; its "english_words_settings" preferences are what the language,
     * study and region tests change.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private AppDatabase database;
    private AppPreferences preferences;
    private WordRepository repository;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer(0);
        System.setProperty("api_base_url", server.getBaseUrl());
        AppModule module = new AppModule(context);
        // Robolectric gives every test fresh app storage, so each test sees the bundled words as
        // shipped, whatever earlier tests deleted.
        database = new AppDatabase(context);
        preferences = new AppPreferences(context);
        repository = new WordRepository(module.wordService(module.retrofit(new TokenStore(context))), database,
                preferences, new ProgressPreferences(context));
    }

    @After
    public void tearDown() {
        // Closed before the next test opens the database again.
        database.getDatabase().close();
        System.clearProperty("api_base_url");
        server.stop();
    }

    private Word word(long id) {
        // Reads past the repository and returns null once a word is deleted, which the deletion
        // checks rely on.
        return database.getWordDao().load(id);
    }

    private List<Long> ids(List<Word> words) {
        // Copied into a list so assertEquals compares the ids in order.
        return new ArrayList<>(WordRepository.getWordIds(words));
    }

    private List<String> names(List<Category> categories) {
        List<String> names = new ArrayList<>();
        for (Category category : categories) names.add(category.getName());
        return names;
    }

    private int count(String sql) {
        // Reads the first column of the only row; every query passed in is a COUNT(*).
        Cursor cursor = database.getDatabase().rawQuery(sql, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    private void setSetting(String key, String value) {
        // commit rather than apply, so the value is written before the repository reads it.
        context.getSharedPreferences("english_words_settings", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    // ---- categories ----

    @Test
    public void categoriesAreObservedFoundCreatedRenamedSelectedClearedAndDeleted() {
        // animals holds words 12-15, so the count is four.
        assertEquals(4, repository.observeCategory("animals", true).blockingGet().getCount());
        assertEquals("nvdb1", repository.findCategory("nvdb1").getName());
        // Built-in categories, empty ones included, minus the excluded id.
        List<String> builtIn = names(repository.observeCategories(CategoryFilter.builder().onlySelected(false).onlyHidden(false)
                .onlyPremium(false).withCustom(false).withBuiltIn(true).withEmpty(true).ids(null).query(null)
                .excludedIds(Collections.singletonList("animals"))).blockingGet());
        assertTrue(builtIn.contains("nvdb1") && builtIn.contains("colors") && !builtIn.contains("animals"));
        // Only selected, non-empty categories, custom or built-in: just nvdb1.
        assertEquals(Collections.singletonList("nvdb1"), names(repository.observeCategories(CategoryFilter.builder()
                .onlySelected(true).onlyHidden(false).onlyPremium(false).withCustom(true).withBuiltIn(true).withEmpty(false)
                .ids(null).query(null).excludedIds(null)).blockingGet()));

        // A custom category gets its own id, and the name given is stored as its word in the
        // current language.
        Category mine = repository.createCustomCategoryAsync("My words", "star").blockingGet();
        assertEquals("My words", preferences.getLanguage().getWord(repository.findCategory(mine.getName())));
        try {
            repository.createCustomCategoryAsync("My words", "star").blockingGet();
            fail("a taken custom name must be refused");
        } catch (CategoryExistsException e) {
            // The exception carries the category that already has the name.
            assertEquals(mine.getName(), e.getCategory().getName());
        }
        Category other = repository.createCustomCategoryAsync("Other", "star").blockingGet();
        // Renaming keeps the id and changes the name and the path.
        repository.renameCategory(other.getName(), "Travel words", "plane").blockingAwait();
        assertEquals("Travel words", preferences.getLanguage().getWord(repository.findCategory(other.getName())));
        assertEquals("plane", repository.findCategory(other.getName()).getPath());
        // A rename onto a taken name is refused just like a new category with that name.
        repository.renameCategory(other.getName(), "My words", "plane").test().assertError(CategoryExistsException.class);
        Category added = new Category();
        added.setName("added");
        assertEquals("added", repository.addCategoryAsync(added).blockingGet().getName());
        // Adding the same id twice is refused.
        repository.addCategoryAsync(added).test().assertError(CategoryExistsException.class);

        // The selected state reads back through isSecure.
        assertTrue(repository.setCategorySelectedAsync(mine.getName(), true).blockingGet().isSecure());
        // The list replaces the whole selection: animals on, nvdb1 off.
        repository.updateSelectedCategoriesAsync(Collections.singletonList("animals")).blockingAwait();
        assertTrue(repository.findCategory("animals").isSecure());
        assertFalse(repository.findCategory("nvdb1").isSecure());

        repository.linkWordsToCategory(Arrays.asList(12L, 1L), mine.getName()).blockingAwait();
        // Clearing unlinks the words but keeps them; word 12 remains.
        repository.clearCategoryAsync(mine.getName()).blockingAwait();
        assertTrue(repository.observeWordList(mine.getName(), SearchOptions.DEFAULT).blockingGet().isEmpty());
        assertNotNull(word(12));
        // Deleting the category deletes its word 13 too, and all its link rows.
        repository.deleteCategoryAsync("animals").blockingAwait();
        assertNull(repository.findCategory("animals"));
        assertNull(word(13));
        assertEquals(0, count("SELECT COUNT(*) FROM WORD_CATEGORY WHERE CATEGORY_ID = 'animals'"));
    }

    // ---- words ----

    @Test
    public void alphabeticalOrderLeavesOutArticlesAndStatusOrderPutsLearningFirst() {
        // Articles are left out: libertà, parola, rispetto, scrivere, soltanto.
        assertEquals(Arrays.asList(2L, 3L, 4L, 1L, 5L), ids(repository.observeWordList("nvdb1", SearchOptions.ALPHABETICAL).blockingGet()));
        // Word 5, last alphabetically, goes into learning and so heads the status order.
        repository.resetWord(word(5)).blockingGet();
        assertEquals(5L, (long) repository.observeWordList("nvdb1", SearchOptions.BY_STATUS).blockingGet().get(0).getId());
    }

    @Test
    public void wordsAreSavedCopiedRemovedDeletedAndSearched() {
        // The copy is a new row with the same text, and the original stays.
        Word copy = repository.copyWordAsync(word(2)).blockingGet();
        assertNotNull(copy.getId());
        assertEquals("la libertà", word(copy.getId()).getWord());
        assertNotNull(word(2));

        repository.linkWordsToCategory(Collections.singletonList(12L), "nvdb1").blockingAwait();
        assertTrue(ids(repository.observeWordList("nvdb1", SearchOptions.DEFAULT).blockingGet()).contains(12L));
        // Removal unlinks only from the listed categories; the word stays in animals.
        repository.removeWordsAsync(Collections.singletonList(12L), Collections.singletonList("nvdb1")).blockingAwait();
        assertFalse(ids(repository.observeWordList("nvdb1", SearchOptions.DEFAULT).blockingGet()).contains(12L));
        assertTrue(ids(repository.observeWordList("animals", SearchOptions.DEFAULT).blockingGet()).contains(12L));
        // removeWordAsync deletes the word itself.
        repository.removeWordAsync(13L).blockingAwait();
        assertNull(word(13));

        // A search finds the word by its text and brings its categories along.
        List<WordWithCategories> found = repository.searchWords("il cane").blockingGet();
        assertEquals(1, found.size());
        assertEquals(12L, (long) found.get(0).word.getId());
        assertEquals("animals", found.get(0).categories.get(0).getName());
        // Blank queries find nothing.
        assertTrue(repository.searchWords("  ").blockingGet().isEmpty());
        // A lookup by translation returns the word id with its category id and display name; a
        // one-letter query with the same second argument finds nothing.
        List<SearchResult> results = repository.getTranslationsAsync("horse", 2).blockingGet();
        assertEquals(14L, (long) results.get(0).id);
        assertEquals("animals", results.get(0).categoryId);
        assertEquals("Animals", results.get(0).categoryName);
        assertTrue(repository.getTranslationsAsync("h", 2).blockingGet().isEmpty());
    }

    @Test
    public void aListIsImportedWithProgress() {
        // "il gatto" with "cat" matches a bundled word, and the two "il topo" entries match each
        // other.
        Word known = new Word();
        known.setWord("il gatto");
        known.setEng("cat");
        Word fresh = new Word();
        fresh.setWord("il topo");
        fresh.setEng("mouse");
        Word twice = new Word();
        twice.setWord("il topo");
        twice.setEng("mouse");
        List<ImportedWord> imported = Arrays.asList(new ImportedWord(known, null, null, Collections.emptyList()),
                new ImportedWord(fresh, null, null, Collections.emptyList()), new ImportedWord(twice, null, null, Collections.emptyList()));
        List<Float> progress = new ArrayList<>();
        Pair<List<ImportedWord>, List<WordCategories>> pairs = repository.copyUniqueWordsAsync(imported, progress::add).blockingGet();
        // Only one "il topo" is left to add; the matched bundled word 13 comes back with its
        // categories instead.
        assertEquals(1, pairs.first.size());
        assertEquals("il topo", pairs.first.get(0).word.getWord());
        assertEquals(13L, (long) pairs.second.get(0).word.getId());
        assertEquals(Collections.singletonList("animals"), pairs.second.get(0).categoryIds);

        List<Word> copies = Collections.singletonList(pairs.first.get(0).word);
        // Adds the new copies and links the matched words to nvdb1; progress ends at 1.
        repository.assignWordsToCategory(copies, pairs.second, "nvdb1", progress::add).blockingAwait();
        assertEquals(1.0f, progress.get(progress.size() - 1), 0f);
        List<Word> words = repository.observeWordList("nvdb1", SearchOptions.DEFAULT).blockingGet();
        // After the five nvdb1 words come the new one, then word 13.
        assertEquals("il topo", words.get(5).getWord());
        assertEquals(13L, (long) words.get(6).getId());
    }

    @Test
    public void providerWordsAreSavedByExternalIdAndDeleted() {
        Word external = new Word();
        external.setWord("la luna");
        external.setEng("moon");
        external.setExtSource("dict");
        external.setExtSourceId("77");
        // A provider word is stored as new for recognition.
        Word saved = repository.addWordToCategoryAsync(external, "nvdb1", false).blockingGet();
        assertEquals(QueueState.NEW.getValue(), word(saved.getId()).getQueueRecognition());
        // Same external source and external id, but no row id.
        Word again = new Word(external);
        again.setId(null);
        // The second save resolves to the stored row and adds a link, so the word ends up in both
        // categories.
        assertEquals(saved.getId(), repository.addWordToCategoryAsync(again, "animals", true).blockingGet().getId());
        assertEquals(2, count("SELECT COUNT(*) FROM WORD_CATEGORY WHERE WORD_ID = " + saved.getId()));
        // Returns true when a row was deleted and false when none is left.
        assertTrue(repository.deleteByExternalSourceAsync("dict", "77").blockingGet());
        assertNull(word(saved.getId()));
        assertFalse(repository.deleteByExternalSourceAsync("dict", "77").blockingGet());
    }

    // ---- pictures and audio ----

    @Test
    public void picturesAreStoredFetchedAndRemoved() throws Exception {
        Word w = word(1);
        // The given bytes are stored directly and read back with the given source.
        repository.savePictureBytes(w, "user", "p1", new byte[]{1, 2, 3}, true);
        assertArrayEquals(new byte[]{1, 2, 3}, repository.getPictureBytes(word(1)).array());
        assertEquals("user", repository.getPictureInfo(word(1)).getSource());

        server.putPicture("wiki", "42", new byte[]{4, 5});
        Word other = word(2);
        // Fetched from the server by source and id.
        repository.savePictureAsync(other, "wiki", "42", null, false).blockingAwait();
        // The info record comes without data, while getPictureBytes and the stored PictureRecord
        // hold the bytes.
        assertNull(repository.getPictureInfo(word(2)).getData());
        assertArrayEquals(new byte[]{4, 5}, repository.getPictureBytes(word(2)).array());
        PictureRecord stored = database.getPictureDao().load(word(2).getPictureId());
        assertArrayEquals(new byte[]{4, 5}, stored.getData());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.putPicture("site", "7", png.toByteArray());
        // A picture from a URL: the 1000 × 500 PNG comes back as 512 × 256, keeping its 2:1 ratio.
        repository.savePictureAsync(word(3), "url", server.getBaseUrl() + "words/picture?source=site&sourceId=7", null, true).blockingAwait();
        byte[] fetched = repository.getPictureBytes(word(3)).array();
        Bitmap scaled = BitmapFactory.decodeByteArray(fetched, 0, fetched.length);
        assertEquals(512, scaled.getWidth());
        assertEquals(256, scaled.getHeight());

        Long userPicture = word(1).getPictureId();
        // Removing word 1's picture deletes its record; word 2's record stays, and word 1 has no
        // bytes left.
        repository.removePictureAsync(w).blockingAwait();
        assertNull(word(1).getPictureId());
        assertNull(database.getPictureDao().load(userPicture));
        assertNotNull(database.getPictureDao().load(stored.getId()));
        assertNull(repository.getPictureBytes(word(1)));
    }

    @Test
    public void audioIsStoredLinkedAndDownloaded() {
        server.putAudio("ita", "ciao", "anna", new byte[]{9, 8});
        // An id with no bytes makes a record without data; an id with bytes stores them.
        SourceRecord record = repository.storeSource("anna#ciao", null, null);
        SourceRecord plain = repository.storeSource("ciao", new byte[]{7}, null);
        // applyWordChanges links both records to word 1 in the given order.
        repository.applyWordChanges(1L, null, Arrays.asList(record, plain)).blockingAwait();
        List<SourceRecord> audios = repository.getWordAudios(1L);
        assertEquals(Arrays.asList("anna#ciao", "ciao"), Arrays.asList(audios.get(0).getAudioId(), audios.get(1).getAudioId()));
        assertNull(audios.get(0).getData());

        // With these flags, the record without bytes comes back filled from the server.
        List<SourceRecord> downloaded = repository.observeWordAudios(1L, null, true, true).blockingGet();
        assertEquals(2, downloaded.size());
        assertArrayEquals(new byte[]{9, 8}, downloaded.get(0).getData());
        assertArrayEquals(new byte[]{9, 8}, repository.loadAudio("anna#ciao", false).blockingGet().getData());
        repository.loadAudio("missing", true).test().assertError(IllegalArgumentException.class);

        // Replacing the list drops "anna#ciao" from word 1 and deletes that record.
        repository.replaceWordAudio(1L, null, Collections.singletonList(plain));
        assertEquals(1, repository.getWordAudios(1L).size());
        assertNull(database.getAudioDao().load("anna#ciao"));
    }

    // ---- answers ----

    @Test
    public void anAnswerIsTakenBackWithItsLogRows() {
        Word before = word(3);
        // Snapshot of word 3 before the answer, in SchedulerState's order: queues, times,
        // intervals, steps, eases, fails, recognition first.
        IntervalCalculator.SchedulerState previous = new IntervalCalculator.SchedulerState(before.getQueueRecognition(),
                before.getQueueReproduction(), before.getTsLastRecognition(), before.getTsLastReproduction(),
                before.getIntervalRecognition(), before.getIntervalReproduction(), before.getStepRecognition(),
                before.getStepReproduction(), before.getEfRecognition(), before.getEfReproduction(),
                before.getFailsRecognition(), before.getFailsReproduction());
        // Word 3 is new, so a right answer makes it already known and writes two LOG rows, whose
        // ids come back in logIds.
        AnswerResult known = repository.evaluateAnswerAsync(before, ExerciseType.RECOGNITION).blockingGet();
        assertEquals(QueueState.ALREADY_KNOWN.getValue(), word(3).getQueueRecognition());
        assertEquals(2, count("SELECT COUNT(*) FROM LOG WHERE WORD_ID = 3"));
        // Given the snapshot and those ids, the answer is taken back: the queue is new again and
        // the rows are gone.
        Result<WordCard> undone = repository.applyReviewResultAsync(3L, previous, known.logIds, Collections.emptyList(),
                ExerciseType.RECOGNITION).blockingGet();
        assertEquals(QueueState.NEW.getValue(), undone.get().getWord().getQueueRecognition());
        assertEquals(0, count("SELECT COUNT(*) FROM LOG WHERE WORD_ID = 3"));
    }

    @Test
    public void aWordIsMarkedKnownResetAndAllProgressIsReset() {
        repository.markWordKnownAsync(word(4)).blockingGet();
        // Resetting a known word returns it to learning with the learning interval.
        repository.resetWord(word(4)).blockingGet();
        assertEquals(QueueState.NEW_IN_PROGRESS.getValue(), word(4).getQueueRecognition());
        assertEquals(IntervalCalculator.LEARNING_INTERVAL, (long) word(4).getIntervalRecognition());
        // false resets the word to new, true to learning.
        assertEquals(QueueState.NEW.getValue(), repository.resetWordProgressAsync(4L, false).blockingGet().getQueueRecognition());
        assertEquals(QueueState.NEW_IN_PROGRESS.getValue(), repository.resetWordProgressAsync(4L, true).blockingGet().getQueueRecognition());
        assertEquals(2, count("SELECT COUNT(*) FROM LOG WHERE WORD_ID = 4 AND (FLAGS & 1) = 1"));

        // Snoozing sets the interval to the delay and keeps the queue.
        AnswerResult snoozed = repository.rescheduleWordAsync(word(4), 600L).blockingGet();
        assertEquals(600L, (long) snoozed.value.getIntervalRecognition());
        assertEquals(QueueState.NEW_IN_PROGRESS.getValue(), word(4).getQueueRecognition());
        // A snooze that fails (a word never saved has no id) leaves the lock free for another thread.
        repository.rescheduleWordAsync(new Word(), 600L).test().assertError(NullPointerException.class);
        // A lock left held would show up here as a timeout error.
        assertNotNull(repository.rescheduleWordAsync(word(4), 600L).subscribeOn(Schedulers.newThread())
                .timeout(10, TimeUnit.SECONDS).blockingGet());

        // MenuFragmentTest resets the words from the menu; the log goes too.
        repository.resetProgressAsync().blockingAwait();
        assertEquals(0, count("SELECT COUNT(*) FROM LOG"));
    }

    @Test
    public void practiceCardsComeWithTheirCategoriesAndVariants() {
        // ALPHABET mode gives the same order as the alphabetical word list.
        List<WordCard> cards = repository.observePracticeCards(true, true, null, null, Collections.singletonList("nvdb1"),
                ExerciseType.REPRODUCTION, true, WordRepository.SelectionMode.ALPHABET).blockingGet();
        assertEquals(Arrays.asList(2L, 3L, 4L, 1L, 5L), Arrays.asList(cards.get(0).getWord().getId(), cards.get(1).getWord().getId(),
                cards.get(2).getWord().getId(), cards.get(3).getWord().getId(), cards.get(4).getWord().getId()));
        WordCard card = cards.get(0);
        assertEquals(ExerciseType.REPRODUCTION, card.getType());
        assertEquals("nvdb1", card.getPrimaryOptions().get(0).getName());
        // Four other words, the card's own word among them.
        assertEquals(4, card.getOtherWords().size());
        assertTrue(card.getOtherWords().contains(card.getWord()));
        // WORD_IDS_PASSED keeps the order of the ids passed.
        List<WordCard> chosen = repository.observePracticeCards(true, true, Arrays.asList(14L, 12L), null, null,
                ExerciseType.RECOGNITION, false, WordRepository.SelectionMode.WORD_IDS_PASSED).blockingGet();
        assertEquals(14L, (long) chosen.get(0).getWord().getId());
        assertEquals(12L, (long) chosen.get(1).getWord().getId());
    }

    // ---- statistics ----

    @Test
    public void theOtherCountsAndLookupsReadTheDatabase() {
        int words = count("SELECT COUNT(*) FROM WORD");
        // Every bundled word is new, so counting NEW matches the table; an empty queue list counts
        // nothing.
        assertEquals(words, (int) repository.countWords(Collections.singletonList(QueueState.NEW), true, true).blockingGet());
        assertEquals(0, (int) repository.countWords(Collections.emptyList(), true, true).blockingGet());
        // Nothing is queued or due before any answer.
        assertEquals(0, repository.getWordsInQueueCount());
        assertEquals(0, repository.countDueWords());
        assertEquals(2, repository.observeCategoryLanguages().blockingGet().size());
        assertEquals("scrivere", repository.observeWordById(1L).blockingGet().getWord());
        assertEquals("scrivere", repository.getWordObservable(1L, true).blockingGet().getWord());
        assertEquals(0L, (long) repository.observeDueWords().blockingGet().first);
        assertEquals(12L, (long) repository.recordLastWordAsync(12L, 4L).blockingGet().getWordId());
        // No bundled word has a transcription.
        assertFalse(repository.hasAnyTranscriptionAsync().blockingGet());
        database.getDatabase().execSQL("UPDATE WORD SET TRANSCRIPTION = 'skri:vere' WHERE ID = 1");
        assertTrue(repository.hasAnyTranscriptionAsync().blockingGet());

        // resetSchedule works over the whole table, so only its effects are checked: LOG gains
        // rows and some words get a recognition interval of a day or more.
        repository.resetSchedule();
        assertTrue(count("SELECT COUNT(*) FROM LOG") > 0);
        assertTrue(count("SELECT COUNT(*) FROM WORD WHERE Q_REC = 2 AND I_REC >= " + IntervalCalculator.ONE_DAY) > 0);
    }

    @Test
    public void statisticsCountTheLogStreaksAndPeriods() {
        Word w = word(1);
        // Today's log: word 1 started and answered right, word 2 marked known, word 5 reset into
        // learning.
        repository.startLearningWordAsync(w, ExerciseType.RECOGNITION).blockingGet();
        repository.checkAnswerAsync(w, ExerciseType.RECOGNITION).blockingGet();
        repository.markWordKnownAsync(word(2)).blockingGet();
        repository.resetWord(word(5)).blockingGet();

        DateTime today = DateTime.today(TimeZone.getDefault());
        WordRepository.DailyProgress progress = repository.observeDailyProgress(today, today.plusDays(1)).blockingGet();
        assertEquals(1, progress.getDayIndex());
        assertEquals(1, progress.getNextStats().getNewCount());
        assertEquals(1, progress.getNextStats().getCompletedCount());
        assertEquals(1, progress.getCurrent().getNewCount());
        assertEquals(1, (int) repository.countWordsToLearn(false, true).blockingGet());

        // Today's activity makes both streaks 1.
        WordRepository.IntPair streaks = repository.observeStreaks().blockingGet();
        assertEquals(1, streaks.getFirst());
        assertEquals(1, streaks.getSecond());
        List<WordRepository.Counts> week = repository.observeStudyCounts().blockingGet();
        // Seven daily entries, whose new words sum to the one learned today.
        assertEquals(7, week.size());
        int learnedThisWeek = 0;
        for (WordRepository.Counts day : week) learnedThisWeek += day.getNewCount();
        assertEquals(1, learnedThisWeek);
        // Three daily buckets with the end day left out, so today is the last bucket.
        List<WordRepository.Counts> days = repository.getStatisticsAsync(today.minusDays(2), today.plusDays(1), WordRepository.Period.DAY).blockingGet();
        assertEquals(Arrays.asList(0, 0, 1), Arrays.asList(days.get(0).getNewCount(), days.get(1).getNewCount(), days.get(2).getNewCount()));
        assertEquals(today.getYear(), repository.observeFirstLogYear().blockingGet());
        assertTrue(repository.observeOldestLogTime().blockingGet().isPresent());

        ReviewStats stats = repository.observeReviewStats().blockingGet();
        // Nothing is due now; the expected next review is built from w's last recognition time,
        // which the repository wrote back onto w.
        assertEquals(0, stats.dueNow);
        assertEquals(w.getTsLastRecognition() + IntervalCalculator.ONE_DAY - 30, (long) stats.nextReviewTime);
        assertTrue(stats.hasSelectedCategories && stats.hasUnselectedCategories && stats.hasNewWords && stats.hasLearnedBacklog);
        assertEquals(stats.nextReviewTime, repository.observeNextReviewTime().blockingGet().get());
        // The counter with the null key starts at 0 here, so adding 3 gives 3.
        assertEquals(3, repository.addToCounterAsync(null, 3).blockingGet().getCount());
        assertEquals(3, repository.observeTodayCounter(null).blockingGet().getCount());
    }

    @Test
    public void switchingToBothModesMergesTheTwoModes() {
        // RECOGNITION only, so starting word 1 leaves reproduction new.
        setSetting("study_settings", "RECOGNITION");
        repository.startLearningWordAsync(word(1), ExerciseType.RECOGNITION).blockingGet();
        assertEquals(QueueState.NEW.getValue(), word(1).getQueueReproduction());
        // Merging into REPRODUCTION alone changes nothing; merging into BOTH puts reproduction
        // into learning too.
        repository.mergeLearningWordModes(StudySettings.RECOGNITION, StudySettings.REPRODUCTION).blockingAwait();
        assertEquals(QueueState.NEW.getValue(), word(1).getQueueReproduction());
        repository.mergeLearningWordModes(StudySettings.RECOGNITION, StudySettings.BOTH).blockingAwait();
        assertEquals(QueueState.NEW_IN_PROGRESS.getValue(), word(1).getQueueReproduction());

        // Raw SQL sets word 2's queues, step and interval directly, bypassing the scheduler.
        database.getDatabase().execSQL("UPDATE WORD SET Q_REC = 2, S_REC = 3, I_REC = 900 WHERE ID = 2");
        database.getDatabase().execSQL("UPDATE WORD SET Q_REP = 3 WHERE ID = 2");
        repository.mergeLearnedWordModes(StudySettings.REPRODUCTION, StudySettings.BOTH).blockingAwait();
        assertEquals(QueueState.COMPLETELY_LEARNED.getValue(), word(2).getQueueRecognition());
        assertEquals(QueueState.COMPLETELY_LEARNED.getValue(), word(2).getQueueReproduction());
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void theRegionSettingNarrowsTheWords() {
        // Without a region setting, word 1's REG value does not hide it.
        database.getDatabase().execSQL("UPDATE WORD SET REG = 7 WHERE ID = 1");
        assertEquals(5, repository.observeWordList("nvdb1", SearchOptions.DEFAULT).blockingGet().size());
        // With region 8, word 1 drops out of both the list and the category count.
        context.getSharedPreferences("english_words_settings", Context.MODE_PRIVATE).edit().putLong("region", 8L).commit();
        assertEquals(Arrays.asList(2L, 3L, 4L, 5L), ids(repository.observeWordList("nvdb1", SearchOptions.DEFAULT).blockingGet()));
        assertEquals(4, repository.observeCategory("nvdb1", true).blockingGet().getCount());
    }

    @Test
    public void picturesOfWordsInLearningAreCounted() {
        // The queue list of the count is made of queue values, not of state names.
        repository.savePictureBytes(word(1), "user", "p1", new byte[]{1}, true);
        repository.savePictureBytes(word(2), "user", "p2", new byte[]{2}, true);
        // Neither word with a picture is in learning yet.
        assertEquals(0, (int) repository.countNewWords(true).blockingGet());
        repository.resetWord(word(1)).blockingGet();
        // Once word 1 is in learning it counts; with false the count is 2.
        assertEquals(1, (int) repository.countNewWords(true).blockingGet());
        assertEquals(2, (int) repository.countNewWords(false).blockingGet());
    }

    @Test
    public void aDeletedWordTakesItsUnsharedAudioAlong() {
        SourceRecord own = repository.storeSource("own", new byte[]{1}, null);
        SourceRecord shared = repository.storeSource("shared", new byte[]{2}, null);
        // "own" belongs to word 12 only, "shared" to words 12 and 14.
        repository.replaceWordAudio(12L, null, Arrays.asList(own, shared));
        repository.replaceWordAudio(14L, null, Collections.singletonList(shared));
        // Deleting word 12 removes the record only it used.
        repository.removeWordAsync(12L).blockingAwait();
        assertNull(word(12));
        assertNull(database.getAudioDao().load("own"));
        assertNotNull(database.getAudioDao().load("shared"));
    }

    @Test
    public void aFailedCallLeavesTheLockFree() {
        try {
            // The null arguments make the call fail with a NullPointerException.
            repository.observePracticeSession(null, null, true, true, true).blockingGet();
            fail("a session without its daily state must fail");
        } catch (NullPointerException expected) {
        }
        // resetWord on another thread completes within five seconds only if that failure released
        // the lock.
        repository.resetWord(word(1)).subscribeOn(Schedulers.newThread()).test().awaitDone(5, TimeUnit.SECONDS).assertComplete();
        assertEquals(QueueState.NEW_IN_PROGRESS.getValue(), word(1).getQueueRecognition());
    }
}
