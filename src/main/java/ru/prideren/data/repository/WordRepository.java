/*
 * Stores and queries words, categories, word–category links, audio and picture records, daily
 * counters and the answer log through raw SQL on AppDatabase and its DAOs. Most public methods
 * wrap a private blocking method in an RxJava Single, Maybe or Completable, so the work runs on
 * subscription. Query text is built by concatenation from the current region code and from the
 * current Language's tag and name-key columns, all read from AppPreferences. Answer and reset
 * methods compute a SchedulerState with IntervalCalculator, write it through updateWordProgress,
 * add log rows and then copy the state onto the caller's Word, holding the shared ReentrantLock
 * while they do. Session selection tries new, learning and repetition word pools in a fixed
 * fallback order, and most statistics queries skip log rows whose flags bit 1 is set.
 */
package ru.prideren.data.repository;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.collect.Lists;

import app.category.format.AppDatabase;
import app.category.format.CategoryFilter;
import app.category.format.IntervalCalculator;
import app.category.format.Language;
import app.category.format.QueueState;
import app.category.format.SearchResult;
import app.category.format.WordQueries;
import app.importer.ImportedWord;
import app.model.Category;
import app.model.LogEntry;
import app.model.PictureRecord;
import app.model.SourceRecord;
import app.model.DailyCounter;
import app.ui.words.AppStoreUtils;
import app.ui.words.WordHelper;
import app.util.FileUtils;
import app.util.ProgressListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Singleton;

import config.BuildFlags;
import core.CardMode;
import exercise.AnswerResult;
import exercise.ExerciseMode;
import exercise.WordCategories;
import training.ExerciseType;
import training.ReviewStats;
import training.WordCard;

import hirondelle.date4j.DateTime;
import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.greenrobot.greendao.internal.SqlUtils;

import cards.WordLevels;
import locale.LocaleResolver;
import model.PartOfSpeech;
import model.WordAudio;
import model.WordWithCategories;
import settings.ChoiceMode;
import settings.SelectionScope;
import settings.StudySettings;
import sorting.SearchOptions;
import util.Result;
import ru.prideren.data.Exceptions.CategoryExistsException;
import ru.prideren.data.api.word.WordService;
import ru.prideren.data.entities.db.Word;
import ru.prideren.data.preferences.ProgressPreferences;
import ru.prideren.data.preferences.AppPreferences;

/**
 * Reads and writes words, categories, pictures and the study log through AppDatabase.
 * The lock serializes progress updates from answers.
 * Reads and edits words, categories and logs for the current language and region through raw SQL
 * that splices the language column names and region code into the query text.
 * Raw SQL here is built by concatenation, so every spliced value must be a number, a column name,
 * or a pre-escaped string.
 */
@Singleton
public class WordRepository {
    /**
     * Static monitor for getOrCreateToday. Two callers cannot both find no row for today and both
     * insert one, even across repository instances.
     */
    private static final Object LOCK = new Object();
    /**
     * One generator shared by the selection code and by resetSchedule. The selection code uses it
     * for coin flips between recognition and reproduction, for picks among candidates and for the
     * odds in selectNextWord; resetSchedule uses it for its simulated counts.
     */
    private final Random random = new Random();
    /**
     * Formats the current day as yyyy-MM-dd, the key that DailyCounter rows are looked up by.
     * SimpleDateFormat keeps mutable state, and this instance is only used inside the LOCK block
     * of getOrCreateToday.
     */
    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Serializes the methods that read a word's scheduling fields and write new ones, as well as
     * session word selection, so two such calls cannot interleave their reads and writes of the
     * same progress. Those methods are answers, resets, rescheduling and applying a review.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private final WordService wordService;
    private final AppDatabase database;
    private final AppPreferences preferences;
    /**
     * Separate preference store whose only use here is to receive the cached count of pictures
     * that have content. The count is refreshed after a picture is added, downloaded or removed.
     */
    private final ProgressPreferences appPrefs;

    /**
     * All four collaborators come from injection and none is checked for null. preferences is read
     * again on each call, so a change of language or region takes effect on the next query.
     */
    @Inject
    public WordRepository(WordService wordService, AppDatabase database, AppPreferences preferences, ProgressPreferences appPrefs) {
        this.wordService = wordService;
        this.database = database;
        this.preferences = preferences;
        this.appPrefs = appPrefs;
    }

    /**
     * Only a word that carries a picture id goes on; deleteUnusedPictures then removes that
     * picture row unless a different word still points to it. The word's own picture id is left
     * unchanged, so callers clear or replace it afterwards.
     */
    private void deleteUnusedPicture(Word word) {
        if (word.getPictureId() != null) {
            deleteUnusedPictures(Collections.singletonList(word));
        }
    }

    /**
     * Counts distinct words whose log has an answer that kept them LEARNED or moved them from
     * LEARNED to COMPLETELY_LEARNED within [start, end), leaving out rows with flags bit 1 or bit
     * 2. It then drops any word that also has a matched recognition-plus-reproduction pair moving
     * from LEARNED to COMPLETELY_LEARNED in the same range. A null bound removes that side of the
     * date filter.
     */
    private int countLearnedWordsBetween(DateTime start, DateTime end) {
        // YYYY-MM-DD strings compare in day order, so the >= and < tests on local_date select a
        // half-open range of days, and one day is [day, day + 1).
        String startStr = start == null ? null : start.format("YYYY-MM-DD");
        String endStr = end == null ? null : end.format("YYYY-MM-DD");
        // The NOT IN subquery pairs a recognition row with a reproduction row of the same word and
        // the same queue transition. It dates the pair by the later of their two local dates, the
        // same pairing countLogEntries uses for RECOGNITION_AND_REPRODUCTION.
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
        // executeCount returns 0 when the cursor has no row, so an empty log gives 0.
        return executeCount(sql);
    }

    /**
     * Comparator for the ALPHABET order of loadWords. NFD splits a precomposed accented letter
     * into its base letter plus a combining mark, so "é" is compared as "e" at its position and
     * its mark only at the next position. compareToIgnoreCase then folds case.
     */
    private static int compareByWordIgnoringCase(Word a, Word b) {
        String normalizedA = Normalizer.normalize(a.getWordWithoutArticles(), Normalizer.Form.NFD);
        String normalizedB = Normalizer.normalize(b.getWordWithoutArticles(), Normalizer.Form.NFD);
        return normalizedA.compareToIgnoreCase(normalizedB);
    }

    /**
     * Fills in a record's audio bytes from wordService when it has none. A record that already
     * holds data returns at once, so once bytes are stored, later calls make no request. The
     * request is blocking and runs on the caller's thread.
     */
    private void downloadAudio(SourceRecord record) {
        if (record.getData() != null) {
            return;
        }
        // Any failure is caught and dropped: a network error, a response with a null body or a
        // failed update. The record then keeps null data, and getWordAudio can leave it out
        // through removeNotDownloaded.
        try {
            byte[] audio;
            if (record.getSpeaker() == null) {
                audio = wordService.getAudio(WordHelper.getLanguageIso3(), record.getPath(), null).execute().body().bytes();
            } else {
                // A path with a speaker is split on '#'. One part is sent as it is with a null
                // third argument. Two parts send the text after '#' as the path and the text
                // before it as the third argument. Three or more parts return without any request.
                String[] parts = record.getPath().split("#");
                if (parts.length == 1) {
                    audio = wordService.getAudio(WordHelper.getLanguageIso3(), record.getPath(), null).execute().body().bytes();
                } else if (parts.length == 2) {
                    audio = wordService.getAudio(WordHelper.getLanguageIso3(), parts[1], parts[0]).execute().body().bytes();
                } else {
                    return;
                }
            }
            // Reached only after a fetch that produced bytes. The bytes are stored on the record
            // and saved through the audio DAO, so the early return above applies next time.
            record.setData(audio);
            database.getAudioDao().update(record);
        } catch (Throwable e) {
            //ignore
        }
    }

    /**
     * Builds a four-word multiple-choice set: the target plus three other words picked by SQL
     * ranking. Candidates come from categories in the region with a name in this language; they
     * exclude the target id and any word whose lowercased text equals the target's. They are
     * ranked by membership in the secure categories passed in, then shared part-of-speech bits,
     * then not being NEW or ALREADY_KNOWN, then closeness in length, then at random.
     */
    private List<Word> pickQuizOptions(Word word, List<Category> selectedTranslationOptions) {
        // Null or empty inputs give an empty list without a query, and buildSessionData passes
        // that empty list into the card.
        if (word == null || selectedTranslationOptions == null || selectedTranslationOptions.isEmpty()) {
            return Collections.emptyList();
        }
        Long regionId = preferences.getRegion().getCode();
        Language language = preferences.getLanguage();
        Locale locale = LocaleResolver.resolve(WordHelper.getLanguageIso3()).getLocale();
        // Only categories flagged secure and having a non-empty name in the current language go
        // into the preferred pool. Their names are later matched against C.ID, so the category
        // name serves as its id here.
        List<Category> secureOptions = new ArrayList<>();
        for (Category option : selectedTranslationOptions) {
            if (option.isSecure() && !TextUtils.isEmpty(language.getWord(option))) {
                secureOptions.add(option);
            }
        }
        // A null part of speech counts as 0. Since X & 0 is 0, the part-of-speech rank then puts
        // every candidate in the same tier and has no effect.
        int partOfSpeech = word.getPartsOfSpeech() == null ? 0 : word.getPartsOfSpeech();
        // joinNames quotes each name with sqlEscapeString. With no secure options it returns '',
        // which keeps the IN list valid SQL.
        String categoryNames = joinNames(secureOptions);
        // IS_NEW_OR_KNOWN is 1 for words with both queues NEW or both ALREADY_KNOWN. Sorting it
        // ascending puts the other words ahead of those.
        String learnedCondition = buildQueueStateCondition(Arrays.asList(QueueState.NEW, QueueState.ALREADY_KNOWN), "W.");
        // The inner query yields one row per word–category link; ORDER BY and LIMIT pick three
        // distinct ids, and the outer ID IN (...) lets WordDao.queryRaw return full Word rows.
        // Example for the length rank: with a target of length 5, a 6-letter candidate gets
        // distance 1 and a 3-letter one distance 2, so the 6-letter word comes first if the
        // earlier ranks tie.
        String query = " WHERE ID IN (" +
                "SELECT DISTINCT TMP.ID FROM (" +
                "SELECT    W.ID,    W.WORD," +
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
        // The single ? binds the target text, lowercased with the locale LocaleResolver gives for
        // the WordHelper language. It is compared with LOWER(W.WORD) so that homographs of the
        // target stay out.
        List<Word> decoys = database.getWordDao().queryRaw(query, word.getWord().toLowerCase(locale));
        // Anything other than exactly three candidates gives no options at all, rather than a
        // shorter list.
        if (decoys.size() != 3) {
            return Collections.emptyList();
        }
        List<Word> options = new ArrayList<>(4);
        options.add(word);
        options.addAll(decoys);
        // The target is added first and the shuffle moves it, so its position varies from card to
        // card.
        Collections.shuffle(options);
        return options;
    }

    /**
     * Lists the words linked to the category, filtered by region and by a set language tag column,
     * in the order searchOptions picks.
     */
    private List<Word> queryWords(String category, SearchOptions searchOptions) throws Exception {
        return getWordsInCategory(category, true, true, searchOptions);
    }

    /**
     * Comparator for SearchOptions.ALPHABETICAL. Words whose article-free NFD text starts with a
     * letter or digit sort before all others, and empty text counts as the latter. After that the
     * order is case-insensitive text order. Example: "-ism" sorts after "zebra" even though '-'
     * precedes 'z' in code units.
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
     * Comparator for SearchOptions.BY_STATUS with four stages, each used only when the earlier
     * ones tie. First comes the rank that levelSizes gives each word's WordLevels order, then the
     * time until the next review, then the smaller of the two steps, then compareByLetters order.
     * When the two orders differ, both must be keys in levelSizes, because the Integer values
     * found there are unboxed for comparison.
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
        // Time to the next review is compared only when both words have both intervals and both
        // last-review timestamps; otherwise this stage is skipped. Each side takes the sooner of
        // its two modes' due times minus currentTime, clamped at 0. Example: with currentTime
        // 1000, timestamps 900 and 950 and intervals 50 and 200, min(-50, 150) is -50, clamped to
        // 0, so all overdue words tie at 0.
        if (intervalA1 != null && intervalA2 != null) {
            if (intervalB1 != null && intervalB2 != null) {
                if (timeA1 != null && timeA2 != null) {
                    if (timeB1 != null && timeB2 != null) {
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
        // The lower step comes first; Math.min takes each word's less advanced mode.
        long stepA = Math.min(first.getStepRecognition(), first.getStepReproduction());
        long stepB = Math.min(second.getStepRecognition(), second.getStepReproduction());
        if (stepA < stepB) {
            return -1;
        } else if (stepA > stepB) {
            return 1;
        }
        // This last stage repeats compareByLetters, so words equal in rank, due time and step
        // still get a stable alphabetical order.
        String textA = Normalizer.normalize(first.getWordWithoutArticles(), Normalizer.Form.NFD);
        String textB = Normalizer.normalize(second.getWordWithoutArticles(), Normalizer.Form.NFD);
        boolean firstIsLetter = !textA.isEmpty() && Character.isLetterOrDigit(textA.codePointAt(0));
        boolean secondIsLetter = !textB.isEmpty() && Character.isLetterOrDigit(textB.codePointAt(0));
        if (firstIsLetter && !secondIsLetter) {
            return -1;
        }
        if (secondIsLetter && !firstIsLetter) {
            return 1;
        }
        return textA.compareToIgnoreCase(textB);
    }

    /**
     * Loads the words for a practice set that are in the current region and have the language tag
     * column set. Unless selectionMode is WORD_IDS_PASSED, words must also be linked to a category
     * named in this language and pass the custom, category, id and queue filters. selectionMode
     * also picks the order. With both include flags false, no query is run.
     */
    private List<Word> loadWords(Long regionId, Language language, boolean includeStandard, boolean includeCustom, List<Long> selectedWordIds, List<QueueState> queueStates, List<String> categoryNames, SelectionMode selectionMode) {
        if (!includeStandard && !includeCustom) {
            return Collections.emptyList();
        }
        // Both flags true means no IS_CUSTOM restriction, since "1" is true in SQLite. Only
        // includeStandard gives built-in categories; only includeCustom gives custom ones.
        String customFilter = includeStandard && !includeCustom ? "C.IS_CUSTOM = 0" : (!includeStandard ? "C.IS_CUSTOM = 1" : "1");
        // Category ids are placed between single quotes as given and joined with "','".
        String categoryFilter = categoryNames == null || categoryNames.isEmpty() ? "" : " AND C.ID IN ('" + TextUtils.join("','", categoryNames) + "')";
        String wordFilter = selectedWordIds == null || selectedWordIds.isEmpty() ? "" : " AND W.ID IN (" + joinIds(selectedWordIds, 0L) + ")";
        String stateFilter = queueStates == null || queueStates.isEmpty() ? "" : " AND " + buildQueueStateCondition(queueStates, "W.");
        String wordIdCondition = " SELECT DISTINCT W.id FROM WORD W INNER JOIN WORD_CATEGORY WC ON WC.WORD_ID = W.id INNER JOIN CATEGORY C ON C.id = WC.CATEGORY_ID AND C." + language.getNameKey() + " IS NOT NULL WHERE " + customFilter + categoryFilter + wordFilter + stateFilter + " UNION ALL SELECT 0";
        // In this mode the category, custom and queue filters built above are not applied. Only
        // the region and tag conditions of each batch limit the result, and ids that fail them or
        // do not exist are left out without notice.
        if (selectionMode == SelectionMode.WORD_IDS_PASSED && selectedWordIds != null && !selectedWordIds.isEmpty()) {
            // Keeps the order of the passed ids by joining against a numbered inline table
            List<Word> ordered = new ArrayList<>(selectedWordIds.size());
            for (List<Long> partition : Lists.partition(selectedWordIds, 100)) {
                StringBuilder sql = new StringBuilder("SELECT ");
                SqlUtils.appendColumns(sql, "WORD", database.getWordDao().getAllColumns());
                // Each batch of up to 100 ids becomes a numbered inline table. Example: ids [42,
                // 7, 19] give SELECT 0 AS ORD,42 AS WRD_ID UNION ALL SELECT 1,7 UNION ALL SELECT
                // 2,19, and ORDER BY tmp.ORD returns 42, 7, 19. Batches are read in list order, so
                // the whole result keeps the caller's order.
                sql.append(" FROM (SELECT 0 AS ORD,").append(partition.get(0)).append(" AS WRD_ID");
                for (int i = 1; i < partition.size(); i++) {
                    sql.append(" UNION ALL SELECT ").append(i).append(",").append(partition.get(i));
                }
                sql.append(") tmp INNER JOIN WORD ON tmp.WRD_ID = WORD.ID");
                if (regionId != null) {
                    sql.append(" AND (REG IS NULL OR REG = ").append(regionId).append(")");
                }
                sql.append(" AND ").append(language.getTag()).append(" IS NOT NULL").append(" ORDER BY tmp.ORD");
                // The select list starts with the WORD columns from appendColumns, so readEntity
                // reads the entity from column offset 0.
                Cursor cursor = database.getDatabase().rawQuery(sql.toString(), null);
                while (cursor.moveToNext()) {
                    ordered.add(database.getWordDao().readEntity(cursor, 0));
                }
                cursor.close();
            }
            return ordered;
        }
        // Region and tag are checked on the word row here; the category side was already filtered
        // in the subquery.
        String condition = " WHERE id IN (" + wordIdCondition + ")" + (regionId != null ? " AND (REG IS NULL OR REG = " + regionId + ")" : "") + " AND " + language.getTag() + " IS NOT NULL";
        // RANDOM is ordered by SQLite, and ALPHABET is sorted in Java below. NONE keeps the order
        // SQLite returns.
        String orderBy = selectionMode == SelectionMode.RANDOM ? " ORDER BY RANDOM()" : "";
        List<Word> result = database.getWordDao().queryRaw(condition + orderBy);
        if (selectionMode == SelectionMode.ALPHABET) {
            Collections.sort(result, (a, b) -> compareByWordIgnoringCase(a, b));
        }
        return result;
    }

    /**
     * Gathers the figures for ReviewStats for the current language and region: how many learned
     * words are due in the selection scope and overall, and when the next review is. It also
     * records whether selected categories, unselected categories, new words, a learned backlog and
     * fully completed words exist. Times are Unix seconds.
     */
    private ReviewStats loadStatistics() throws Exception {
        Long now = System.currentTimeMillis() / 1000;
        Long regionId = preferences.getRegion().getCode();
        Language language = preferences.getLanguage();
        String tag = language.getTag();
        String nameKey = language.getNameKey();
        StudySettings settings = preferences.getStudySettings();
        boolean selectedOnly = preferences.getSelectionScope() == SelectionScope.SELECTED;
        int statusNew = QueueState.NEW.getCode();
        int statusNewInProgress = QueueState.NEW_IN_PROGRESS.getCode();
        int statusLearned = QueueState.LEARNED.getCode();
        int statusComplete = QueueState.COMPLETELY_LEARNED.getCode();
        // countWordsInQueue counts learned words due within now + 30 seconds for the modes in
        // settings, limited to selected categories when selectedOnly is true.
        int queued = countWordsInQueue(now, regionId, tag, nameKey, settings, selectedOnly);
        // When the scope is selected categories and nothing is due there, dueNow counts due words
        // across all categories instead. Example: 0 due in selected categories and 5 in all gives
        // queued 0 and dueNow 5.
        int dueNow = queued > 0 ? queued : (selectedOnly ? countWordsInQueue(now, regionId, tag, nameKey, settings, false) : queued);
        // nextReviewTime is now when something is due in the relevant count; otherwise it is the
        // earliest scheduled time from getNextReviewTime, which is null when no learned word has
        // one. In the selected scope only queued decides, so the 5 words of the example above
        // still lead to getNextReviewTime.
        Long nextReviewTime = selectedOnly ? (queued > 0 ? now : getNextReviewTime()) : (dueNow > 0 ? now : getNextReviewTime());
        // Each COUNT(*) query yields one row, so LIMIT 1 does not shorten the count, and only
        // whether it is above 0 is used. This line asks whether any selected category is named in
        // this language and region; the next line asks whether any unselected one is.
        boolean hasActiveSelectedRepeatInScope = executeCount("SELECT COUNT(*) FROM CATEGORY WHERE IS_SELECTED != 0 AND " + language.getNameKey() + " IS NOT NULL" + (regionId != null ? " AND (reg IS NULL OR reg = " + regionId + ")" : "") + " LIMIT 1") > 0;
        boolean hasLearningOrCompleteInScope = executeCount("SELECT COUNT(*) FROM CATEGORY WHERE IS_SELECTED = 0 AND " + language.getNameKey() + " IS NOT NULL" + (regionId != null ? " AND (reg IS NULL OR reg = " + regionId + ")" : "") + " LIMIT 1") > 0;
        // A word counts as new when either mode is NEW or NEW_IN_PROGRESS.
        boolean hasNewWordsInScope = executeCount("SELECT COUNT(*) FROM word WHERE" + "(q_rec IN (" + statusNew + ", " + statusNewInProgress + ") OR q_rep IN (" + statusNew + ", " + statusNewInProgress + "))" + (regionId != null ? " AND (reg IS NULL OR reg = " + regionId + ")" : "") + " AND " + tag + " IS NOT NULL LIMIT 1") > 0;
        // A backlog exists when something is due, or when a word has one mode LEARNED and the
        // other LEARNED or COMPLETELY_LEARNED. Because of ||, that query runs only when dueNow is
        // 0.
        boolean hasLearnedBacklog = dueNow > 0 || executeCount("SELECT COUNT(*) FROM word WHERE" + "((q_rec = " + statusLearned + " AND q_rep IN (" + statusLearned + ", " + statusComplete + ")) OR (q_rep = " + statusLearned + " AND q_rec IN (" + statusLearned + ", " + statusComplete + ")))" + (regionId != null ? " AND (reg IS NULL OR reg = " + regionId + ")" : "") + " AND " + language.getTag() + " IS NOT NULL LIMIT 1") > 0;
        // Completed means both modes are COMPLETELY_LEARNED.
        boolean hasActiveComplete = executeCount("SELECT COUNT(*) FROM word WHERE" + "(q_rec = " + statusComplete + " AND q_rep = " + statusComplete + ")" + (regionId != null ? " AND (reg IS NULL OR reg = " + regionId + ")" : "") + " AND " + language.getTag() + " IS NOT NULL LIMIT 1") > 0;
        return new ReviewStats(selectedOnly, queued, dueNow, nextReviewTime, hasActiveSelectedRepeatInScope, hasLearningOrCompleteInScope, hasNewWordsInScope, hasLearnedBacklog, hasActiveComplete);
    }

    /**
     * Writes the queue, time, interval, step, ef and fail columns of both modes from s in one
     * UPDATE with bound arguments. The Word in memory is not touched, so callers follow this with
     * s.applyTo(word).
     */
    private void updateWordProgress(IntervalCalculator.SchedulerState s, long wordId) {
        database.getDatabase().execSQL(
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
     * Finds stored words that match the given ones and returns each with the ids of its categories
     * in the region. A word with both an external source and an external id is matched only by
     * that pair. Any other word is matched by its text plus its text in language, each lowercased
     * first when the matching flag is false. With nothing to match, the result is an empty list
     * and no query runs.
     */
    private List<WordCategories> findCategoryIdsForWords(final List<Word> srcWordList, Long reg, Language language, boolean caseSensitive, boolean tagCaseSensitive) {
        final String colWord = caseSensitive ? "WORD" : "LOWER(WORD)";
        final String colTag = tagCaseSensitive ? language.getTag() : "LOWER(" + language.getTag() + ")";
        Locale appLocale = LocaleResolver.forLanguage(WordHelper.getLanguageIso3()).getLocale();
        Locale tagLocale = LocaleResolver.forLanguage(language.getLowerCode()).getLocale();

        // binds must follow placeholder order. The external-id conditions are written into the SQL
        // before the text conditions, so this loop fills in their binds first.
        List<String> extIdCond = new LinkedList<>();
        List<String> wordCond = new LinkedList<>();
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
            // On the case-insensitive path both sides are lowered: the column with SQL LOWER, and
            // the value here with the word or tag locale.
            String srcColWord = word.getWord();
            if (!caseSensitive) {
                srcColWord = srcColWord.toLowerCase(appLocale);
            }
            String srcColTag = language.getWordText(word);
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
        SqlUtils.appendColumns(sb, "W", database.getWordDao().getAllColumns());
        sb.append(", GROUP_CONCAT(WC.CATEGORY_ID, ',') AS CATEGORIES_IDS");
        sb.append(" FROM WORD W INNER JOIN WORD_CATEGORY WC ON WC.WORD_ID = W.ID");
        sb.append(" INNER JOIN CATEGORY C ON C.ID = WC.CATEGORY_ID");

        // The WHERE starts from 0 so that each group can be added with OR. Example with reg 3 and
        // both kinds present: (C.REG IS NULL OR C.REG = 3) AND (0 OR (ext conditions) OR ((text
        // conditions) AND (W.REG IS NULL OR W.REG = 3))). The word's own region is checked only
        // for text matches.
        sb.append(" WHERE");
        if (reg != null) {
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
                sb.append(" AND (W.REG IS NULL OR W.REG = " + reg + ")");
            }
            sb.append(")");
        }
        if (reg != null) {
            sb.append(")");
        }
        // GROUP BY W.ID gives one row per matched word, and GROUP_CONCAT lists only its links that
        // passed the category region filter.
        sb.append(" GROUP BY W.ID");
        String query = sb.toString();
        Cursor cursor = database.getDatabase().rawQuery(query, binds.toArray(new String[binds.size()]));
        List<WordCategories> wordCategoriesList = new ArrayList<>();
        while (cursor.moveToNext()) {
            Word word = database.getWordDao().readEntity(cursor, 0);
            String catIdsStr = cursor.getString(cursor.getColumnIndex("CATEGORIES_IDS"));
            // The ids stay strings; assignWordsToCategoryInternal compares them with its
            // categoryId as strings.
            wordCategoriesList.add(new WordCategories(word, Arrays.asList(catIdsStr.split(","))));
        }
        cursor.close();
        return wordCategoriesList;
    }

    /**
     * Counts distinct words matching condition, a queue-state test on alias W built by
     * buildQueueStateCondition. With joinByCategory, the region filter applies to both the
     * category row and the word row. requireTag adds that the language's category-name and
     * word-tag columns are set.
     */
    private Integer countWordsInternal(boolean joinByCategory, String condition, Long region, boolean requireTag, Language language) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT COUNT(DISTINCT W.ID) FROM WORD W");
        if (joinByCategory) {
            sb.append(" INNER JOIN WORD_CATEGORY WC ON WC.WORD_ID = W.ID" +
                    " INNER JOIN CATEGORY C ON C.ID = WC.CATEGORY_ID");
        }
        sb.append(" WHERE " + condition);

        if (joinByCategory && region != null) {
            sb.append(" AND (C.REG IS NULL OR C.REG = " + region + ")");
        }
        if (joinByCategory && region != null) {
            sb.append(" AND (W.REG IS NULL OR W.REG = " + region + ")");
        }
        if (requireTag) {
            sb.append(" AND C." + language.getNameKey() + " IS NOT NULL");
            sb.append(" AND W." + language.getTag() + " IS NOT NULL");
        }
        return executeCount(sb.toString());
    }

    /**
     * queryRaw appends this text to the DAO's select from WORD, which aliases the table as T, so
     * conditions refer to T. applyRegion and requireTag add the region and tag filters. Clearing
     * and deleting a category pass false for both so that every linked word is reached.
     */
    private List<Word> getWordsInCategory(final String categoryId, boolean applyRegion, boolean requireTag, SearchOptions searchOptions) {
        // The id is embedded as an SQL literal, so single quotes are doubled
        String query = " INNER JOIN WORD_CATEGORY WC ON WC.WORD_ID = T.id" +
                " WHERE WC.CATEGORY_ID = '" + String.valueOf(categoryId).replace("'", "''") + "'";
        if (applyRegion) {
            final Long region = preferences.getRegion().getCode();
            if (region != null) {
                query += " AND (T.REG IS NULL OR T.REG = " + region + ")";
            }
        }
        if (requireTag) {
            query += " AND T." + preferences.getLanguage().getTag() + " IS NOT NULL";
        }

        // DEFAULT and NEWEST_FIRST sort in SQL by the link row id, ascending or descending. Any
        // other value, including the null used by clear and delete, reads the rows unsorted and
        // then applies the Java sorts below.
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
            // Ranks keyed by queue value: in progress 0, learned 1, completely learned 2, new 3,
            // already known 4. compareByPriority looks them up by each word's WordLevels order,
            // and a lower rank sorts first.
            final HashMap<Integer, Integer> statusPriority = new HashMap<>();
            statusPriority.put(QueueState.NEW_IN_PROGRESS.getValue(), 0);
            statusPriority.put(QueueState.LEARNED.getValue(), 1);
            statusPriority.put(QueueState.COMPLETELY_LEARNED.getValue(), 2);
            statusPriority.put(QueueState.NEW.getValue(), 3);
            statusPriority.put(QueueState.ALREADY_KNOWN.getValue(), 4);
            // The time is taken once so every comparison in the sort uses the same instant. A
            // clock read per comparison could make the comparator inconsistent partway through the
            // sort.
            final long ts = System.currentTimeMillis() / 1000;
            Collections.sort(wordList, (w1, w2) -> compareByPriority(statusPriority, ts, w1, w2));
        }
        return wordList;
    }

    /**
     * Imports words into categoryId in one transaction. New words are inserted in batches of 100,
     * stored matches not yet in the category are added, and every collected id is linked. Progress
     * is reported as a fraction to progressListener. An exception rolls back the inserted words
     * and the links together.
     */
    private void assignWordsToCategoryInternal(List<Word> wordList, ProgressListener progressListener, List<WordCategories> wordCategoriesList, String categoryId) throws Exception {
        database.getDatabase().beginTransaction();
        try {
            // Insertion-ordered map used as a set of word ids, so a word reached twice gets one
            // link.
            Map<Long, Boolean> addParentWords = new LinkedHashMap<>();
            // The links are at most the new words plus the matched words. Example: 250 new words and
            // no matches gives 250 / 100 + 1 + 250 / 100 + 1 = 6.
            int progressMax = wordList.size() / 100 + 1 + (wordList.size() + wordCategoriesList.size()) / 100 + 1;
            int progressCurrent = 0;
            progressListener.onProgress(progressCurrent / (float) progressMax);
            List<List<Word>> wordListPartList = Lists.partition(wordList, 100);
            for (List<Word> wordListPart : wordListPartList) {
                // greenDAO's insertInTx assigns each inserted Word its new row id, which the loop
                // below reads.
                database.getWordDao().insertInTx(wordListPart);
                for (Word word : wordListPart) {
                    addParentWords.put(word.getId(), true);
                }
                progressListener.onProgress(progressCurrent / (float) progressMax);
                progressCurrent += 1;
            }

            // categoryIds holds strings from GROUP_CONCAT, so this test is a string comparison
            // with categoryId.
            for (WordCategories wordCategories : wordCategoriesList) {
                if (!wordCategories.categoryIds.contains(categoryId)) {
                    addParentWords.put(wordCategories.word.getId(), true);
                }
            }
            progressListener.onProgress(progressCurrent / (float) progressMax);
            progressCurrent += 1;
            // Links are written in batches of 100, each batch through one multi-row INSERT.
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
     * Loads the distinct categories linked to any of the given words. The optional filters apply
     * to the category row T: its region is null or equal, it has a name in the current language,
     * and IS_SELECTED is above 0.
     */
    private List<Category> getCategoriesOfWords(List<Word> wordList, boolean watchRegion, boolean requireTag, boolean requireSelected) {
        String query;
        if (wordList == null || wordList.isEmpty()) {
            return Collections.emptyList();
        }
        // The outer ID IN (...) turns the join result into Category entities through
        // CategoryDao.queryRaw.
        query = " WHERE id IN ( SELECT DISTINCT C.id FROM CATEGORY C INNER JOIN WORD_CATEGORY WC ON WC.CATEGORY_ID = C.id INNER JOIN WORD W ON W.id = WC.WORD_ID WHERE 1 AND W.id IN (" + idsToString(wordList) + "))";
        if (watchRegion) {
            final Long region = preferences.getRegion().getCode();
            if (region != null) {
                query += " AND (T.REG IS NULL OR T.REG = " + region + ")";
            }
        }
        if (requireTag) {
            query += " AND T." + preferences.getLanguage().getNameKey() + " IS NOT NULL";
        }
        if (requireSelected) {
            query += " AND T.IS_SELECTED > 0";
        }
        return database.getCategoryDao().queryRaw(query);
    }

    /**
     * Adds value to today's counter, after getOrCreateToday has created the row if it was missing,
     * and saves it.
     */
    private DailyCounter addToCounter(Long reg, int value) throws Exception {
        DailyCounter counter = getOrCreateToday(reg);
        counter.setCount(counter.getCount() + value);
        database.getDailyCounterDao().update(counter);
        return counter;
    }

    /**
     * Marks a word as known in both modes. IntervalCalculator.schedule(ts) gives the new state,
     * which is written to the word row. One log row per ExerciseType records the move from the
     * word's previous queue and step to the new queue. If the word no longer exists, nothing is
     * written, and the result carries the unchanged word and no ids.
     */
    private AnswerResult markWordKnown(Word word) throws Exception {
        AnswerResult result;
        lock.lock();
        database.getDatabase().beginTransaction();
        // Flag 0 means the rows are neither excluded (bit 1) nor mirrored copies (bit 2), so the
        // statistics queries count them.
        final int FLAGS = 0;
        List<Long> idLogNew = new ArrayList<>(ExerciseType.values().length);
        try {
            if (database.getWordDao().load(word.getId()) != null) {
                // The local date and the Unix-second time are taken once, so every row of this
                // call shares them.
                final String nowLocal = DateTime.now(TimeZone.getDefault()).format("YYYY-MM-DD");
                final long ts = System.currentTimeMillis() / 1000;
                IntervalCalculator.SchedulerState schedulerState = IntervalCalculator.schedule(ts);
                updateWordProgress(schedulerState, word.getId());

                for (ExerciseType exerciseType : ExerciseType.values()) {
                    LogEntry logEntry = new LogEntry(
                            null,
                            ts,
                            nowLocal,
                            word.getId(),
                            exerciseType.getValue(),
                            exerciseType == ExerciseType.RECOGNITION ? word.getQueueRecognition() : word.getQueueReproduction(),
                            exerciseType == ExerciseType.RECOGNITION ? word.getStepRecognition() : word.getStepReproduction(),
                            exerciseType == ExerciseType.RECOGNITION ? schedulerState.queueRec : schedulerState.queueRep,
                            FLAGS
                            );
                    database.getLogEntryDao().insert(logEntry);
                    // greenDAO's insert sets the row id on logEntry, and that id is collected for
                    // the result.
                    idLogNew.add(logEntry.getId());
                }
                // applyTo runs after the log rows are built, because those rows read the previous
                // queue and step from this same Word.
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
     * Returns a word's audio records for one variant in WA.ORD order; a null regionId selects only
     * records whose VAR is NULL, not every variant. With refresh, records without data are
     * downloaded one by one while the call blocks. With removeNotDownloaded, records still without
     * data are left out.
     */
    private List<SourceRecord> getWordAudio(long wordId, Long regionId, boolean refresh, boolean removeNotDownloaded) {
        List<SourceRecord> records = new ArrayList<>();
        StringBuilder query = new StringBuilder();
        query.append("SELECT ");
        SqlUtils.appendColumns(query, "A", database.getAudioDao().getAllColumns());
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
            if (refresh && rec.getData() == null) {
                downloadAudio(rec);
            }
            if (removeNotDownloaded && rec.getData() == null) {
                continue;
            }
            selected.add(rec);
        }
        return selected;
    }

    /**
     * Comma-joined ids for an IN (...) list. An empty collection gives "0", so the SQL stays
     * valid. Each word's id is dereferenced, so none may be null.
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

    /**
     * Run by mergeLearningWordModes when study settings become active. Each log row that moved
     * NEW_IN_PROGRESS to LEARNED, without bit 1, is copied into the opposite mode with bit 2 set.
     * Then every word with either queue in progress gets one mode's full progress in both modes. A
     * shared transaction applies both steps or neither.
     */
    private void mergeRecognitionAndReproduction() throws Exception {
        database.getDatabase().beginTransaction();
        try {
            final int RECOGNITION = ExerciseType.RECOGNITION.getValue();
            // In the UPDATE below, SQLite evaluates every right-hand side against the row's old
            // values, so each CASE test sees the queues before they are overwritten. A tie copies
            // the reproduction values onto recognition.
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
     * Collects ids in iteration order; an empty input returns an immutable empty list.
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

    /**
     * Run by mergeLearnedWordModes; it applies the same two steps as
     * mergeRecognitionAndReproduction to learned words. Log rows that kept a word LEARNED or moved
     * it to COMPLETELY_LEARNED are mirrored with bit 2. Words with both queues LEARNED or
     * COMPLETELY_LEARNED get one mode's progress in both, with reproduction winning ties.
     */
    private void migrateLearnedWords() throws Exception {
        database.getDatabase().beginTransaction();
        try {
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

    /**
     * Escaped, comma-joined category names for an IN (...) list; an empty collection yields ''.
     */
    private static String joinNames(Collection<Category> list) {
        List<String> names = new ArrayList<>(list.size());
        for (Category item : list) {
            names.add(item.getName());
        }
        return joinEscapedStrings(names);
    }

    /**
     * Counts distinct words, through their categories, whose queue matches status for mode.
     * RECOGNITION checks q_rec, REPRODUCTION checks q_rep, RECOGNITION_OR_REPRODUCTION checks
     * either, and any other mode requires both. Words and categories must have the language
     * columns set and match the region. requireSelected limits the count to selected categories.
     */
    private int countWordsByStatus(QueueState status, ExerciseMode mode, Long reg, String wordColTag, String catColTag, boolean requireSelected) {
        String modeCondition = mode == ExerciseMode.RECOGNITION ? "w.q_rec = " + status.getValue() :
                (mode == ExerciseMode.REPRODUCTION ? "w.q_rep = " + status.getValue() :
                        (mode == ExerciseMode.RECOGNITION_OR_REPRODUCTION ? "(w.q_rec = " + status.getValue() + " OR w.q_rep = " + status.getValue() + ")" :
                                "(w.q_rec = " + status.getValue() + " AND w.q_rep = " + status.getValue() + ")"
                        )
                );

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
     * Unlike markWordKnown, this runs outside a transaction and writes no log rows, so the result
     * carries an empty id list.
     */
    private AnswerResult rescheduleWord(long delay, Word word) throws Exception {
        AnswerResult result;
        lock.lock();
        try {
            final long ts = System.currentTimeMillis() / 1000;
            // reschedule receives the current queues, steps, ef and fail values, with delay passed
            // through unchanged; the previous timestamps and intervals are not passed.
            IntervalCalculator.SchedulerState schedulerState = IntervalCalculator.reschedule(ts, delay, word.getQueueRecognition(),
                    word.getQueueReproduction(), word.getStepRecognition(), word.getStepReproduction(),
                    word.getEfRecognition(), word.getEfReproduction(), word.getFailsRecognition(), word.getFailsReproduction());
            updateWordProgress(schedulerState, word.getId());
            // The in-memory word is updated only after the database write succeeds, so an
            // exception leaves it as it was.
            schedulerState.applyTo(word);

            result = new AnswerResult(word, Collections.emptyList());
        } finally {
            lock.unlock();
        }

        return result;
    }

    /**
     * Prepares an import. Imported words with no text in the current language are dropped; the
     * rest are looked up in batches of 100 through findCategoryIdsForWords. The result pairs
     * copies of the words not yet stored with the stored matches and their category ids. Two
     * imported words with the same key give one copy. Example: Haus/house twice plus a stored
     * Baum/tree gives one Haus copy, with Baum in the second list.
     */
    private Pair<List<ImportedWord>, List<WordCategories>> copyUniqueWords(List<ImportedWord> sourceWords, ProgressListener progressListener) throws Exception {
        Language language = preferences.getLanguage();
        final List<ImportedWord> addList = new ArrayList<>(sourceWords.size());
        final List<Word> findList = new ArrayList<>(sourceWords.size());
        for (ImportedWord importedWord : sourceWords) {
            if (!TextUtils.isEmpty(language.getWordText(importedWord.word))) {
                findList.add(importedWord.word);
                addList.add(importedWord);
            }
        }

        Long region = preferences.getRegion().getCode();
        LocaleResolver appLR = LocaleResolver.forLanguage(WordHelper.getLanguageIso3());
        LocaleResolver langLR = LocaleResolver.forLanguage(language.getLowerCode());
        // Case sensitivity is decided separately for the word text and for the language text.
        // buildWordKey gets the same flags as the lookup, so stored and imported keys agree.
        final boolean caseSensitiveWord = appLR.isCaseSensitive();
        final boolean caseSensitiveTag = langLR.isCaseSensitive();
        Locale appLocale = appLR.getLocale();
        Locale langLocale = langLR.getLocale();
        List<WordCategories> existed = new ArrayList<>();
        Map<String, Boolean> map = new HashMap<>();

        int cnt = 0;
        List<List<Word>> findPartList = Lists.partition(findList, 100);
        for (List<Word> findPart : findPartList) {
            List<WordCategories> wordCategories = findCategoryIdsForWords(findPart, region, language, caseSensitiveWord, caseSensitiveTag);
            existed.addAll(wordCategories);
            for (WordCategories wc : wordCategories) {
                map.put(buildWordKey(wc.word, caseSensitiveWord, caseSensitiveTag, language, appLocale, langLocale), true);
            }
            // After each batch, progress reports the number of batches finished before it, divided
            // by the batch count: 0 after the first, then 1/n and so on. 1.0 is sent once at the
            // end.
            progressListener.onProgress(cnt / (float)findPartList.size());
            ++cnt;
        }

        // An estimate of how many copies are needed. It can be negative when more stored keys are
        // found than imported words, so the capacity below is kept at least 1.
        final int copyCountMax = findList.size() - map.keySet().size();
        final List<ImportedWord> copies = new ArrayList<>(copyCountMax < 1 ? 1 : copyCountMax);
        Map<String, Boolean> ignoredDuplicates = new HashMap<>();

        for (ImportedWord importedWord : addList) {
            Word sourceWord = importedWord.word;

            final String key = buildWordKey(sourceWord, caseSensitiveWord, caseSensitiveTag, language, appLocale, langLocale);
            // A key already seen among stored words, or already copied in this loop, is skipped,
            // so only the first imported word with a given key is kept.
            if (!map.containsKey(key) && !ignoredDuplicates.containsKey(key)) {
                // The copy keeps the import's properties, details and extras; only the Word is
                // replaced, with makeCopy(true).
                copies.add(new ImportedWord(sourceWord.makeCopy(true), importedWord.properties, importedWord.details, importedWord.extras));
                ignoredDuplicates.put(key, true);
            }
        }
        progressListener.onProgress(1.0f);
        return new Pair<>(copies, existed);
    }

    /**
     * Counts answer log rows whose (queue, nqueue) transition is one of def.
     * RECOGNITION_AND_REPRODUCTION counts pairs: a recognition row joined with a reproduction row
     * of the same word and transition, dated by the later of the two. The other modes read single
     * rows: RECOGNITION_OR_REPRODUCTION takes both modes, RECOGNITION only recognition, and any
     * other value only reproduction. distinct counts words rather than rows. Rows with bit 1 are
     * left out in both query shapes, and failsOnly also leaves out rows with bit 2.
     */
    private int countLogEntries(final @NonNull List<Pair<QueueState, QueueState>> def,
                         final @NonNull ExerciseMode mode,
                         final @Nullable DateTime start,
                         final @Nullable DateTime finish,
                         final boolean distinct,
                         final boolean failsOnly) {
        final String dateFrom = start != null ? start.format("YYYY-MM-DD") : null;
        final String dateTo = finish != null ? finish.format("YYYY-MM-DD") : null;

        // Pair date example: a recognition row on day 3 and its reproduction row on day 5 give MAX
        // day 5, so the pair counts in [day 5, day 6) but not in [day 3, day 4). One recognition
        // row can join several reproduction rows, so without distinct each combination counts.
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

        return executeCount(words);
    }

    /**
     * Deletes the word with this external source and id. Its links to all categories are removed;
     * with none left, the word goes too, along with its log rows, audio links, unused audio and
     * unused picture. Returns false when no such word exists or when the deletion throws; in that
     * case endTransaction runs without setTransactionSuccessful and rolls back.
     */
    private Boolean deleteByExternalSource(String externalCode, String externalId) throws Exception {
        Word w = findWord(externalCode, externalId);
        if (w == null) return Boolean.FALSE;
        database.getDatabase().beginTransaction();
        try {
            removeWordsFromCategories(Collections.singletonList(w.getId()), null);
            database.getDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            return Boolean.FALSE;
        } finally {
            database.getDatabase().endTransaction();
        }
        return Boolean.TRUE;
    }

    /**
     * Runs a count query without bound arguments and returns its first column, or 0 when there is
     * no row.
     */
    private int executeCount(final @NonNull String query) {
        return countWithArgs(query, (String[]) null);
    }

    /**
     * deleteUnusedPicture reads the word's picture id, so it must run before the id is cleared.
     * The word row is then saved and the cached picture count refreshed.
     */
    private void removePicture(Word w) throws Exception {
        if (w.getPictureId() == null) {
            return;
        }
        deleteUnusedPicture(w);
        w.setPictureId(null);
        database.getWordDao().update(w);
        appPrefs.setPicturesCount(countPictures(true));
    }

    /**
     * Reads column 0 of the first row as an int, giving 0 with no row; the cursor is closed on the
     * normal path.
     */
    private int countWithArgs(final @NonNull String query, final String... args) {
        Cursor cursor = database.getDatabase().rawQuery(query, args);
        int c = 0;
        if (cursor.moveToNext()) {
            c = cursor.getInt(0);
        }
        cursor.close();
        return c;
    }

    /**
     * Removes the words from the given categories, or from all of them when categories is null or
     * empty, and deletes words left without a category, all in one transaction.
     */
    private void removeWordsInTransaction(Collection<Long> words, Collection<String> categories) throws Exception {
        database.getDatabase().beginTransaction();
        try {
            removeWordsFromCategories(words, categories);
            database.getDatabase().setTransactionSuccessful();
        } finally {
            database.getDatabase().endTransaction();
        }
    }

    /**
     * Writes all links in one multi-row INSERT OR IGNORE. Word ids go in as numbers and category
     * ids through sqlEscapeString. A row rejected by a table constraint is skipped without failing
     * the batch.
     */
    private void insertWordCategories(List<Pair<Long, String>> links) {
        List<String> values = new ArrayList<>(links.size());
        for (Pair<Long, String> link : links) {
            values.add("(" + link.first + "," + DatabaseUtils.sqlEscapeString(link.second) + ")");
        }
        database.getDatabase().execSQL(
                "INSERT OR IGNORE INTO WORD_CATEGORY (word_id, category_id) " +
                        "VALUES " + TextUtils.join(",", values)
        );
    }

    /**
     * Unlinks every word of the category, with no region or tag filter, and deletes the words left
     * in no category. The category row itself is kept.
     */
    private void clearCategoryInternal(String categoryName) throws Exception {
        database.getDatabase().beginTransaction();
        try {
            List<Word> words = getWordsInCategory(categoryName, false, false, null);
            removeWordsFromCategories(getWordIds(words), Collections.singletonList(categoryName));
            database.getDatabase().setTransactionSuccessful();
        } finally {
            database.getDatabase().endTransaction();
        }
    }

    /**
     * Comma-joins ids for an IN (...) list. An empty collection gives lastLog instead, which is 0
     * in every call here, so the statement stays valid SQL.
     */
    private static String joinIds(@NonNull Collection<Long> logIds, Long lastLog) {
        String log;
        if (logIds.isEmpty()) {
            log = lastLog.toString();

        } else {
            log = TextUtils.join(",", logIds);
        }
        return log;
    }

    /**
     * In one transaction, resets every word to NEW in both modes and deletes every log row.
     * Timestamps and intervals become null, steps 0, ef 2.5 and fails 0. Daily counters are not
     * touched.
     */
    private void resetProgress() throws Exception {
        database.getDatabase().beginTransaction();
        try {
            database.getDatabase().execSQL(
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
            database.getDatabase().execSQL("DELETE FROM LOG"
                    + ";");
            database.getDatabase().setTransactionSuccessful();
        } finally {
            database.getDatabase().endTransaction();
        }
    }

    /**
     * Quotes each string with sqlEscapeString, which doubles embedded single quotes, and joins
     * them with commas. An empty collection yields '', so IN (...) stays valid.
     */
    private static String joinEscapedStrings(@NonNull Collection<String> data) {
        if (data.isEmpty()) {
            return "''";
        }
        List<String> saveTo = new ArrayList<>(data.size());
        for (String s : data) {
            saveTo.add(DatabaseUtils.sqlEscapeString(s));
        }
        return TextUtils.join(",", saveTo);
    }

    /**
     * Blocks on resetStudyProgressAsync, so the work runs on the calling thread. restartLearning
     * chooses a restart at step 1 rather than a return to NEW, and the loaded word is returned
     * already reset.
     */
    private Word resetWordProgress(Long wordId, boolean restartLearning) throws Exception {
        return resetStudyProgressAsync(Collections.singletonList(database.getWordDao().load(wordId)), restartLearning).blockingGet().get(0);
    }

    /**
     * With hasData, counts rows joining pictures that have content to words with either queue in
     * NEW_IN_PROGRESS, LEARNED or COMPLETELY_LEARNED, one row per such word. Without it, counts
     * the pictures that have content.
     */
    private int countPictures(boolean hasData) {
        if (hasData) {
            String perfectQueues = TextUtils.join(",", Arrays.asList(QueueState.NEW_IN_PROGRESS.getCode(), QueueState.LEARNED.getCode(), QueueState.COMPLETELY_LEARNED.getCode()));
            return executeCount("SELECT COUNT(*) FROM PICTURE P"
                    + " INNER JOIN WORD W"
                    + " ON W.PICTURE_ID = P.ID"
                    + " WHERE P.CONTENT IS NOT NULL"
                    + " AND (w.q_rec IN (" + perfectQueues + ")"
                    + " OR w.q_rep IN (" + perfectQueues + "))");
        } else {
            return executeCount("SELECT COUNT(ID) FROM PICTURE WHERE CONTENT IS NOT NULL");
        }
    }

    /**
     * The category name is the key. An existing category with the same name is reported through a
     * CategoryExistsException that carries it, and nothing is inserted.
     */
    private Category addCategory(Category category) throws Exception {
        Category existingCategory = database.getCategoryDao().load(category.getName());
        if (existingCategory != null) {
            throw new CategoryExistsException(existingCategory);
        }
        database.getCategoryDao().insert(category);
        return category;
    }

    /**
     * Resets the given words in one transaction. includeContent true restarts learning now: both
     * queues NEW_IN_PROGRESS, timestamps now, intervals 30 and steps 1. false returns them to NEW
     * with null timestamps and intervals and step 0. Both paths set ef to 2.5 and fails to 0 and
     * give every earlier log row of these words flags bit 1. The Word objects are updated to match
     * and then returned.
     */
    private List resetStudyProgress(final List words, boolean includeContent) throws Exception {
        database.getDatabase().beginTransaction();
        try {
            long timestamp = System.currentTimeMillis() / 1000L;
            String wordIds = idsToString(words);
            if (includeContent) {
                database.getDatabase().execSQL(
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
                database.getDatabase().execSQL(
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
            database.getDatabase().execSQL(
                    "UPDATE LOG SET FLAGS = (FLAGS | 1)"
                            + " WHERE WORD_ID IN (" + wordIds + ")"
            );
            database.getDatabase().setTransactionSuccessful();
            // The objects change only after both statements have run without error, so an
            // exception leaves them as they were.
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
            database.getDatabase().endTransaction();
        }
        return words;
    }

    /**
     * Creates a custom category named dictWord in the current language and refuses a duplicate
     * name among custom categories in that language. Its id is FileUtils.hash of the name plus the
     * current second. The category starts enabled, with ratio 0 and the given icon path.
     */
    private Category createCustomCategory(final String dictWord, final String iconPath) throws Exception {
        final Language l = preferences.getLanguage();
        final List<Category> existingCategories = database.getCategoryDao().queryRaw(" WHERE IS_CUSTOM = 1 AND " + l.getNameKey() + " = ? LIMIT 1",
                dictWord);
        if (!existingCategories.isEmpty()) {
            throw new CategoryExistsException(existingCategories.get(0));
        }
        Category selectedCategory = new Category();
        l.setDictWord(selectedCategory, dictWord);
        selectedCategory.setEnabled(true);
        selectedCategory.setRatio(0.0F);
        selectedCategory.setPath(iconPath);
        String hash = FileUtils.hash(dictWord + (System.currentTimeMillis() / 1000L));
        selectedCategory.setName(hash);
        database.getCategoryDao().insert(selectedCategory);
        return selectedCategory;
    }

    private void updatePicture(Word word, String path, String sha1, Bitmap bmp, boolean hasData) throws Exception {
        savePicture(word, path, sha1, bmp, hasData);
    }

    /**
     * Adds a word to dictCategory. With isNew, the word first enters learning in both modes: step
     * 1, last review now, interval 30. Inside a transaction, a stored word with the same external
     * source and id is reused; otherwise the passed word's examples go through setExamples and the
     * word is inserted. Either way it is linked to the category, and the stored or inserted word
     * is returned.
     */
    private Word addWordToCategory(final boolean isNew, final Word word, final String dictCategory) throws Exception {
        final Language l = preferences.getLanguage();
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
        database.getDatabase().beginTransaction();
        try {
            if (!TextUtils.isEmpty(word.getExtSource()) && !TextUtils.isEmpty(word.getExtSourceId())) {
                w = findWord(word.getExtSource(), word.getExtSourceId());
            } else {
                w = null;
            }
            // When a stored word is reused, the progress set on the passed word above is not
            // saved, and the returned word keeps its stored progress.
            if (w == null) {
                if (l != null) l.setExamples(word,l.getExamples(word),true);
                database.getWordDao().insert(word);
                w = word;
            }
            insertWordCategories(Collections.singletonList(new Pair(w.getId(), dictCategory)));
            database.getDatabase().setTransactionSuccessful();
        } finally {
            database.getDatabase().endTransaction();
        }
        return w;
    }

    /**
     * Searches words whose searchable fields contain keyword and emits one SearchResult per
     * word–category pair, exact matches first, then ordered by word and category name. The keyword
     * is lowercased with both the WordHelper language locale and the current language's locale.
     * Errors go to the emitter after the cursor is closed.
     */
    private void searchInternal(final String keyword, SingleEmitter<List<SearchResult>> e) throws Exception {
        Cursor cursor = null;
        try {
            Long reg = preferences.getRegion().getCode();
            final Language l = preferences.getLanguage();
            Locale wordLocale = LocaleResolver.resolve(WordHelper.getLanguageIso3()).getLocale();
            Locale nativeLocale = LocaleResolver.resolve(l.getLowerCode()).getLocale();
            String catName = l.getNameKey();
            String tag = l.getTag();

            List<String> exact = new LinkedList<>();
            List<String> similar = new LinkedList<>();
            // params must follow placeholder order. The exact conditions sit in the SELECT's CASE,
            // before the LIKE conditions in the WHERE, so all exact pairs are added first.
            // Example: two searchable fields give 4 exact parameters, then 4 LIKE parameters.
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
            SqlUtils.appendColumns(query, "W", database.getWordDao().getAllColumns());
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
            cursor = database.getDatabase().rawQuery(query.toString(),
                    params.toArray(new String[params.size()]));
            List<SearchResult> data = new ArrayList<>();
            while (cursor.moveToNext()) {
                // A disposed emitter stops the loop and closes the cursor without emitting
                // anything.
                if (e.isDisposed()) {
                    cursor.close();
                    return;
                }
                Word w = database.getWordDao().readEntity(cursor, 0);
                SearchResult s = new SearchResult(w.getId(),
                        w.getWord(),
                        w.getTranscription(reg),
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
     * Returns the local-time year of the earliest log row without flags bit 1. MIN over no rows is
     * NULL, so COALESCE falls back to the current year, which is also used if the cursor has no
     * row.
     */
    private int getFirstLogYear() {
        int currentYear = DateTime.now(TimeZone.getDefault()).getYear();
        Cursor cursor = database.getDatabase().rawQuery("SELECT COALESCE(strftime('%Y', MIN(TIMESTAMP)"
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
     * Starts learning a word in mode. IntervalCalculator.start computes a state from the study
     * settings and the word's current fields, and the state is written to the row. If either queue
     * changed, the word's log rows without bit 1 are deleted, while rows already flagged stay. The
     * lock and the transaction cover the whole update.
     */
    private AnswerResult startLearningWord(ExerciseType mode, final Word word) throws Exception {
        lock.lock();
        database.getDatabase().beginTransaction();
        try {
            long now = System.currentTimeMillis() / 1000;
            IntervalCalculator.SchedulerState newState = IntervalCalculator.start(
                    now,
                    mode,
                    preferences.getStudySettings(),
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
            // This check compares against the word's previous values, so it must come before
            // applyTo below.
            if (word.getQueueRecognition() != newState.queueRec
                    || word.getQueueReproduction() != newState.queueRep) {
                database.getDatabase().execSQL("DELETE FROM LOG WHERE WORD_ID = ? AND (FLAGS & ?) = 0",
                        new Object[]{word.getId(), 1L});
            }
            newState.applyTo(word);
            database.getDatabase().setTransactionSuccessful();
            return new AnswerResult(word, Collections.<Long>emptyList());
        } finally {
            database.getDatabase().endTransaction();
            lock.unlock();
        }
    }

    /**
     * Loads the category by name, stores selected through setSecure and writes the change back
     * through the DAO.
     */
    private Category setCategorySelected(String name, boolean selected) throws Exception {
        Category category = database.getCategoryDao().load(name);
        category.setSecure(selected);
        database.getCategoryDao().update(category);
        return category;
    }

    /**
     * Returns the first word with this external source and id, or null when there is none.
     */
    private Word findWord(String extSource, String extSourceId) {
        List<Word> words = database.getWordDao().queryRaw(" WHERE EXT_SOURCE = ? AND EXT_SOURCE_ID = ? LIMIT 1", extSource, extSourceId);
        return words.isEmpty() ? null : words.get(0);
    }

    /**
     * Records an answer. IntervalCalculator.answer and then finishAnswer produce the new state,
     * which is written to the word row. A log row with flags 0 records the mode's old queue and
     * step and its new queue; with isBothModes a second row is added. The word must still exist;
     * otherwise nothing is written and the result carries no ids.
     */
    private AnswerResult saveAnswer(Word word, ExerciseType mode) throws Exception {
        StudySettings settings = preferences.getStudySettings();
        lock.lock();
        database.getDatabase().beginTransaction();
        // Sets capacity only; one or two ids are added.
        List<Long> logIds = new ArrayList<>(settings.isBothModes() ? 2 : 1);
        try {
            if (database.getWordDao().load(word.getId()) != null) {
                String today = DateTime.today(TimeZone.getDefault()).format("YYYY-MM-DD");
                long now = System.currentTimeMillis() / 1000L;
                IntervalCalculator.SchedulerState answerState = IntervalCalculator.answer(
                        now,
                        mode,
                        settings,
                        IntervalCalculator.readOptions(preferences),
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
                // finishAnswer receives the step the word had before this answer, read from the
                // Word before applyTo.
                IntervalCalculator.SchedulerState newState = IntervalCalculator.finishAnswer(now, mode,
                        mode == ExerciseType.RECOGNITION ? word.getStepRecognition() : word.getStepReproduction(),
                        preferences.getIntervalSettings(), answerState);
                updateWordProgress(newState, word.getId());
                LogEntry entry = new LogEntry(null, now, today, word.getId(), mode.getCode(),
                        mode == ExerciseType.RECOGNITION ? word.getQueueRecognition() : word.getQueueReproduction(),
                        mode == ExerciseType.RECOGNITION ? word.getStepRecognition() : word.getStepReproduction(),
                        mode == ExerciseType.RECOGNITION ? newState.queueRec : newState.queueRep,
                        0L);
                database.getLogEntryDao().insert(entry);
                logIds.add(entry.getId());
                // The mirrored entry copies the answered mode's queue and step under the other
                // mode's code. Only flag 2 tells it apart, and countLogEntries uses that flag when
                // failsOnly is set.
                if (settings.isBothModes()) {
                    // Second entry for the other mode, flagged with 2
                    LogEntry otherEntry = new LogEntry(null, now, today, word.getId(),
                            mode == ExerciseType.RECOGNITION ? ExerciseType.REPRODUCTION.getCode() : ExerciseType.RECOGNITION.getCode(),
                            mode == ExerciseType.RECOGNITION ? word.getQueueRecognition() : word.getQueueReproduction(),
                            mode == ExerciseType.RECOGNITION ? word.getStepRecognition() : word.getStepReproduction(),
                            mode == ExerciseType.RECOGNITION ? newState.queueRec : newState.queueRep,
                            2L);
                    database.getLogEntryDao().insert(otherEntry);
                    logIds.add(otherEntry.getId());
                }
                newState.applyTo(word);
            }
            database.getDatabase().setTransactionSuccessful();
            return new AnswerResult(word, logIds);
        } finally {
            database.getDatabase().endTransaction();
            lock.unlock();
        }
    }

    /**
     * Stores wordId and categoryId on today's counter row and saves it, creating the row first
     * when needed.
     */
    private DailyCounter recordLastWord(Long wordId, Long categoryId) throws Exception {
        DailyCounter existingEntry = getOrCreateToday(wordId);
        existingEntry.setWordId(wordId);
        existingEntry.setCategoryId(categoryId);
        database.getDailyCounterDao().update(existingEntry);
        return existingEntry;
    }

    /**
     * Applies an answer without logging it. repeatStart computes a state from the interval
     * settings and the word's fields; a null result leaves both the row and the Word unchanged.
     * Otherwise finishAnswer, given the step from before the answer, yields the state that is
     * written and applied. No transaction is opened.
     */
    private AnswerResult scoreAnswer(ExerciseType mode, final Word word) throws Exception {
        lock.lock();
        try {
            long now = System.currentTimeMillis() / 1000;
            IntervalCalculator.SchedulerState s;
            IntervalCalculator.SchedulerState newState = IntervalCalculator.repeatStart(
                    now,
                    mode,
                    preferences.getIntervalSettings(),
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
                return new AnswerResult(word, Collections.emptyList());
            }
            s = IntervalCalculator.finishAnswer(now, mode,
                    mode == ExerciseType.RECOGNITION ? word.getStepRecognition() : word.getStepReproduction(),
                    preferences.getIntervalSettings(), newState);
            updateWordProgress(s, word.getId());
            s.applyTo(word);
            return new AnswerResult(word, Collections.emptyList());
        } finally {
            lock.unlock();
        }
    }

    /**
     * One UPDATE sets IS_SELECTED to 1 for the listed ids and to 0 for every other category. The
     * leading '' keeps the IN list valid, so an empty list deselects all categories; ids are
     * quoted as given. detachAll clears greenDAO's cached Category objects, so later loads read
     * the new flags.
     */
    private void updateSelectedCategories(List selected) throws Exception {
        String selectedIds_str = "'','" + TextUtils.join("','", selected) + "'";
        String query = "UPDATE CATEGORY SET IS_SELECTED = CASE WHEN ID IN (" + selectedIds_str + ") THEN 1 ELSE 0 END";
        database.getDatabase().execSQL(query);
        database.getCategoryDao().detachAll();
    }

    /**
     * Returns today's DailyCounter, inserting one keyed by the yyyy-MM-dd date when none exists.
     * The LOCK block makes the lookup and insert a single step for all callers. The day follows
     * the time zone of Calendar.getInstance().
     */
    private DailyCounter getOrCreateToday(Long reg) {
        synchronized (LOCK) {
            String date = dateFormat.format(Calendar.getInstance().getTime());
            DailyCounter counter = database.getDailyCounterDao().getByDate(date);
            if (counter == null) {
                counter = new DailyCounter(date, reg, reg);
                database.getDailyCounterDao().insert(counter);
            }
            return counter;
        }
    }

    /**
     * Adapts compareWords to the argument order that sortByCollation uses.
     */
    private static int compareCategories(Language localizer, Locale locale, Category category1, Category category2) {
        return compareWords(category1, category2, localizer, locale);
    }

    /**
     * True when at least one word with text in the current language has a non-empty value in any
     * of the transcription columns that Word.transcriptionFields lists for the region.
     */
    private Boolean hasAnyTranscription()
            throws Exception
    {
        List<String> transcriptionsFields = Word.transcriptionFields(preferences.getRegion().getCode());
        List<String> where = new ArrayList<>(transcriptionsFields.size());
        for (String transcriptionField : transcriptionsFields) {
            where.add("(" + transcriptionField + " IS NOT NULL AND " + transcriptionField + " != '')");
        }
        int count =
                executeCount(
                        "SELECT COUNT(*) FROM " +
                                "WORD WHERE " + preferences.getLanguage().getTag() + " IS NOT NULL AND " +
                                "(" + TextUtils.join(" OR ", where) + ")");
        return count > 0;
    }

    /**
     * The lock covers both the scheduling calculation and the transaction; the outer finally block
     * releases it on every path.
     */
    private AnswerResult logReview(ExerciseType exercise, Word expected) throws Exception {
        lock.lock();
        try {
            long now = System.currentTimeMillis() / 1000;
            TimeZone tz = TimeZone.getDefault();
            String tzDate = DateTime.now(tz).format("YYYY-MM-DD");

            StudySettings mode = this.preferences.getStudySettings();
            // The state is computed before the transaction opens, from the Word the caller holds.
            // A null answer means nothing changes, and the result carries no ids.
            IntervalCalculator.SchedulerState oldScheduler = IntervalCalculator.answer(
                    now,
                    exercise,
                    mode,
                    IntervalCalculator.readOptions(this.preferences),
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
            if (oldScheduler == null) {
                return new AnswerResult(expected, Collections.emptyList());
            }

            int step = exercise == ExerciseType.RECOGNITION ? expected.getStepRecognition() : expected.getStepReproduction();
            IntervalCalculator.SchedulerState newScheduler = IntervalCalculator.finishAnswer(now, exercise, step, this.preferences
                    .getIntervalSettings(), oldScheduler);

            // Only this block is transactional: the state write and the one or two log rows commit
            // together.
            database.getDatabase().beginTransaction();
            // Holds the ids of the log rows inserted below; they are returned in the result.
            List<Long> logEntriesToDelete = new ArrayList<>(mode.isBothModes() ? 2 : 1);
            try {
                Word actual = database.getWordDao().load(expected.getId());
                // The row is reloaded only to confirm the word still exists. The update uses the
                // state computed from the caller's Word.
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
                            exercise == ExerciseType.RECOGNITION ? newScheduler.queueRec : newScheduler.queueRep,
                            0L);
                    database.getLogEntryDao().insert(entry);
                    logEntriesToDelete.add(entry.getId());

                    if (mode.isBothModes()) {
                        // The second row carries the answered mode's queue and step under the
                        // other mode's code, with flags 2.
                        entry = new LogEntry(
                                null,
                                now,
                                tzDate,
                                expected.getId(),
                                exercise == ExerciseType.RECOGNITION ? ExerciseType.REPRODUCTION.getCode() : ExerciseType.RECOGNITION.getCode(),
                                exercise == ExerciseType.RECOGNITION ? expected.getQueueRecognition() : expected.getQueueReproduction(),
                                exercise == ExerciseType.RECOGNITION ? expected.getStepRecognition() : expected.getStepReproduction(),
                                exercise == ExerciseType.RECOGNITION ? newScheduler.queueRec : newScheduler.queueRep,
                                2L);
                        database.getLogEntryDao().insert(entry);
                        logEntriesToDelete.add(entry.getId());
                    }

                    newScheduler.applyTo(expected);
                }

                database.getDatabase().setTransactionSuccessful();
                return new AnswerResult(expected, logEntriesToDelete);
            } finally {
                database.getDatabase().endTransaction();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Puts the word back to IntervalCalculator.initial(now) and writes it without touching the
     * log, under the lock and without a transaction.
     */
    private AnswerResult resetWordInternal(Word word) throws Exception {
        lock.lock();
        try {
            long now = System.currentTimeMillis() / 1000;
            IntervalCalculator.SchedulerState initial = IntervalCalculator.initial(now);
            updateWordProgress(initial, word.getId());
            initial.applyTo(word);
        } finally {
            lock.unlock();
        }
        return new AnswerResult(word, Collections.emptyList());
    }

    /**
     * Counts words with either mode in NEW_IN_PROGRESS in the region and language. When
     * BuildFlags.isFree is false, only selected categories count.
     */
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
     * Links existing words to categoryId in batches of 100 in one transaction. Ids with no WORD
     * row drop out at the lookup, so only stored words get links.
     */
    private void linkWordsInTransaction(List wordIds, String categoryId) throws Exception {
        database.getDatabase().beginTransaction();
        try {
            for (Iterator iterator = Lists.partition(wordIds, 100).iterator(); iterator.hasNext();) {
                List batch = (List) iterator.next();
                List<Word> words = database.getWordDao().queryRaw(" WHERE ID IN (" + joinIds(batch, 0L) + ")");
                List<Pair<Long, String>> ids = new ArrayList<>(words.size());
                for (Word word : words) {
                    ids.add(new Pair<>(word.getId(), categoryId));
                }
                insertWordCategories(ids);
            }
            database.getDatabase().setTransactionSuccessful();
        } finally {
            database.getDatabase().endTransaction();
        }
    }

    /**
     * Applies a review result computed elsewhere. It writes newScheduler to the word row, deletes
     * the listed log rows, reloads the word and builds the next card with optionWordIds as its
     * choices. All of this runs under the lock in one transaction; the card is built after
     * setTransactionSuccessful but before endTransaction, and only reads.
     */
    private Result<WordCard> applyReviewResult(
            IntervalCalculator.SchedulerState newScheduler, long wordId, Collection logEntriesToDelete, ExerciseType exercise, Collection optionWordIds)
            throws Exception
    {
        lock.lock();
        database.getDatabase().beginTransaction();
        try {
            updateWordProgress(newScheduler, wordId);

            if (!logEntriesToDelete.isEmpty()) {
                String wheres = joinIds(logEntriesToDelete, 0L);
                database.getDatabase().execSQL("DELETE FROM LOG WHERE ID IN (" + wheres + ");");
            }
            // Reloaded so that the card shows the values just written.
            Word word = database.getWordDao().load(wordId);

            database.getDatabase().setTransactionSuccessful();

            return buildSessionData(word, exercise, optionWordIds);
        } finally {
            database.getDatabase().endTransaction();
            lock.unlock();
        }
    }

    /**
     * Picks one random word in NEW_IN_PROGRESS from selected categories in the region with the
     * language columns set, excluding fromId. settings RECOGNITION allows only recognition,
     * REPRODUCTION only reproduction, and any other value both. withTime also requires the mode's
     * t + i to be at or before now. Returns null when no word qualifies.
     */
    private Pair<Word, ExerciseType> findLearningWord(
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

        if (settings != rep) {
            rec = true;
            recSelect = "(w.q_rec = " + QueueState.NEW_IN_PROGRESS.getCode() + (!withTime ? "" : " AND w.t_rec IS NOT NULL AND w.i_rec IS NOT NULL AND w.t_rec + w.i_rec <= " + now) + ")";
        }

        if (settings != StudySettings.RECOGNITION) {
            recall = true;
            repSelect = "(w.q_rep = " + QueueState.NEW_IN_PROGRESS.getCode() + (!withTime ? "" : " AND w.t_rep IS NOT NULL AND w.i_rep IS NOT NULL AND w.t_rep + w.i_rep <= " + now) + ")";
        }

        StringBuilder query = new StringBuilder();
        query.append("SELECT DISTINCT ");
        SqlUtils.appendColumns(query, "w", database.getWordDao().getAllColumns());
        // The two tests are returned as columns, so the chosen row also tells which modes it
        // qualified for. SQLite lets the WHERE clause refer to these aliases.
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
            word = database.getWordDao().readEntity(cursor, 0);

            boolean recAllowed = cursor.getInt(cursor.getColumnIndex("_mode_rec_allowed")) != 0;
            boolean repAllowed = cursor.getInt(cursor.getColumnIndex("_mode_rep_allowed")) != 0;

            if (recAllowed && repAllowed) {
                // nextInt() % 2 is 0 for every even value, negative ones included, so each mode is
                // chosen about half the time.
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
     * In one transaction, unlinks every word of the category, deletes the words left in no
     * category together with their log, audio and picture data, and then deletes the category row.
     */
    private void deleteCategory(String category) throws Exception {
        database.getDatabase().beginTransaction();
        try {

            List categories = Collections.singletonList(category);

            List<Word> words = getWordsInCategory(category, false, false, null);
            Collection<Long> ids = getWordIds(words);
            removeWordsFromCategories(ids, categories);

            database.getCategoryDao().deleteByKey(category);

            database.getDatabase().setTransactionSuccessful();
        } finally {
            database.getDatabase().endTransaction();
        }
    }

    private void replaceWordAudioInTransaction(Long wordId, Long regionId, List records)
            throws Exception
    {
        replaceWordAudio(wordId, regionId, records);
    }

    /**
     * Picks a random untouched word, with both queues NEW, in two steps: first a random selected
     * category that has such words, then a random word from it. Each category is equally likely,
     * so words in small categories come up more often. Example: 100 words in A and 2 in B give
     * each B word a 1/4 chance and each A word 1/200. withTime admits a word whose t_rec is null
     * or whose t_rec + i_rec has passed.
     */
    private Pair<Word, ExerciseType> findNewWord(
            long now,
            Long reg,
            String wField,
            String cField,
            StudySettings mode,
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
        query.append(" AND w.q_rec = ").append(QueueState.NEW.getCode());
        query.append(" AND w.q_rep = ").append(QueueState.NEW.getCode());
        query.append(withTime ?
                " AND (w.t_rec IS NULL OR (w.i_rec IS NOT NULL AND w.t_rec + w.i_rec <= " + now + "))" : "");

        Cursor idCursor = database.getDatabase().rawQuery(query.toString(), null);
        List hashes = new ArrayList();
        while (idCursor.moveToNext()) {
            hashes.add(idCursor.getString(0));
        }
        idCursor.close();
        if (hashes.isEmpty()) {
            return null;
        }

        // hashes holds category ids, and random.nextInt(size) picks one of them uniformly.
        final String hash = (String) hashes.get(random.nextInt(hashes.size()));

        query.setLength(0);
        query.append("SELECT DISTINCT ");
        SqlUtils.appendColumns(query, "w", database.getWordDao().getAllColumns());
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
            word = database.getWordDao().readEntity(cursor, 0);
            // The study settings fix the mode for RECOGNITION or REPRODUCTION; any other value
            // flips a coin.
            if (mode == StudySettings.RECOGNITION) {
                exercise = ExerciseType.RECOGNITION;
            } else if (mode == StudySettings.REPRODUCTION) {
                exercise = ExerciseType.REPRODUCTION;
            } else {
                exercise = random.nextInt() % 2 == 0 ? ExerciseType.RECOGNITION : ExerciseType.REPRODUCTION;
            }
        }
        cursor.close();

        return word == null ? null : Pair.create(word, exercise);
    }

    /**
     * Renames a category in the current language and sets its icon path. The title is refused when
     * another custom category already uses it in that language.
     */
    private void renameCategoryInternal(String category, String title, String path) throws Exception {
        Language language = preferences.getLanguage();

        List<Category> samePathCategories = database.getCategoryDao().queryRaw(
                " WHERE IS_CUSTOM = 1 AND ID != \"" + category + "\" AND " + language.getNameKey() + " = ? LIMIT 1", title);
        if (!samePathCategories.isEmpty()) {
            throw new CategoryExistsException(samePathCategories.get(0));
        }

        Category cat = database.getCategoryDao().load(category);
        language.setDictWord(cat, title);
        cat.setPath(path);
        database.getCategoryDao().update(cat);
    }

    /**
     * Stores a copy of word as a new row. The DAO prepares the source, a new Word is built from
     * it, and its examples go through setExamples. The inserted copy is returned with its new id.
     */
    private Word copyWord(Word word) throws Exception {
        Language lang = preferences.getLanguage();

        database.getWordDao().prepare(word);

        Word newWord = new Word(word);

        lang.setExamples(newWord, lang.getExamples(newWord), true);

        database.getWordDao().insert(newWord);
        return newWord;
    }

    /**
     * Returns the earliest due time among learned words in scope, in Unix seconds, shifted back
     * 30. A mode qualifies when its queue is LEARNED, the other queue is LEARNED or
     * COMPLETELY_LEARNED, and its time and interval are set; a word qualifying in both modes uses
     * the sooner time. Scope follows the selection setting, the language and the region. Returns
     * null when no word qualifies. Example: due times 5000 and 7000 give 4970.
     */
    private Long getNextReviewTime() {
        Long region = preferences.getRegion().getCode();
        Language language = preferences.getLanguage();
        String wordTag = language.getTag();
        String nameKey = language.getNameKey();
        boolean selected = preferences.getSelectionScope() == SelectionScope.SELECTED;
        StudySettings mode = preferences.getStudySettings();

        int learned = QueueState.LEARNED.getCode();
        int completelyLearned = QueueState.COMPLETELY_LEARNED.getCode();

        boolean rec = false;
        String recSelect = "0";

        StudySettings rep = StudySettings.REPRODUCTION;
        boolean recall = false;
        String repSelect = "0";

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
        // A mode that is not studied keeps the condition "0", so its WHEN branches are false and
        // only the studied mode's time is used.
        query.append("   WHEN ").append(recSelect).append(" AND ").append(repSelect).append(" THEN MIN(t_rec + i_rec, t_rep + i_rep)");
        query.append("   WHEN ").append(recSelect).append(" THEN t_rec + i_rec");
        query.append("   WHEN ").append(repSelect).append(" THEN t_rep + i_rep");
        query.append("   ELSE NULL END AS _ts_earliest");
        query.append(" FROM word w");
        query.append(" INNER JOIN word_category wc ON wc.word_id = w.id");
        query.append(" INNER JOIN category c ON c.id = wc.category_id");
        query.append(" WHERE 1");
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

    /**
     * Finds words equal to word or, when emptyPath is given, matching by REGEXP: the pattern's
     * text, then the quoted word, anchored at the end, case-insensitive unless caseSensitive.
     * Example: word cat with pattern P gives P(?i:\Qcat\E)$. Each match comes back with its
     * categories named in this language and region. Words without any category link are not found.
     */
    private List searchWordsInternal(boolean caseSensitive, Pattern emptyPath, String word, Language language, Long region)
            throws Exception
    {
        String field = caseSensitive ? "WORD" : "LOWER(WORD)";
        List<String> where = new LinkedList();
        List params = new ArrayList(emptyPath == null ? 1 : 2);
        where.add(field + " = ?");
        params.add(word);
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
        SqlUtils.appendColumns(query, "W", database.getWordDao().getAllColumns());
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
        // No rows means the category query is skipped too.
        if (cursor.getCount() == 0) {
            cursor.close();
            return Collections.emptyList();
        }

        List<WordWithCategories> result = new ArrayList<>(cursor.getCount());
        // Categories are loaded once into a map keyed by name, and each word's GROUP_CONCAT ids
        // are looked up in it. Ids of categories outside the language or region are dropped.
        Map<String, Category> catMap = new HashMap<>();
        query.setLength(0);
        query
                .append(" WHERE ").append(language.getNameKey()).append(" IS NOT NULL")
                .append(region != null ? " AND (REG IS NULL OR REG = " + region + ")" : "");

        for (Category c : database.getCategoryDao().queryRaw(query.toString())) {
            catMap.put(c.getName(), c);
        }

        while (cursor.moveToNext()) {
            Word wrd = database.getWordDao().readEntity(cursor, 0);

            List<Category> categories = new ArrayList<>();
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
     * Loads an audio record by id and, when loadAudio is set and the record has no data, downloads
     * it first. A missing id throws IllegalArgumentException, which the Single from loadAudio
     * reports as an error.
     */
    private SourceRecord loadAudioOrThrow(String key, boolean loadAudio)
            throws Exception
    {
        SourceRecord record = database.getAudioDao().load(key);
        if (record == null) {
            throw new IllegalArgumentException();
        }

        if (loadAudio && record.getData() == null) {
            downloadAudio(record);
        }
        return record;
    }

    // Tries the word pools in a partly random order, relaxing the restrictions on the later attempts.
    private Pair<Word, ExerciseType> selectNextWord(Long previousWordId, CardMode progress, boolean includeNew,
                                                    boolean includeLearning, boolean includeRepetition) {
        long event = System.currentTimeMillis() / 1000L;
        Long regCode = preferences.getRegion().getCode();
        Language language = preferences.getLanguage();
        if (language == null) {
            return null;
        }
        boolean selectedOnly = preferences.getSelectionScope() == SelectionScope.SELECTED;
        StudySettings newWordOptions = preferences.getStudyOptions();
        StudySettings learningSettings = preferences.getLearningSettings();
        StudySettings repetitionSettings = preferences.getRepetitionSettings();
        // learningCount is the number of words with a mode in progress; the learning pools are
        // skipped when it is 0.
        int learningCount = countNewWords(regCode, language);
        boolean canLearn = includeLearning && !progress.isFinished() && !progress.isPaused();
        // A limit caps words in progress plus those already counted in progress. Example: with
        // limit 20 and 5 in progress, count 14 gives 19 < 20 and new words are allowed; count 15
        // gives 20 and they are not.
        boolean canAddNew = includeNew && canLearn
                && (progress.getLimit() == null || learningCount + progress.getCount() < progress.getLimit());

        // nextInt(11) returns 0 to 10, so <= 3 gives a 4 in 11 chance of trying a new word first,
        // and only when a limit is set.
        if (canAddNew && progress.getLimit() != null && random.nextInt(11) <= 3) {
            Pair<Word, ExerciseType> result = findNewWord(event, regCode, language.getTag(), language.getNameKey(),
                    newWordOptions, true);
            if (result != null) {
                return result;
            }
        }
        // <= 5 gives a 6 in 11 chance of trying a due learning word before due repetitions.
        if (canLearn && learningCount > 0 && random.nextInt(11) <= 5) {
            Pair<Word, ExerciseType> result = findLearningWord(event, regCode, language.getTag(), language.getNameKey(),
                    learningSettings, true, previousWordId);
            if (result != null) {
                return result;
            }
        }
        // Due repetitions in scope, with no look-ahead, excluding the previous word.
        if (includeRepetition) {
            Pair<Word, ExerciseType> result = findRepetitionWord(event, regCode, language.getTag(), language.getNameKey(),
                    repetitionSettings, selectedOnly, false, previousWordId);
            if (result != null) {
                return result;
            }
        }
        if (canLearn && learningCount > 0) {
            Pair<Word, ExerciseType> result = findLearningWord(event, regCode, language.getTag(), language.getNameKey(),
                    learningSettings, true, previousWordId);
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
        // From here, after the stricter passes above found nothing, the learning lookups drop
        // their due-time condition and the repetition lookups pass true for their relaxed flag.
        if (canLearn && learningCount > 0) {
            Pair<Word, ExerciseType> result = findLearningWord(event, regCode, language.getTag(), language.getNameKey(),
                    learningSettings, false, previousWordId);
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
        // From here on the previous word is no longer excluded, so it can come back when it is the
        // only candidate.
        if (canLearn && learningCount > 0) {
            Pair<Word, ExerciseType> result = findLearningWord(event, regCode, language.getTag(), language.getNameKey(),
                    learningSettings, false, null);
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
        // Last resort: a new word regardless of its due time, and still only when canAddNew.
        return canAddNew
                ? findNewWord(event, regCode, language.getTag(), language.getNameKey(), newWordOptions, false)
                : null;
    }

    /**
     * Audio records of the word whose VAR is null.
     */
    private List loadAudios(long wordId, boolean refresh, boolean removeNotDownloaded) throws Exception {
        return getWordAudio(wordId, null, refresh, removeNotDownloaded);
    }

    /**
     * Tries the variant first. When nothing is left after filtering, it returns the records with a
     * null VAR instead.
     */
    private List loadAudiosForVariant(long wordId, Long regionId, boolean refresh, boolean removeNotDownloaded)
            throws Exception {
        List<SourceRecord> stockData = getWordAudio(wordId, regionId, refresh, removeNotDownloaded);
        return stockData.isEmpty() ?
                getWordAudio(wordId, null, refresh, removeNotDownloaded) : stockData;
    }

    /**
     * Counts distinct learned words due within event + 30 seconds in scope. A recognition due
     * needs q_rec LEARNED and q_rep LEARNED or COMPLETELY_LEARNED; a reproduction due needs the
     * reverse. The settings pick which of the two apply. A null event removes the time limit.
     * Example: event 1000 admits t + i = 1030 but not 1031.
     */
    private int countWordsInQueue(Long event, Long regionId, String lang, String mylang,
                                  StudySettings correctionCondition, boolean selectedOnly) {

        int learnedNormal = QueueState.LEARNED.getCode();
        int learnedExtended = QueueState.COMPLETELY_LEARNED.getCode();

        int hasFirstOrionLearnedQueueBoolean;
        String firstOrionQueueLearnedCondition = "0";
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

        StringBuilder builder = new StringBuilder(
                "SELECT COUNT(DISTINCT w.id) FROM word w");

        builder.append(" INNER JOIN word_category wc ON ").append("wc.word_id = w.id");
        builder.append(" INNER JOIN category c ON ").append("c.id = wc.category_id");
        builder.append(" WHERE 1");

        builder.append(selectedOnly ? " AND c.is_selected" : "");
        builder.append(" AND c.").append(mylang).append(" IS NOT NULL");
        builder.append(regionId != null ? " AND (" + "c.reg IS NULL OR c.reg = " + regionId + ")" : "");
        builder.append(" AND w.").append(lang).append(" IS NOT NULL");
        builder.append(regionId != null ? " AND (" + "w.reg IS NULL OR w.reg = " + regionId + ")" : "");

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

        return executeCount(builder.toString());
    }

    /**
     * Loads categories for the current language and region, filtered by the custom and selected
     * flags and the excluded and included id lists, and sorts them with sortByCollation. Without
     * either count flag it reads plain rows. Otherwise it adds a word count per category, and with
     * includePersonal a learned count and a ratio as well.
     */
    private List loadCategories(boolean includeWordCounts, boolean includePersonal, List queueStates,
                                boolean includeBuiltIn, boolean includeCustom, boolean includeUnselected, boolean includeSelected,
                                List excludedCategoryId, List refineIds) throws Exception {

        Language language = preferences.getLanguage();
        Long regionId = preferences.getRegion().getCode();

        String nameKey = language.getNameKey();

        // Plain path: the DAO's columns come first in the select, so readEntity reads at offset 0.
        if (!includeWordCounts && !includePersonal) {

            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "C", database.getCategoryDao().getAllColumns());
            builder.append(" FROM CATEGORY C WHERE ").append(nameKey).append(" IS NOT NULL");
            builder.append(regionId != null ? " AND (REG IS NULL OR REG = " + regionId + ")" : "");
            // When both flags are true no IS_CUSTOM filter is added, so custom and built-in
            // categories both appear; otherwise includeCustom picks one kind.
            if (!includeBuiltIn || !includeCustom) {
                builder.append(includeCustom ? " AND IS_CUSTOM != 0" :  " AND IS_CUSTOM = 0");
            }
            // Both flags true adds no IS_SELECTED filter; otherwise includeSelected picks selected
            // or unselected categories.
            if (!includeUnselected || !includeSelected) {
                builder.append(includeSelected ? " AND IS_SELECTED != 0" :  " AND IS_SELECTED = 0");
            }
            if (excludedCategoryId != null && !excludedCategoryId.isEmpty()) {
                // Ids are quoted through joinEscapedStrings.
                builder.append(" AND ID NOT IN (").append(joinEscapedStrings(excludedCategoryId)).append(")");
            }
            if (refineIds != null && !refineIds.isEmpty()) {
                builder.append(" AND ID IN (").append(joinEscapedStrings(refineIds)).append(")");
            }

            Cursor cursor = database.getDatabase().rawQuery(builder.toString(), null);

            List<Category> result = new ArrayList<>();
            while (cursor.moveToNext()) {
                result.add(database.getCategoryDao().readEntity(cursor, 0));
            }
            cursor.close();
            sortByCollation(language, result);

            return result;
        }

        String n = language.getTag();
        String queueCondition = "";
        if (queueStates != null && !queueStates.isEmpty()) {
            queueCondition = " AND ".concat(buildQueueStateCondition(queueStates, "W."));
        }

        StringBuilder builder = new StringBuilder("SELECT ");
        SqlUtils.appendColumns(builder, "C", database.getCategoryDao().getAllColumns());
        // _WORDS_COUNT counts the category's links to words that have text in the language and are
        // in the region, limited to the queue states when some are given.
        builder.append(", (SELECT COUNT(WC.WORD_ID) FROM WORD_CATEGORY WC INNER JOIN WORD W ON W.ID = WC.WORD_ID ")
                .append("WHERE WC.CATEGORY_ID = C.ID AND W.").append(n).append(" IS NOT NULL");
        builder.append(regionId != null ? " AND (W.REG IS NULL OR W.REG = " + regionId + ")" : "");

        builder.append(queueCondition).append(") AS ").append("_WORDS_COUNT");

        if (includePersonal) {

            // _LEARNED_WORDS_COUNT counts linked words in which neither mode is NEW or
            // NEW_IN_PROGRESS.
            builder.append(", (SELECT COUNT(WC.WORD_ID) FROM WORD_CATEGORY WC INNER JOIN WORD W ON W.ID = WC.WORD_ID ")
                    .append("WHERE WC.CATEGORY_ID = C.ID AND W.").append(n).append(" IS NOT NULL");

            int newQueue = QueueState.NEW.getCode();
            int newInProgressQueue = QueueState.NEW_IN_PROGRESS.getCode();
            builder.append(regionId != null ? " AND (W.REG IS NULL OR W.REG = " + regionId + ")" : "");
            builder.append(" AND W.Q_REC != ").append(newQueue).append(" AND W.Q_REP != ").append(newQueue)
                    .append(" AND W.Q_REC != ").append(newInProgressQueue).append(" AND W.Q_REP != ").append(newInProgressQueue);
            builder.append(") AS ").append("_LEARNED_WORDS_COUNT");
        }

        builder.append(" FROM CATEGORY C WHERE C.").append(nameKey).append(" IS NOT NULL");
        builder.append(regionId != null ? " AND (C.REG IS NULL OR C.REG = " + regionId + ")" : "");

        if (!includeBuiltIn || !includeCustom) {
            builder.append(includeCustom ? " AND C.IS_CUSTOM != 0" :  " AND C.IS_CUSTOM = 0");
        }
        if (!includeUnselected || !includeSelected) {
            builder.append(includeSelected ? " AND C.IS_SELECTED != 0" :  " AND C.IS_SELECTED = 0");
        }
        if (excludedCategoryId != null && !excludedCategoryId.isEmpty()) {
            builder.append(" AND C.ID NOT IN (").append(joinEscapedStrings(excludedCategoryId)).append(")");
        }
        if (refineIds != null && !refineIds.isEmpty()) {
            builder.append(" AND C.ID IN (").append(joinEscapedStrings(refineIds)).append(")");
        }
        // With queue states given, categories without a matching word are left out; SQLite accepts
        // the column alias in WHERE.
        if (queueStates != null && !queueStates.isEmpty()) {
            builder.append(" AND _WORDS_COUNT > 0");
        }

        Cursor cursor = database.getDatabase().rawQuery(builder.toString(), null);

        List<Category> result = new ArrayList<>();
        while (cursor.moveToNext()) {

            Category category = database.getCategoryDao().readEntity(cursor, 0);

            // With SKIP_COUNTS, the queried counts are not copied onto the categories.
            if (!BuildFlags.SKIP_COUNTS) {

                int totalWords = cursor.getInt(cursor.getColumnIndex("_WORDS_COUNT"));
                category.setCount(totalWords);

                if (includePersonal) {
                    int learnedWords = cursor.getInt(cursor.getColumnIndex("_LEARNED_WORDS_COUNT"));

                    // The ratio is learned / total: 0 for an empty category and at most 1.
                    // Example: 8 of 20 gives 0.4.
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
     * Loads a category by name. When asked, and unless counts are skipped, it also sets the number
     * of its words that have text in the language and are in the region; the id is bound through
     * ?.
     */
    private Category loadCategory(String categoryID, boolean loadWordCount) throws Exception {

        Category category = findCategory(categoryID);

        if (loadWordCount) {
            if (!BuildFlags.SKIP_COUNTS) {
                Language language = preferences.getLanguage();
                Long regCode = preferences.getRegion().getCode();
                String n = language.getTag();
                int count = countWithArgs(
                        "SELECT COUNT(w.id) FROM word w INNER JOIN word_category wc ON wc.word_id = w.id WHERE 1 AND wc.category_id = ? AND w.".concat(n).concat(" IS NOT NULL")
                                .concat(regCode != null ? " AND (w.reg IS NULL OR w.reg = " + regCode + ")" : ""),
                        categoryID);
                category.setCount(count);
            }
        }

        return category;
    }

    /**
     * For each day in PeriodBounds.currentRange, counts distinct words that moved from
     * NEW_IN_PROGRESS to LEARNED in both modes, each pair dated by its later row. Each count is
     * stored as a Counts with only the new count set.
     */
    private List loadStats() throws Exception {
        Pair define = PeriodBounds.currentRange();
        List result = new ArrayList(7);
        for (DateTime day : PeriodBounds.daysBetween((DateTime) define.first,
                (DateTime) define.second)) {
            DateTime endDay = day.plusDays(1);
            int logs = countLogEntries(Collections.singletonList(Pair.create(QueueState.NEW_IN_PROGRESS, QueueState.LEARNED)),
                    ExerciseMode.RECOGNITION_AND_REPRODUCTION, day, endDay, true, false);
            result.add(new Counts(logs, 0, 0, 0, day, endDay));
        }
        return result;
    }

    /**
     * Lists due learned words for display. Scope and modes are as in countWordsInQueue; words must
     * be due within now + 30 seconds and have text of at most 15 characters, earliest first.
     * Returns the number of rows read and a shuffled, de-duplicated list of cleaned texts.
     */
    private Pair loadEarliestWords() throws Exception {

        long event = System.currentTimeMillis() / 1000L;

        Long regCode = preferences.getRegion().getCode();

        boolean selectedOnly = preferences.getSelectionScope() == SelectionScope.SELECTED;
        Language language = preferences.getLanguage();
        String lang = language.getTag();
        String mylang = language.getNameKey();
        StudySettings correctionCondition = preferences.getRepetitionSettings();

        int learnedNormal = QueueState.LEARNED.getCode();
        int learnedExtended = QueueState.COMPLETELY_LEARNED.getCode();

        int hasFirstOrionLearnedQueueBoolean;
        String firstOrionQueueLearnedCondition = "0";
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

        builder.append(selectedOnly ? " AND c.is_selected" : "");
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
        // Uses the same 30-second look-ahead as countWordsInQueue, so words due there can appear
        // here unless the length and pattern filters drop them.
        builder.append(" AND _ts_earliest <= ").append(event).append(" + ").append(30L);
        builder.append(" AND LENGTH(word) <= ").append(15);

        builder.append(" ORDER BY _ts_earliest ASC");

        Cursor cursor = database.getDatabase().rawQuery(builder.toString(), null);

        List result = new ArrayList();
        long totalCount = 0;
        // Keeps one word of letters, or two joined by whitespace and at most one comma. Example:
        // "ice cream" and "salt, pepper" pass; "e-mail" and "a b c" do not.
        Pattern pattern = Pattern.compile("^\\p{L}+(?:\\s*,?\\s*\\p{L}+)?$");
        while (cursor.moveToNext()) {
            totalCount++;
            // A trailing note in parentheses is cut off first; for example, "apple (fruit)"
            // becomes "apple". totalCount counts every row, including those the filter drops.
            String str = cursor.getString(0).replaceAll("\\s+\\([^)]+\\)$", "");
            if (!result.contains(str) && pattern.matcher(str).matches()) {
                result.add(str);
            }
        }
        cursor.close();

        // Shuffled after filtering, so the earliest-first order of the query is not kept.
        Collections.shuffle(result);

        return Pair.create(totalCount, result);
    }

    /**
     * Returns countPictures(hasData).
     */
    private Integer getWordCount(boolean hasData) throws Exception {
        return countPictures(hasData);
    }

    /**
     * Removes the words' links to the listed categories, or all their links when the list is null
     * or empty. Each word left with no link is then deleted together with its log rows, its audio
     * links, and any audio or picture no other word uses. An empty wordsId returns at once.
     * Example: a word in categories A and B that is removed from A keeps B and survives.
     */
    private void removeWordsFromCategories(Collection<Long> wordsId, Collection<String> excludeCategoryId) {
        if (wordsId.isEmpty()) return;

        String comma = joinIds(wordsId, 0L);

        if (excludeCategoryId != null && !excludeCategoryId.isEmpty()) {
            database.getDatabase().execSQL("DELETE FROM WORD_CATEGORY WHERE WORD_ID IN (" + comma + ") AND CATEGORY_ID IN (" +
                    joinEscapedStrings(excludeCategoryId) + ")");
        }
        else {
            database.getDatabase().execSQL("DELETE FROM WORD_CATEGORY WHERE WORD_ID IN (" + comma + ")");
        }

        // A LEFT JOIN with COUNT(WC.ID) gives 0 for words with no remaining link; those are the
        // ones deleted.
        List<Word> orphanedWords = database.getWordDao().queryRaw(
                " INNER JOIN (SELECT W.ID, COUNT(WC.ID) AS CNT FROM WORD W " +
                        "LEFT JOIN WORD_CATEGORY WC ON WC.WORD_ID = W.ID " +
                        "WHERE W.ID IN (" + comma + ") GROUP BY W.ID) STAT ON T.ID = STAT.ID " +
                        "WHERE CNT = 0");

        if (!orphanedWords.isEmpty()) {
            String orphanedWordIds = idsToString(orphanedWords);

            // Audio ids must be read from WORD_AUDIO before its rows below are deleted, or they
            // cannot be collected.
            Set<String> audioFilenames = new HashSet<>();
            for (WordAudio wordAudio : database.getWordAudioDao().queryRaw(" WHERE WORD_ID IN (" + orphanedWordIds + ")")) {
                audioFilenames.add(wordAudio.getAudioId());
            }

            // deleteUnusedAudio checks WORD_AUDIO, so it runs after the orphans' audio links are
            // deleted.
            database.getDatabase().execSQL("DELETE FROM LOG WHERE WORD_ID IN (" + orphanedWordIds + ")");
            database.getDatabase().execSQL("DELETE FROM WORD_AUDIO WHERE WORD_ID IN (" + orphanedWordIds + ")");
            deleteUnusedAudio(audioFilenames);
            // deleteUnusedPictures ignores references from the orphaned words themselves, so their
            // pictures go unless another word still uses them.
            deleteUnusedPictures(orphanedWords);
            database.getDatabase().execSQL("DELETE FROM WORD WHERE ID IN (" + orphanedWordIds + ")");
        }
    }

    /**
     * Earliest timestamp of a log row without bit 1, or empty when there is none. COALESCE turns
     * the NULL of an empty MIN into the -1 tested below.
     */
    private Result<Long> getOldestUnflaggedLog() throws Exception {

        Cursor cursor = database.getDatabase()
                .rawQuery(
                        "SELECT COALESCE(MIN(TIMESTAMP), -1) AS TIMESTAMP FROM LOG WHERE (flags & 1) = 0", null);

        Result<Long> result = Result.empty();
        if (cursor.moveToNext()) {
            long basicTimestamp = cursor.getLong(0);
            if (basicTimestamp != -1) {
                result = Result.of(basicTimestamp);
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Builds an SQL test over log (queue, nqueue) transitions; prefix is the table alias with its
     * dot. An empty list gives "0", which matches nothing. One pair gives (p queue = a AND p
     * nqueue = b), and several pairs are ORed inside parentheses.
     */
    private static String buildQueueCondition(List<Pair<QueueState, QueueState>> challenge, String prefix) {

        if (challenge.isEmpty()) return "0";

        List<String> conditions = new ArrayList<>(challenge.size());
        for (Pair<QueueState, QueueState> state : challenge) {
            conditions.add("(" + prefix + "queue = " + state.first.getCode() + " AND " + prefix + "nqueue = " + state.second.getCode() + ")");
        }
        return conditions.size() == 1 ? conditions.get(0) : "(" + TextUtils.join(" OR ", conditions) + ")";
    }

    private DailyCounter loadTodayCounter(Long id) throws Exception {

        return getOrCreateToday(id);
    }

    // SQL condition matching words in any of the given queues; prefix is the table alias with its dot
    private static String buildQueueStateCondition(List<QueueState> queues, String prefix) {
        // NEW, ALREADY_KNOWN and COMPLETELY_LEARNED require both modes to be in the state;
        // NEW_IN_PROGRESS needs either mode. Any other state is treated as LEARNED in either mode.
        // An empty list gives "0".
        List<String> conditions = new ArrayList<>(queues.size());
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
        if (conditions.isEmpty()) {
            return "0";
        }
        return conditions.size() == 1 ? conditions.get(0) : "(" + TextUtils.join(" OR ", conditions) + ")";
    }

    /**
     * Counts distinct words that moved from NEW_IN_PROGRESS to LEARNED, as matched pairs with
     * conjunction and in either mode without it. fromStudyStartDate limits the count to the
     * PeriodBounds start and end; otherwise it covers all time.
     */
    private Integer countLearningWords(boolean conjunction, boolean fromStudyStartDate) throws Exception {
        DateTime dateFrom = fromStudyStartDate ? PeriodBounds.getStart() : null;
        DateTime dateTo = fromStudyStartDate ? PeriodBounds.getEnd() : null;
        List<Pair<QueueState, QueueState>> queues = Collections.singletonList(Pair.create(QueueState.NEW_IN_PROGRESS, QueueState.LEARNED));
        return countLogEntries(queues, conjunction ? ExerciseMode.RECOGNITION_AND_REPRODUCTION : ExerciseMode.RECOGNITION_OR_REPRODUCTION, dateFrom, dateTo, true, false);
    }

    /**
     * Builds four distinct-word counts for [start, end). They cover new words (NEW_IN_PROGRESS to
     * LEARNED as pairs), learning words from countLearnedWordsBetween, pairs moving LEARNED to
     * COMPLETELY_LEARNED, and words marked known from NEW or kept ALREADY_KNOWN in either mode.
     * Null bounds mean no date limit.
     */
    private Counts computeWordCounts(DateTime start, DateTime end) {
        int learningCount;
        int alreadyKnownCount;
        int newCount = countLogEntries(Collections.singletonList(Pair.create(QueueState.NEW_IN_PROGRESS, QueueState.LEARNED)), ExerciseMode.RECOGNITION_AND_REPRODUCTION, start, end, true, false);
        List<Pair<QueueState, QueueState>> learnedQueues = Collections.singletonList(Pair.create(QueueState.LEARNED, QueueState.COMPLETELY_LEARNED));
        learningCount = countLearnedWordsBetween(start, end);
        alreadyKnownCount = countLogEntries(learnedQueues, ExerciseMode.RECOGNITION_AND_REPRODUCTION, start, end, true, false);
        // Only the end stored on Counts moves back one second; the counting above uses the
        // exclusive end as given.
        DateTime fixedEnd = end != null ? end.minus(0, 0, 0, 0, 0, 1, 0, DateTime.DayOverflow.Spillover) : null;
        int knownCount = countLogEntries(Arrays.asList(Pair.create(QueueState.NEW, QueueState.ALREADY_KNOWN), Pair.create(QueueState.ALREADY_KNOWN, QueueState.ALREADY_KNOWN)), ExerciseMode.RECOGNITION_OR_REPRODUCTION, start, end, true, false);
        return new Counts(newCount, learningCount, alreadyKnownCount, knownCount, start, fixedEnd);
    }

    /**
     * Wraps getNextReviewTime in a Result, which is empty when no learned word has a due time.
     */
    private Result loadNextReviewTime() throws Exception {
        Long sessionTime = getNextReviewTime();
        if (sessionTime == null) {
            return Result.empty();
        }
        return Result.of(sessionTime);
    }

    /**
     * Category order: named before unnamed, enabled before disabled, and default names before
     * others in their list order. After that it uses the name in wordRole, lowercased with locale,
     * with the first match of the language's article pattern removed and NFD-normalized, compared
     * by code unit.
     */
    private static int compareWords(Category first, Category second, Language wordRole, Locale locale) {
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

        int firstDefaultIdx = Category.getDefaultNames().indexOf(first.getName());
        int secondDefaultIdx = Category.getDefaultNames().indexOf(second.getName());
        if (firstDefaultIdx != -1 && (secondDefaultIdx == -1 || firstDefaultIdx < secondDefaultIdx)) {
            return -1;
        }
        if (secondDefaultIdx != -1 && (firstDefaultIdx == -1 || secondDefaultIdx < firstDefaultIdx)) {
            return 1;
        }

        String lhs = wordRole.getWord(first).toLowerCase(locale);
        String rhs = wordRole.getWord(second).toLowerCase(locale);

        Pattern articleRemover = LocaleResolver.forLanguage(wordRole.getLowerCode()).getPattern();
        if (articleRemover != null) {
            lhs = articleRemover.matcher(lhs).replaceFirst("");
            rhs = articleRemover.matcher(rhs).replaceFirst("");
        }

        lhs = Normalizer.normalize(lhs, Normalizer.Form.NFD);
        rhs = Normalizer.normalize(rhs, Normalizer.Form.NFD);

        return lhs.compareTo(rhs);
    }

    /**
     * Picks the next word under the lock and builds its card after releasing it. With
     * BuildFlags.DEMO_MODE the mode is recognition and the word comes from WordQueries. No
     * selection gives an empty Result.
     */
    private Result<WordCard> getWordForSession(Long previousWordId, CardMode progress, boolean includeNew, boolean includeLearning, boolean includeRepetition) throws Exception {
        Word selectedWord = null;
        ExerciseType exerciseType = null;

        lock.lock();
        try {
            if (BuildFlags.DEMO_MODE) {
                exerciseType = ExerciseType.RECOGNITION;
                selectedWord = WordQueries.resetScrivereWord(database);
            } else {
                Pair<Word, ExerciseType> selection = selectNextWord(previousWordId, progress, includeNew, includeLearning, includeRepetition);
                if (selection != null) {
                    selectedWord = selection.first;
                    exerciseType = selection.second;
                }
            }
        } finally {
            lock.unlock();
        }

        return buildSessionData(selectedWord, exerciseType, null);
    }

    /**
     * Returns each Language that names at least one category, in the order first found.
     */
    private List loadCategoryLanguages() throws Exception {
        List<Language> languages = new ArrayList<>();
        for (Category option : database.getCategoryDao().loadAll()) {
            for (Language wordRole : Language.values()) {
                if (!TextUtils.isEmpty(wordRole.getWord(option)) && !languages.contains(wordRole)) {
                    languages.add(wordRole);
                }
            }
        }
        return languages;
    }

    /**
     * DAY gives one Counts per day. WEEK and MONTH give consecutive segments from start until one
     * begins at or after end, so the last segment can run past end, and at least one segment is
     * made even when start is not before end. A month step uses DayOverflow.FirstDay: a day 31
     * carried into a 30-day month becomes the first of the month after it.
     */
    private List buildPeriodStatistics(Period period, DateTime start, DateTime end) throws Exception {
        List<Counts> results = new ArrayList<>();
        if (period == Period.DAY) {
            for (DateTime d : PeriodBounds.daysBetween(start, end)) {
                results.add(computeWordCounts(d, d.plusDays(1)));
            }
        } else {
            DateTime segmentStart = start;
            DateTime segmentEnd = period == Period.WEEK
                    ? segmentStart.plusDays(7)
                    : segmentStart.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.FirstDay);
            do {
                results.add(computeWordCounts(segmentStart, segmentEnd));
                DateTime next = period == Period.WEEK
                        ? segmentEnd.plusDays(7)
                        : segmentEnd.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.FirstDay);
                segmentStart = segmentEnd;
                segmentEnd = next;
            } while (segmentStart.lt(end));
        }
        return results;
    }

    // Streak of consecutive days with learned words that reaches today or yesterday, and the longest streak
    private IntPair computeStreaks() throws Exception {
        long inProgress = QueueState.NEW_IN_PROGRESS.getCode();
        long learned = QueueState.LEARNED.getCode();
        // Each row is one day and its number of words that completed NEW_IN_PROGRESS to LEARNED in
        // both modes, dated by the later row of the pair. Days without such a pair are absent, and
        // flags are not filtered here. Rows come in ascending day order.
        Cursor cursor = database.getDatabase().rawQuery(
                "SELECT COUNT(*) AS _count, MAX(lrec.local_date, lrep.local_date) AS _date" +
                        " FROM log lrec" +
                        " INNER JOIN log lrep ON lrep.word_id = lrec.word_id AND lrep.queue = " + inProgress + " AND lrep.nqueue = " + learned + " AND lrep.mode = " + ExerciseType.REPRODUCTION.getValue() +
                        " WHERE lrec.queue = " + inProgress + " AND lrec.nqueue = " + learned + " AND lrec.mode = " + ExerciseType.RECOGNITION.getValue() +
                        " GROUP BY _date" +
                        " ORDER BY _date", null
        );

        DateTime today = DateTime.today(TimeZone.getDefault());
        String todayKey = today.format("YYYY-MM-DD");
        String yesterdayKey = today.minusDays(1).format("YYYY-MM-DD");

        int previousStreak = 0;
        int maxStreak = 0;
        int activeStreak = 0;
        int index = 0;
        DateTime previousDate = null;

        while (cursor.moveToNext()) {
            // Each GROUP BY row comes from at least one joined pair, so count is at least 1 and
            // the count > 0 test always holds.
            int count = cursor.getInt(0);
            String dateString = cursor.getString(1);
            DateTime currentDate = new DateTime(dateString);

            // A row extends the run only when its date equals previousDate.plusDays(1). Otherwise the
            // longer of the finished run and activeStreak is kept, and counting restarts. Example:
            // three linked rows, then a row dated today that does not link, return (1, 3).
            if (count > 0 && (index == 0 || currentDate.equals(previousDate.plusDays(1)))) {
                previousStreak++;
            } else {
                activeStreak = Math.max(previousStreak, activeStreak);
                previousStreak = count > 0 ? 1 : 0;
            }

            // Only a row dated today or yesterday can set maxStreak, so a run that ended earlier
            // gives a current streak of 0.
            if (dateString.equals(yesterdayKey) || dateString.equals(todayKey)) {
                maxStreak = Math.max(maxStreak, previousStreak);
            }

            index++;
            previousDate = currentDate;
        }

        // The run still open at the last row is included in the longest streak.
        int longestStreak = Math.max(previousStreak, activeStreak);
        cursor.close();
        return new IntPair(maxStreak, longestStreak);
    }

    /**
     * Builds the card for word and mode, or an empty Result when either is null. latestOptions are
     * the word's categories filtered by region, language and selection; allOptions are all its
     * categories. Choices come from pickQuizOptions when wordIds is null; there are none for an
     * empty collection; otherwise they are the given ids in the given order.
     */
    private Result<WordCard> buildSessionData(Word word, ExerciseType exerciseType, Collection<Long> wordIds) {
        if (word == null || exerciseType == null) {
            return Result.empty();
        }

        List<Category> latestOptions = getWordLearningStates(word, true, true, true);
        List<Category> allOptions = getWordLearningStates(word, false, false, false);

        // With no selected category, a word whose queue for this exercise is LEARNED falls back to
        // all of its categories named in the language.
        if (latestOptions.isEmpty()) {
            int queueValue = exerciseType == ExerciseType.RECOGNITION ? word.getQueueRecognition() : word.getQueueReproduction();
            if (queueValue == QueueState.LEARNED.getCode()) {
                Language wordRole = preferences.getLanguage();
                for (Category option : allOptions) {
                    if (!TextUtils.isEmpty(wordRole.getWord(option))) {
                        latestOptions.add(option);
                    }
                }
            }
        }

        List<Word> optionsList;
        if (wordIds == null) {
            ChoiceMode fullSession = preferences.getSelection();
            // Recognition gets choices only in ChoiceMode.BOTH, and reproduction in BOTH or
            // FOREIGN. Neither mode gets choices while the word's queue for that mode is NEW.
            boolean hasOptions = exerciseType == ExerciseType.RECOGNITION
                    ? word.getQueueRecognition() != QueueState.NEW.getCode() && fullSession == ChoiceMode.BOTH
                    : word.getQueueReproduction() != QueueState.NEW.getCode() && (fullSession == ChoiceMode.BOTH || fullSession == ChoiceMode.FOREIGN);
            optionsList = hasOptions ? pickQuizOptions(word, allOptions) : Collections.emptyList();
        } else if (wordIds.isEmpty()) {
            optionsList = Collections.emptyList();
        } else {
            // Keeps the caller's order. Example: [9, 4] gives ORDER BY CASE ID WHEN 9 THEN 0 WHEN
            // 4 THEN 1 END, so 9 comes first; ids not found are dropped.
            List<String> orderClauses = new ArrayList<>(wordIds.size());
            int order = 0;
            for (Long id : wordIds) {
                orderClauses.add("WHEN " + id.longValue() + " THEN " + order);
                order++;
            }
            optionsList = database.getWordDao().queryRaw(" WHERE ID IN (" + joinIds(wordIds, 0L) + ") ORDER BY CASE ID " + String.join(" ", orderClauses) + " END");
        }

        return Result.of(new WordCard(word, exerciseType, latestOptions, allOptions, optionsList));
    }

    /**
     * Bundles the count of words in progress, the all-time counts and the counts for [dayStart,
     * dayEnd).
     */
    private DailyProgress buildStatistics(DateTime dayStart, DateTime dayEnd) throws Exception {
        int count = countNewWords(preferences.getRegion().getCode(), preferences.getLanguage());
        return new DailyProgress(count, computeWordCounts(null, null), computeWordCounts(dayStart, dayEnd));
    }

    /**
     * A null word gives an empty list; otherwise the result is the categories of that one word.
     */
    private List<Category> getWordLearningStates(Word word, boolean watchRegion, boolean requireTag, boolean requireSelected) {
        if (word == null) {
            return Collections.emptyList();
        }
        List<Word> words = new ArrayList<>(1);
        words.add(word);
        return getCategoriesOfWords(words, watchRegion, requireTag, requireSelected);
    }

    /**
     * Loads a word by id; with markVisited it is written back through the DAO update.
     */
    private Word loadWord(Long wordId, boolean markVisited) throws Exception {
        Word word = database.getWordDao().load(wordId);
        if (markVisited) {
            database.getWordDao().update(word);
        }
        return word;
    }

    /**
     * Deletes the listed audio rows that no WORD_AUDIO row references any more; rows still
     * referenced stay.
     */
    private void deleteUnusedAudio(Collection<String> audioIds) {
        if (audioIds.isEmpty()) {
            return;
        }
        String filter = "ID IN (" + joinEscapedStrings(audioIds) + ")";
        database.getDatabase().execSQL("DELETE FROM AUDIO WHERE " + filter + " AND NOT EXISTS (SELECT AUDIO_ID FROM WORD_AUDIO WHERE AUDIO_ID = AUDIO.ID LIMIT 1)");
    }

    /**
     * Picks a word due for repetition in scope, with conditions as in countWordsInQueue.
     * Candidates are ordered by the earliest due time of their LEARNED modes, then by the lower
     * step; the first 10 are kept and one of them is chosen at random. The mode is the one the
     * word qualifies for, or a coin flip when it qualifies for both.
     */
    private Pair<Word, ExerciseType> findRepetitionWord(long sessionTime, Long regionId, String contentSuffix, String categorySuffix, StudySettings mode, boolean categoryFilter, boolean includeDueSoon, Long excludeWordId) {
        int recComparison = QueueState.LEARNED.getCode();
        int repComparison = QueueState.COMPLETELY_LEARNED.getCode();

        boolean includeRecognition = mode != StudySettings.REPRODUCTION;
        String recCondition = "0";
        if (includeRecognition) {
            // A word is due for recognition when its recognition queue is LEARNED and its
            // reproduction queue is LEARNED or COMPLETELY_LEARNED. It must also have t_rec + i_rec
            // at or below sessionTime, which becomes sessionTime + 30 with
            // includeDueSoon.
            recCondition = "(w.q_rec = " + recComparison + " AND w.q_rep IN (" + recComparison + ", " + repComparison + ") AND w.t_rec IS NOT NULL AND w.i_rec IS NOT NULL AND w.t_rec + w.i_rec <= " + sessionTime + (!includeDueSoon ? "" : " + 30") + ")";
        }

        boolean includeReproduction = mode != StudySettings.RECOGNITION;
        String repCondition = "0";
        if (includeReproduction) {
            repCondition = "(w.q_rep = " + recComparison + " AND w.q_rec IN (" + recComparison + ", " + repComparison + ") AND w.t_rep IS NOT NULL AND w.i_rep IS NOT NULL AND w.t_rep + w.i_rep <= " + sessionTime + (!includeDueSoon ? "" : " + 30") + ")";
        }

        StringBuilder queryBuilder = new StringBuilder("SELECT DISTINCT ");
        SqlUtils.appendColumns(queryBuilder, "w", database.getWordDao().getAllColumns());
        queryBuilder.append(", ").append(recCondition).append(" AS _mode_rec_allowed, ").append(repCondition).append(" AS _mode_rep_allowed");
        queryBuilder.append(" FROM word w");
        queryBuilder.append(" INNER JOIN word_category wc ON wc.word_id = w.id");
        queryBuilder.append(" INNER JOIN category c ON c.id = wc.category_id");
        queryBuilder.append(" WHERE 1");
        queryBuilder.append(categoryFilter ? " AND c.is_selected" : "");
        queryBuilder.append(" AND c.").append(categorySuffix).append(" IS NOT NULL");
        // A category or word whose reg is null is kept for every regionId.
        queryBuilder.append(regionId != null ? " AND (c.reg IS NULL OR c.reg = " + regionId + ")" : "");
        queryBuilder.append(" AND w.").append(contentSuffix).append(" IS NOT NULL");
        queryBuilder.append(regionId != null ? " AND (w.reg IS NULL OR w.reg = " + regionId + ")" : "");
        queryBuilder.append(" AND ");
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
        // The ORDER BY CASE looks only at modes in LEARNED. A word with q_rec LEARNED and q_rep
        // COMPLETELY_LEARNED is ordered by t_rec + i_rec alone.
        queryBuilder.append(" ORDER BY CASE");

        queryBuilder.append("   WHEN w.q_rec = ").append(recComparison).append(" AND w.q_rep = ").append(recComparison).append(" THEN MIN(t_rec + i_rec, t_rep + i_rep)");
        queryBuilder.append("   WHEN w.q_rec = ").append(recComparison).append(" THEN t_rec + i_rec");
        queryBuilder.append("   WHEN w.q_rep = ").append(recComparison).append(" THEN t_rep + i_rep");
        queryBuilder.append(" END ASC, CASE");

        queryBuilder.append("   WHEN w.q_rec = ").append(recComparison).append(" AND w.q_rep = ").append(recComparison).append(" THEN MIN(s_rec, s_rep)");
        queryBuilder.append("   WHEN w.q_rec = ").append(recComparison).append(" THEN s_rec");
        queryBuilder.append("   WHEN w.q_rep = ").append(recComparison).append(" THEN s_rep");
        queryBuilder.append(" END ASC LIMIT 10");

        Cursor cursor = database.getDatabase().rawQuery(queryBuilder.toString(), null);
        List<Pair<Word, ExerciseType>> candidates = new ArrayList<>(10);
        while (cursor.moveToNext()) {
            boolean recognitionEligible = cursor.getInt(cursor.getColumnIndex("_mode_rec_allowed")) != 0;
            boolean reproductionEligible = cursor.getInt(cursor.getColumnIndex("_mode_rep_allowed")) != 0;
            candidates.add(Pair.create(database.getWordDao().readEntity(cursor, 0),
                    recognitionEligible && reproductionEligible
                            ? (random.nextInt() % 2 == 0 ? ExerciseType.RECOGNITION : ExerciseType.REPRODUCTION)
                            : recognitionEligible ? ExerciseType.RECOGNITION : ExerciseType.REPRODUCTION));
        }
        cursor.close();

        // Example: with 25 due words, the 10 earliest are fetched and one of them is returned;
        // with none, the result is null.
        return !candidates.isEmpty() ? candidates.get(random.nextInt(candidates.size())) : null;
    }

    private Word getWord(Long wordId) throws Exception {
        return database.getWordDao().load(wordId);
    }

    /**
     * Deletes the pictures of the given words unless a word outside the list still uses them.
     * Example: picture 7 on words 1 and 2 is kept when called with word 1, because word 2 refers
     * to it; called with both words, it is deleted.
     */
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

        database.getDatabase().execSQL("DELETE FROM PICTURE WHERE ID IN (" + joinIds(pictureIds, 0L) + ") AND NOT EXISTS (SELECT ID FROM WORD WHERE ID NOT IN (" + joinIds(updatedWords, 0L) + ") AND PICTURE_ID = PICTURE.ID LIMIT 1)");
    }

    /**
     * Key for matching imported words against stored ones. It is ext#source#id when both external
     * fields are set. Otherwise it is the word text, lowercased unless caseSensitive, then '#',
     * then the language text. Both sides in copyUniqueWords pass the same flags and locales.
     */
    private static String buildWordKey(Word word, boolean caseSensitive, boolean caseSensitiveTag, Language wordRole, Locale wordLocale, Locale tagLocale) {
        if (!TextUtils.isEmpty(word.getExtSource()) && !TextUtils.isEmpty(word.getExtSourceId())) {
            return "ext#" + word.getExtSource() + "#" + word.getExtSourceId();
        }

        StringBuilder key = new StringBuilder();
        key.append(caseSensitive ? word.getWord() : word.getWord().toLowerCase(wordLocale));
        key.append("#");
        String source = wordRole.getWordText(word);
        // The role text is lowercased with tagLocale only when caseSensitiveTag is false.
        key.append(!caseSensitiveTag ? source.toLowerCase(tagLocale) : source);
        return key.toString();
    }

    /**
     * The cards are built on subscription. includeNew and includeLearned reach loadWords as its
     * includeStandard and includeCustom flags, and categoryIds arrives there as selectedWordIds.
     */
    public Single<List<WordCard>> observePracticeCards(boolean includeNew,
                                                        boolean includeLearned,
                                                        List<Long> categoryIds,
                                                        List<QueueState> queueStates,
                                                        List<String> categoryNames,
                                                        ExerciseType exerciseType,
                                                        boolean includeDistractors,
                                                        SelectionMode mode) {
        return Single.fromCallable(() -> buildPracticeCards(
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
     * Builds one WordCard per loaded word, in load order. Each card carries all of the word's
     * categories, the subset named in categoryNames, and a four-word suggestion set when
     * includeDistractors is true and enough candidates exist.
     */
    private List buildPracticeCards(boolean includeNew, boolean includeLearned,
                                    List<Long> categoryIds, List<QueueState> queueStates,
                                    List<String> categoryNames,
                                    SelectionMode mode, boolean includeDistractors,
                                    ExerciseType exerciseType) throws Exception {
        Long periodId = preferences.getRegion().getCode();
        Language language = preferences.getLanguage();
        List<Word> words = loadWords(periodId, language, includeNew, includeLearned, categoryIds, queueStates, categoryNames, mode);
        if (words.isEmpty()) {
            return Collections.emptyList();
        }
        Map<String, Category> categoryMap = new HashMap<>();
        // Preferred distractor categories have a name in the language, are secure or listed in
        // categoryNames, and have a null timestamp or one equal to the region code.
        List<Category> splitOptions = new ArrayList<>();
        for (Category category : database.getCategoryDao().loadAll()) {
            categoryMap.put(category.getName(), category);
            if (!TextUtils.isEmpty(language.getWord(category))
                    && (category.isSecure() || categoryNames != null && categoryNames.contains(category.getName()))
                    && (periodId == null || category.getTimestamp() == null || Objects.equals(category.getTimestamp(), periodId))) {
                splitOptions.add(category);
            }
        }
        // One query gets each word's category ids; the ids are resolved through categoryMap, which
        // holds every category.
        Cursor wordCursor = database.getDatabase()
                .rawQuery(
                        "SELECT DISTINCT WC.WORD_ID, GROUP_CONCAT(WC.CATEGORY_ID, ',') AS CATEGORIES_IDS "
                                + "FROM WORD_CATEGORY WC INNER JOIN CATEGORY C ON C.ID = WC.CATEGORY_ID "
                                + "WHERE WORD_ID IN (" + idsToString(words) + ") GROUP BY WORD_ID",
                        null);
        Map<Long, List<Category>> wordCategoryMap = new HashMap<>();
        while (wordCursor.moveToNext()) {
            long wordId = wordCursor.getLong(0);
            String catIdsStr = wordCursor.getString(1);
            List<Category> categories = new ArrayList<>();
            for (String catIdStr : catIdsStr.split(",")) {
                categories.add(categoryMap.get(catIdStr));
            }
            wordCategoryMap.put(wordId, categories);
        }
        wordCursor.close();
        Map<Long, List<Word>> wordSuggestions = new HashMap<>();
        if (includeDistractors) {
            // Counts words per part-of-speech bucket, with 0 collecting words that have none. A
            // word whose value has the bits of several PartOfSpeech values adds one to each of
            // them.
            Map<Integer, Integer> posCounts = new HashMap<>(PartOfSpeech.values().length + 1);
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
            String condition2 = buildQueueStateCondition(Arrays.asList(QueueState.NEW, QueueState.ALREADY_KNOWN), "W.");
            int maxWordLength = 0;
            // For each bucket that has words, up to min(64, 10 × count) candidates are fetched: 3
            // words give 30, 10 words give 64. IS_NEW_OR_KNOWN ascending puts words that are
            // neither NEW nor ALREADY_KNOWN in both modes ahead of those that are.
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
                List<Word> candidates = database.getWordDao().queryRaw(query);
                for (Word word : candidates) {
                    // Candidates are grouped by text length, and maxWordLength becomes the longest
                    // length across all buckets.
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
                // Lengths to try, nearest first. Example: target 5 with longest 7 gives offsets 0
                // to 2 and the list [5, 5, 5, 6, 4, 7, 3]; lengths below 1 are skipped.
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
                        // A copy of the pool is drained, so the shared map is not changed. The
                        // target itself and words already chosen are skipped.
                        List<Word> pool = new ArrayList<>(posMap.get(pos).get(allowedLength));
                        while (suggestions.size() < 4 && !pool.isEmpty()) {
                            Word candidate = pool.remove(random.nextInt(pool.size()));
                            if (!candidate.getId().equals(word.getId()) && !suggestions.contains(candidate)) {
                                suggestions.add(candidate);
                            }
                        }
                    }
                    if (suggestions.size() == 4) {
                        break;
                    }
                }
                // Fewer than three distractors means no suggestions for this word. A full set is
                // shuffled, so the target's position varies.
                if (suggestions.size() != 4) {
                    suggestions.clear();
                } else {
                    Collections.shuffle(suggestions);
                    wordSuggestions.put(word.getId(), suggestions);
                }
            }
        }
        List cards = new ArrayList<>(words.size());
        for (Word word : words) {
            List<Category> categories = wordCategoryMap.containsKey(word.getId())
                    ? wordCategoryMap.get(word.getId())
                    : Collections.emptyList();
            // targetCategories are the word's categories that are named in the language and appear
            // in categoryNames.
            List<Category> targetCategories = new ArrayList<>();
            for (Category category : categories) {
                if (!TextUtils.isEmpty(language.getWord(category)) && categoryNames != null && categoryNames.contains(category.getName())) {
                    targetCategories.add(category);
                }
            }
            WordCard card;
            card = new WordCard(
                    word,
                    exerciseType,
                    targetCategories,
                    categories,
                    wordSuggestions.containsKey(word.getId()) ? wordSuggestions.get(word.getId()) : Collections.emptyList());
            cards.add(card);
        }
        return cards;
    }

    /**
     * Sorts in place with compareCategories, using the locale resolved for the language's code.
     */
    private static void sortByCollation(Language language, List<Category> categories) {
        final Locale locale = LocaleResolver.resolve(language.getLowerCode()).getLocale();
        Collections.sort(categories, (o1, o2) -> compareCategories(language, locale, o1, o2));
    }

    /**
     * markWordKnown runs on subscription.
     */
    public Single<AnswerResult> markWordKnownAsync(Word word) {
        return Single.fromCallable(() -> markWordKnown(word));
    }

    public Single<Result<WordCard>> applyReviewResultAsync(long reviewedWordId, IntervalCalculator.SchedulerState newState,
                                                      Collection<Long> logIdsToDelete, Collection<Long> optionWordIds,
                                                      ExerciseType exerciseType) {
        // applyReviewResult takes newState before reviewedWordId, which is the reverse of this
        // method's parameter order.
        return Single.fromCallable(() -> applyReviewResult(newState, reviewedWordId, logIdsToDelete, exerciseType, optionWordIds));
    }

    /**
     * The Single ends in an error when load returns null, because RxJava rejects null from
     * fromCallable.
     */
    public Single<Word> observeWordById(Long wordId) {
        return Single.fromCallable(() -> getWord(wordId));
    }

    /**
     * Completable wrapper around replaceWordAudio for one word and variant.
     */
    public Completable applyWordChanges(Long wordId, Long regionId, List<SourceRecord> audios) {
        return Completable.fromAction(() -> replaceWordAudioInTransaction(wordId, regionId, audios));
    }

    /**
     * Replaces a word's audio list for one variant when the ordered ids differ. Old links are
     * deleted, new ones are inserted with ORD 1 to n, and old audio rows no longer linked to any
     * word are deleted. Example: [a, b] to [b, a] relinks b as 1 and a as 2 and deletes neither
     * audio.
     */
    public void replaceWordAudio(Long wordId, Long regionId, List<SourceRecord> audios) {
        List<String> audioIds = new ArrayList<>(audios.size());
        for (SourceRecord a : audios) {
            audioIds.add(a.getAudioId());
        }
        List<WordAudio> audioList = new ArrayList<>();
        StringBuilder query = new StringBuilder("SELECT ");
        SqlUtils.appendColumns(query, "WA", database.getWordAudioDao().getAllColumns());
        // A null regionId matches rows whose AUDIO.VAR is NULL, not every variant.
        query.append(" FROM WORD_AUDIO WA INNER JOIN AUDIO A ON A.ID = WA.AUDIO_ID")
                .append(" WHERE WA.WORD_ID = ").append(wordId).append(" AND ")
                .append(regionId == null ? "A.VAR IS NULL" : "A.VAR = " + regionId)
                .append(" ORDER BY WA.ORD ASC");
        Cursor cr = database.getDatabase().rawQuery(query.toString(), null);
        while (cr.moveToNext()) {
            audioList.add(database.getWordAudioDao().readEntity(cr, 0));
        }
        cr.close();
        List<String> existingIds = new ArrayList<>();
        for (WordAudio wa : audioList) {
            existingIds.add(wa.getAudioId());
        }
        // The same ids in the same order mean nothing changes; List.equals compares element by
        // element.
        if (existingIds.equals(audioIds)) {
            return;
        }
        List<WordAudio> newAudios = new ArrayList<>(audios.size());
        for (int i = 0; i < audios.size(); i++) {
            newAudios.add(new WordAudio(null, wordId, audios.get(i).getAudioId(), i + 1));
        }
        database.getWordAudioDao().deleteInTx(audioList);
        database.getWordAudioDao().insertInTx(newAudios);
        if (!existingIds.isEmpty()) {
            deleteUnusedAudio(new HashSet<>(existingIds));
        }
    }

    public Single<Word> copyWordAsync(Word word) {
        return Single.fromCallable(() -> copyWord(word));
    }

    /**
     * Blank input returns an empty list without a query. The trimmed text has the language's
     * article pattern removed once and is lowercased unless the language is case-sensitive. Region
     * and language are read at call time, not on subscription.
     */
    public Single<List<WordWithCategories>> searchWords(String query) {
        if (TextUtils.isEmpty(query)) {
            return Single.just(Collections.emptyList());
        }

        String trimmed = query.trim();
        if (TextUtils.isEmpty(trimmed)) {
            return Single.just(Collections.emptyList());
        }

        LocaleResolver localeResolver = LocaleResolver.resolve(WordHelper.getLanguageIso3());
        Long periodId = preferences.getRegion().getCode();
        Language language = preferences.getLanguage();
        Locale locale = localeResolver.getLocale();
        boolean caseSensitive = localeResolver.isCaseSensitive();
        Pattern pattern = localeResolver.getPattern();

        String normalizedQuery = pattern == null ? query.trim() : pattern.matcher(query.trim()).replaceFirst("");
        normalizedQuery = caseSensitive ? normalizedQuery : normalizedQuery.toLowerCase(locale);
        String finalQuery = normalizedQuery;
        return Single.fromCallable(() -> searchWordsInternal(caseSensitive, pattern, finalQuery, language, periodId));
    }

    /**
     * orderBy goes to queryWords as the category id. With BuildFlags.MOCK, a fixed list from
     * WordQueries is computed at call time instead.
     */
    public Single<List<Word>> observeWordList(String orderBy, SearchOptions filter) {
        if (BuildFlags.MOCK) {
            return Single.just(WordQueries.resetWordList(database));
        }
        return Single.fromCallable(() -> queryWords(orderBy, filter));
    }

    /**
     * Runs synchronously, covers all variants and downloads nothing.
     */
    public List<SourceRecord> getWordAudios(long wordId) {
        List<SourceRecord> audios = new ArrayList<>();
        StringBuilder query = new StringBuilder("SELECT ");
        SqlUtils.appendColumns(query, "A", database.getAudioDao().getAllColumns());
        query.append(" FROM WORD_AUDIO WA INNER JOIN AUDIO A ON A.ID = WA.AUDIO_ID")
                .append(" WHERE WA.WORD_ID = ").append(wordId).append(" ORDER BY WA.ORD ASC");
        Cursor cr = database.getDatabase().rawQuery(query.toString(), null);
        while (cr.moveToNext()) {
            audios.add(database.getAudioDao().readEntity(cr, 0));
        }
        cr.close();
        return audios;
    }

    public Single<SourceRecord> loadAudio(String audioId, boolean download) {
        return Single.fromCallable(() -> loadAudioOrThrow(audioId, download));
    }

    /**
     * A null regionId reads only records with a null VAR. Otherwise the variant is read, falling
     * back to those records.
     */
    public Single<List<SourceRecord>> observeWordAudios(long wordId, Long regionId,
                                                     boolean refresh, boolean removeNotDownloaded) {
        if (regionId == null) {
            return Single.fromCallable(() -> loadAudios(wordId, refresh, removeNotDownloaded));
        } else {
            return Single.fromCallable(() -> loadAudiosForVariant(wordId, regionId, refresh, removeNotDownloaded));
        }
    }

    /**
     * loadStatistics runs on subscription.
     */
    public Single<ReviewStats> observeReviewStats() {
        return Single.fromCallable(() -> loadStatistics());
    }

    public Single<List<Category>> observeCategories(CategoryFilter filter) {
        boolean withWordCounts = filter.withWordCounts;
        boolean withLearnedCounts = filter.withLearnedCounts;
        boolean withBuiltIn = filter.withBuiltIn;
        boolean withCustom = filter.withCustom;
        boolean withUnselected = filter.withUnselected;
        boolean withSelected = filter.withSelected;
        List excludedIds = filter.excludedIds;
        List onlyIds = filter.onlyIds;
        List wordStates = filter.wordStates;
        // With neither built-in nor custom categories, or neither selected nor unselected ones, the
        // result is empty and no query runs.
        if ((!withBuiltIn && !withCustom) ||
                (!withUnselected && !withSelected)) {
            return Single.just(Collections.emptyList());
        }
        // The filter's fields are copied before the callable, so later changes to filter do not
        // affect this query.
        return Single.fromCallable(() -> loadCategories(withWordCounts, withLearnedCounts, wordStates,
                withBuiltIn, withCustom, withUnselected, withSelected, excludedIds, onlyIds));
    }

    public Single<Category> observeCategory(String categoryName, boolean includeCount) {
        return Single.fromCallable(() -> loadCategory(categoryName, includeCount));
    }

    /**
     * isRussian turns on the category join and region filter in countWordsInternal, and
     * excludeSelected adds the language name and tag conditions. An empty states list gives 0
     * without a query. The condition, region and language are fixed at call time.
     */
    public Single<Integer> countWords(List<QueueState> states, boolean isRussian, boolean excludeSelected) {
        if (states.isEmpty()) {
            return Single.just(0);
        }
        String condition = buildQueueStateCondition(states, "W.");
        Long periodId = preferences.getRegion().getCode();
        Language language = preferences.getLanguage();
        return Single.fromCallable(() -> countWordsInternal(isRussian, condition, periodId, excludeSelected, language));
    }

    /**
     * Synchronous load by name; the result is null when the category is absent.
     */
    public Category findCategory(String name) {
        return database.getCategoryDao().load(name);
    }

    /**
     * words are inserted as new rows; the words in wordList that are not yet in targetCategory get
     * linked to it.
     */
    public Completable assignWordsToCategory(List<Word> words, List<WordCategories> wordList,
                                     String targetCategory, ProgressListener progress) {
        return Completable.fromAction(() -> assignWordsToCategoryInternal(words, progress, wordList, targetCategory));
    }

    public Single<DailyCounter> addToCounterAsync(Long categoryId, int weight) {
        return Single.fromCallable(() -> addToCounter(categoryId, weight));
    }

    public Single<List<Counts>> observeStudyCounts() {
        return Single.fromCallable(() -> loadStats());
    }

    public Single<Pair<Long, List<String>>> observeDueWords() {
        return Single.fromCallable(() -> loadEarliestWords());
    }

    /**
     * Counts pictures with content through countPictures; synced selects the variant joined to
     * words in study.
     */
    public Single<Integer> countNewWords(boolean synced) {
        return Single.fromCallable(() -> getWordCount(synced));
    }

    public Single<Result<Long>> observeOldestLogTime() {
        return Single.fromCallable(() -> getOldestUnflaggedLog());
    }

    public Single<Integer> observeFirstLogYear() {
        return Single.fromCallable(() -> getFirstLogYear());
    }

    public Single<DailyCounter> observeTodayCounter(Long categoryId) {
        return Single.fromCallable(() -> loadTodayCounter(categoryId));
    }

    public Single<Integer> countWordsToLearn(boolean conjunction, boolean fromStudyStartDate) {
        return Single.fromCallable(() -> countLearningWords(conjunction, fromStudyStartDate));
    }

    public Single<AnswerResult> resetWord(Word word) {
        return Single.fromCallable(() -> resetWordInternal(word));
    }

    public Single<Result<Long>> observeNextReviewTime() {
        return Single.fromCallable(() -> loadNextReviewTime());
    }

    public Completable renameCategory(String category, String title, String path) {
        return Completable.fromAction(() -> renameCategoryInternal(category, title, path));
    }

    public Completable mergeLearningWordModes(StudySettings oldSettings, StudySettings newSettings) {
        // Only a change from inactive to active schedules work. Any other change returns Completable.complete().
        if (!oldSettings.isActive() && newSettings.isActive()) {
            return Completable.fromAction(() -> mergeRecognitionAndReproduction());
        }
        return Completable.complete();
    }

    public Completable mergeLearnedWordModes(StudySettings oldSettings, StudySettings newSettings) {
        // Same rule as mergeLearningWordModes.
        if (!oldSettings.isActive() && newSettings.isActive()) {
            return Completable.fromAction(() -> migrateLearnedWords());
        }
        return Completable.complete();
    }

    public Single<Result<WordCard>> observePracticeSession(Long previousWordId, CardMode progress,
                                                            boolean includeNew,
                                                            boolean includeLearning,
                                                            boolean includeRepetition) {
        return Single.fromCallable(() -> getWordForSession(previousWordId, progress, includeNew, includeLearning, includeRepetition));
    }

    public Single<AnswerResult> rescheduleWordAsync(Word word, long delay) {
        return Single.fromCallable(() -> rescheduleWord(delay, word));
    }

    public Single<Pair<List<ImportedWord>, List<WordCategories>>> copyUniqueWordsAsync(List<ImportedWord> words, ProgressListener progress) {
        return Single.fromCallable(() -> copyUniqueWords(words, progress));
    }

    /**
     * Synchronous count of due learned words, using the study settings and selection scope and the
     * 30-second look-ahead.
     */
    public int getWordsInQueueCount() {
        Long now = System.currentTimeMillis() / 1000L;
        Long periodId = preferences.getRegion().getCode();
        Language language = preferences.getLanguage();
        return countWordsInQueue(now, periodId, language.getTag(), language.getNameKey(),
                preferences.getStudySettings(), preferences.getSelectionScope() == SelectionScope.SELECTED);
    }

    /**
     * Emits false when no word has this pair or when the deletion fails, and true otherwise.
     */
    public Single<Boolean> deleteByExternalSourceAsync(String extSource, String extSourceId) {
        return Single.fromCallable(() -> deleteByExternalSource(extSource, extSourceId));
    }

    public Completable removePictureAsync(Word word) {
        return Completable.fromAction(() -> removePicture(word));
    }

    /**
     * Returns a picture's bytes, downloading and storing them when missing. "url" sources are
     * fetched with a new OkHttpClient, passed through AppStoreUtils.prepareBitmap and re-encoded
     * as PNG. "user" sources have nothing to fetch, and other sources come from wordService.
     * Storing the bytes also updates the cached picture count. Any failure is printed and null is
     * returned; the network calls block the calling thread.
     */
    public ByteBuffer fetchPicture(PictureRecord record) {
        if (record.getData() != null) return ByteBuffer.wrap(record.getData());
        try {
            byte[] fileBytes;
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
                fileBytes = null;
            } else {
                fileBytes = wordService.getPicture(record.getSource(), record.getSourceId()).execute().body().bytes();
            }
            if (fileBytes != null) {
                record.setData(fileBytes);
                database.getPictureDao().update(record);
                appPrefs.setPicturesCount(countPictures(true));
                return ByteBuffer.wrap(fileBytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Completable removeWordAsync(Long wordId) {
        return removeWordsAsync(Collections.singletonList(wordId), null);
    }

    public Single<Category> addCategoryAsync(final Category options) {
        return Single.fromCallable(() -> addCategory(options));
    }

    /**
     * Returns null when the word's picture id has no row; otherwise returns fetchPicture's result.
     */
    public ByteBuffer getPictureBytes(final Word word) {
        final PictureRecord p = database.getPictureDao().load(word.getPictureId());
        if (p == null) return null;
        return fetchPicture(p);
    }

    /**
     * Null or empty categories remove all of the words' links.
     */
    public Completable removeWordsAsync(final Collection<Long> wordIds, final Collection<String> categories) {
        return Completable.fromAction(() -> removeWordsInTransaction(wordIds, categories));
    }

    public Single<Category> createCustomCategoryAsync(final String name, final String iconPath) {
        return Single.fromCallable(() -> createCustomCategory(name, iconPath));
    }

    public PictureRecord getPictureInfo(final Word word) {
        return database.getPictureDao().load(word.getPictureId());
    }

    public Completable clearCategoryAsync(final String category) {
        return Completable.fromAction(() -> clearCategoryInternal(category));
    }

    public Single<Word> addWordToCategoryAsync(final Word word, final String category, final boolean isNew) {
        return Single.fromCallable(() -> addWordToCategory(isNew, word, category));
    }

    public Single<List<Language>> observeCategoryLanguages() {
        return Single.fromCallable(this::loadCategoryLanguages);
    }

    public Single<AnswerResult> startLearningWordAsync(final Word markedWord, final ExerciseType exerciseType) {
        return Single.fromCallable(() -> startLearningWord(exerciseType, markedWord));
    }

    /**
     * Counts log rows, not words, in the PeriodBounds range that kept a word LEARNED or moved it
     * from LEARNED to COMPLETELY_LEARNED in either mode, leaving out rows with bit 1 or bit 2.
     */
    public int countDueWords() {
        return countLogEntries(Arrays.asList(
                Pair.create(QueueState.LEARNED, QueueState.LEARNED),
                Pair.create(QueueState.LEARNED, QueueState.COMPLETELY_LEARNED)
        ), ExerciseMode.RECOGNITION_OR_REPRODUCTION, PeriodBounds.getStart(), PeriodBounds.getEnd(), false, true);
    }

    public Completable resetProgressAsync() {
        return Completable.fromAction(this::resetProgress);
    }

    public Single<AnswerResult> checkAnswerAsync(final Word quizWord, final ExerciseType exerciseType) {
        return Single.fromCallable(() -> saveAnswer(quizWord, exerciseType));
    }

    public Single<Word> resetWordProgressAsync(final Long wordId, final boolean restartLearning) {
        return Single.fromCallable(() -> resetWordProgress(wordId, restartLearning));
    }

    public Single<AnswerResult> evaluateAnswerAsync(final Word word, final ExerciseType exerciseType) {
        return Single.fromCallable(() -> logReview(exerciseType, word));
    }

    /**
     * A null or empty list returns an empty list at once. Otherwise the words are reset on
     * subscription, and the same list is returned updated.
     */
    public Single<List<Word>> resetStudyProgressAsync(final List<Word> currentWords, final boolean restartLearning) {
        if (currentWords == null || currentWords.isEmpty()) {
            return Single.just(Collections.emptyList());
        }
        return Single.fromCallable(() -> resetStudyProgress(currentWords, restartLearning));
    }

    public Single<AnswerResult> scoreAnswerAsync(final Word word, final ExerciseType exerciseType) {
        return Single.fromCallable(() -> scoreAnswer(exerciseType, word));
    }

    /**
     * Returns the audio record with sourceId, inserting one with audioData when it is absent and
     * filling in audioData when the stored record has none. Existing data is never replaced.
     */
    public SourceRecord storeSource(final String sourceId, final byte[] audioData, final Long pictureId) {
        SourceRecord record = database.getAudioDao().load(sourceId);
        if (record == null) {
            record = new SourceRecord(sourceId, true, audioData, pictureId);
            database.getAudioDao().insert(record);
        }
        if (record.getData() == null) {
            record.setData(audioData);
            database.getAudioDao().save(record);
        }
        return record;
    }

    public Single<List<Counts>> getStatisticsAsync(final DateTime start, final DateTime end, final Period period) {
        return Single.fromCallable(() -> buildPeriodStatistics(period, start, end));
    }

    public Completable savePictureAsync(final Word word, String source, String sourceId, Bitmap image, boolean isPremium) {
        return Completable.fromAction(() -> updatePicture(word, source, sourceId, image, isPremium));
    }

    public Single<Boolean> hasAnyTranscriptionAsync() {
        return Single.fromCallable(this::hasAnyTranscription);
    }

    public Single<IntPair> observeStreaks() {
        return Single.fromCallable(this::computeStreaks);
    }

    /**
     * Encodes image as PNG; Android ignores the quality value for PNG, which is lossless. A null
     * image leads to a record without bytes.
     */
    public void savePicture(final Word word, final String source, final String sourceId, Bitmap image, boolean isPremium) throws IOException {
        byte[] data = null;
        if (image != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
            data = out.toByteArray();
            out.close();
        }
        savePictureBytes(word, source, sourceId, data, isPremium);
    }

    public Completable linkWordToCategory(final Long wordId, final String categoryId) {
        return linkWordsToCategory(Collections.singletonList(wordId), categoryId);
    }

    public Single<DailyProgress> observeDailyProgress(final DateTime from, final DateTime to) {
        return Single.fromCallable(() -> buildStatistics(from, to));
    }

    /**
     * The word's old picture is released first and deleted when no other word uses it. Then a
     * picture with the same source and source id is reused, or a new one is inserted, and the word
     * points to it. Re-saving a picture that only this word uses therefore deletes the row and
     * inserts a new one.
     */
    public void savePictureBytes(Word word, String source, String sourceId, byte[] imageBytes, boolean isPremium) {
        deleteUnusedPicture(word);
        Long pictureId;
        final List<PictureRecord> existing = database.getPictureDao().queryRaw(" WHERE SOURCE = ? AND SOURCE_ID = ? LIMIT 1", source, sourceId);
        if (existing.isEmpty()) {
            PictureRecord record = new PictureRecord(null, source, sourceId, imageBytes, isPremium);
            pictureId = database.getPictureDao().insertOrReplace(record);
            appPrefs.setPicturesCount(countPictures(true));
        } else {
            pictureId = existing.get(0).getId();
        }
        word.setPictureId(pictureId);
        database.getWordDao().update(word);
    }

    public Completable linkWordsToCategory(final List<Long> wordIds, final String categoryId) {
        return Completable.fromAction(() -> linkWordsInTransaction(wordIds, categoryId));
    }

    public Maybe<Word> getWordObservable(final Long wordId, final boolean markVisited) {
        return Maybe.fromCallable(() -> loadWord(wordId, markVisited));
    }

    /**
     * Text that is empty or shorter than minQueryLength gives an empty list. Otherwise
     * searchInternal runs on subscription and stops early if disposed.
     */
    public Single<List<SearchResult>> getTranslationsAsync(final String text, final int minQueryLength) {
        if (TextUtils.isEmpty(text) || text.length() < minQueryLength) {
            return Single.just(Collections.emptyList());
        }
        return Single.create(emitter -> searchInternal(text, emitter));
    }

    // Clears the review log and rebuilds a simulated learning history over the past days.
    public void resetSchedule() {
        database.getLogEntryDao().deleteAll();
        // Every word goes back to NEW before the history is built, as in resetProgress but without
        // a transaction.
        database.getDatabase().execSQL("UPDATE WORD SET Q_REC = " + QueueState.NEW.getCode() + ", Q_REP = " + QueueState.NEW.getCode() +
                        ", T_REC = NULL, T_REP = NULL, I_REC = NULL, I_REP = NULL, S_REC = 0, S_REP = 0, E_REC = ?, E_REP = ?, F_REC = ?, F_REP = ?",
                new Object[]{2.5f, 2.5f, 0, 0});
        // The cast is safe because the value is capped at 120. For example, if count() returns 600
        // this gives 50, and any result of 1440 or more gives 120.
        final int days = (int) Math.min(120L, database.getWordDao().count() / 12);
        final long maxInterval = IntervalCalculator.getMaxInterval(preferences);
        DateTime today = DateTime.today(Calendar.getInstance().getTimeZone());
        // now is the start of tomorrow in Unix seconds, the cut-off for the replayed reviews
        // below.
        long now = today.plusDays(1).getMilliseconds(TimeZone.getDefault()) / 1000L;
        // The simulation starts days days before today and includes today.
        DateTime day = today.minusDays(days);
        int newCount = 0;
        final List<LogEntry> logEntries = new ArrayList<>();
        final List<Word> processedWords = new ArrayList<>();
        // Each outer pass handles one day. The new and known counts are drawn afresh on
        // every pass.
        while (day.lteq(today)) {
            // Each day takes 4 to 8 new words.
            newCount = 4 + random.nextInt(5);
            // Only words not yet handled whose queue columns are both 0 are taken; idsToString
            // gives "0" for the empty list on the first pass.
            for (Word word : database.getWordDao().queryRaw(" WHERE ID NOT IN (" + idsToString(processedWords) + ") AND q_rec = 0 AND q_rep = 0 LIMIT " + newCount)) {
                processedWords.add(word);
                long timestamp = day.getMilliseconds(TimeZone.getDefault()) / 1000L;
                word.setQueueRecognition(QueueState.LEARNED);
                word.setQueueReproduction(QueueState.LEARNED);
                word.setTsLastRecognition(timestamp);
                word.setTsLastReproduction(timestamp);
                word.setStepRecognition(1);
                word.setStepReproduction(1);
                // First intervals come from calculateInterval with a previous interval of 0 and
                // the configured maximum.
                word.setIntervalRecognition(IntervalCalculator.calculateInterval(word.getStepRecognition(), word.getEfRecognition(), 0L, maxInterval));
                word.setIntervalReproduction(IntervalCalculator.calculateInterval(word.getStepReproduction(), word.getEfReproduction(), 0L, maxInterval));
                logEntries.add(new LogEntry(null, timestamp, DateTime.forInstant(timestamp * 1000L, TimeZone.getDefault()).format("YYYY-MM-DD"), word.getId(), ExerciseType.RECOGNITION.getCode(), QueueState.NEW_IN_PROGRESS.getCode(), 1L, QueueState.LEARNED.getCode(), 0L));
                logEntries.add(new LogEntry(null, timestamp, DateTime.forInstant(timestamp * 1000L, TimeZone.getDefault()).format("YYYY-MM-DD"), word.getId(), ExerciseType.REPRODUCTION.getCode(), QueueState.NEW_IN_PROGRESS.getCode(), 1L, QueueState.LEARNED.getCode(), 0L));
                // Replays reviews until the word is completely learned or today is reached.
                while (true) {
                    // Each round moves both modes forward by the recognition interval and raises
                    // both steps. Both log rows store the recognition step and the recognition
                    // queue.
                    timestamp += word.getIntervalRecognition();
                    int stepRec = word.getStepRecognition();
                    word.setTsLastRecognition(timestamp);
                    word.setTsLastReproduction(timestamp);
                    word.setStepRecognition(word.getStepRecognition() + 1);
                    word.setStepReproduction(word.getStepReproduction() + 1);
                    word.setIntervalRecognition(IntervalCalculator.calculateInterval(word.getStepRecognition(), word.getEfRecognition(), word.getIntervalRecognition(), maxInterval));
                    word.setIntervalReproduction(IntervalCalculator.calculateInterval(word.getStepReproduction(), word.getEfReproduction(), word.getIntervalReproduction(), maxInterval));
                    // A null interval, or one at or above the maximum, ends learning in both
                    // modes.
                    if (word.getIntervalRecognition() == null || word.getIntervalRecognition() >= maxInterval) {
                        word.setQueueRecognition(QueueState.COMPLETELY_LEARNED);
                        word.setIntervalRecognition(null);
                        word.setStepRecognition(0);
                        word.setQueueReproduction(QueueState.COMPLETELY_LEARNED);
                        word.setIntervalReproduction(null);
                        word.setStepReproduction(0);
                    }
                    logEntries.add(new LogEntry(null, timestamp, DateTime.forInstant(timestamp * 1000L, TimeZone.getDefault()).format("YYYY-MM-DD"), word.getId(), ExerciseType.RECOGNITION.getCode(), QueueState.LEARNED.getCode(), stepRec, word.getQueueRecognition(), 0L));
                    logEntries.add(new LogEntry(null, timestamp, DateTime.forInstant(timestamp * 1000L, TimeZone.getDefault()).format("YYYY-MM-DD"), word.getId(), ExerciseType.REPRODUCTION.getCode(), QueueState.LEARNED.getCode(), stepRec, word.getQueueRecognition(), 0L));
                    // Reviews keep being logged while they fall before now. The first review at or
                    // after now is still logged, and then the loop stops, as it also does once the
                    // word is completely learned.
                    if (word.getQueueRecognition() != QueueState.COMPLETELY_LEARNED.getCode() && timestamp < now) {
                        continue;
                    }
                    break;
                }
            }
            // Each day, 0 to 4 words are marked already known, with two log rows each moving from
            // NEW.
            int known = random.nextInt(5);
            for (Word word : database.getWordDao().queryRaw(" WHERE ID NOT IN (" + idsToString(processedWords) + ") AND q_rec = 0 AND q_rep = 0 LIMIT " + known)) {
                processedWords.add(word);
                long timestamp = day.getMilliseconds(TimeZone.getDefault()) / 1000L;
                word.setQueueRecognition(QueueState.ALREADY_KNOWN);
                word.setQueueReproduction(QueueState.ALREADY_KNOWN);
                word.setTsLastRecognition(timestamp);
                word.setTsLastReproduction(timestamp);
                word.setStepRecognition(0);
                word.setStepReproduction(0);
                word.setIntervalRecognition(null);
                word.setIntervalReproduction(null);
                logEntries.add(new LogEntry(null, timestamp, DateTime.forInstant(timestamp * 1000L, TimeZone.getDefault()).format("YYYY-MM-DD"), word.getId(), ExerciseType.RECOGNITION.getCode(), QueueState.NEW.getCode(), 0L, QueueState.ALREADY_KNOWN.getCode(), 0L));
                logEntries.add(new LogEntry(null, timestamp, DateTime.forInstant(timestamp * 1000L, TimeZone.getDefault()).format("YYYY-MM-DD"), word.getId(), ExerciseType.REPRODUCTION.getCode(), QueueState.NEW.getCode(), 0L, QueueState.ALREADY_KNOWN.getCode(), 0L));
            }
            day = day.plusDays(1);
        }
        // Tops up today's words in progress. Example: with a limit of 10 and a last-day newCount
        // of 6, 4 more words start learning today at step 1 with an interval of 30.
        final Long limit = preferences.getNewWordsPerDay();
        if (limit != null && newCount < limit) {
            newCount = limit.intValue() - newCount;
            for (Word word : database.getWordDao().queryRaw(" WHERE ID NOT IN (" + idsToString(processedWords) + ") AND q_rec = 0 AND q_rep = 0 LIMIT " + newCount)) {
                processedWords.add(word);
                long timestamp = today.getMilliseconds(TimeZone.getDefault()) / 1000L;
                word.setQueueRecognition(QueueState.NEW_IN_PROGRESS);
                word.setQueueReproduction(QueueState.NEW_IN_PROGRESS);
                word.setTsLastRecognition(timestamp);
                word.setTsLastReproduction(timestamp);
                word.setStepRecognition(1);
                word.setStepReproduction(1);
                word.setIntervalRecognition(30L);
                word.setIntervalReproduction(30L);
            }
        }
        // Log rows and changed words are written at the end, in two batches.
        database.getLogEntryDao().insertInTx(logEntries);
        database.getWordDao().saveInTx(processedWords);
    }

    public Single<Category> setCategorySelectedAsync(final String category, final boolean selected) {
        return Single.fromCallable(() -> setCategorySelected(category, selected));
    }

    public Completable deleteCategoryAsync(final String category) {
        return Completable.fromAction(() -> deleteCategory(category));
    }

    public Single<DailyCounter> recordLastWordAsync(final Long wordId, final Long categoryId) {
        return Single.fromCallable(() -> recordLastWord(wordId, categoryId));
    }

    public Completable updateSelectedCategoriesAsync(final List<String> categories) {
        return Completable.fromAction(() -> updateSelectedCategories(categories));
    }

    /**
     * NONE keeps SQLite's order, RANDOM orders in SQL, ALPHABET sorts in Java with
     * compareByWordIgnoringCase, and WORD_IDS_PASSED keeps the order of the given ids.
     */
    public enum SelectionMode {
        NONE,
        RANDOM,
        ALPHABET,
        WORD_IDS_PASSED
    }

    /**
     * Immutable counts for one range. computeWordCounts fills newCount, learningCount,
     * learnedCount and completedCount in that order, and loadStats fills only newCount.
     */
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
         * Sum of the four counts. Each is a distinct-word count of its own, so a word counted in
         * two of them adds to the total twice.
         */
        public int getTotal() {
            return newCount + learningCount + learnedCount + completedCount;
        }

        public boolean hasNew() {
            return newCount > 0;
        }
    }

    /**
     * Built by buildStatistics: dayIndex holds the number of words in progress, current holds the
     * all-time counts, and nextStats holds the counts for the requested range.
     */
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

    public enum Period {
        DAY,
        WEEK,
        MONTH
    }

    /**
     * computeStreaks puts the current streak in first and the longest streak in second.
     */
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
     * Keeps the array reference passed in, without copying it.
     */
    public static class AudioData {
        public final byte[] data;

        public AudioData(byte[] data) {
            this.data = data;
        }
    }
}
