/*
 * Runs a hands-free slideshow of flashcards in a notification. A start intent names categories and
 * a first-side option; their words are loaded off the main thread with duplicates dropped, then
 * each word is posted to one notification, and the next is scheduled WORD_DELAY_MS later on a
 * main-looper handler. Pause intents switch between PLAYING and PAUSED by removing or re-posting
 * the same showNextWord runnable. A dismiss intent stops the service, whose onDestroy cancels
 * pending work and the notification. A new start intent first stops the browse in progress, so the
 * shared words, position and state always belong to one run.
 */
package ru.prideren.englishwords.browseflashcards;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.Nullable;

import errors.ErrorHandler;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.inject.Inject;

import ru.prideren.data.entities.db.Word;
import ru.prideren.data.preferences.AppPreferences;
import ru.prideren.data.repository.WordRepository;
import ru.prideren.englishwords.EnglishWordsApp;
import ru.prideren.englishwords.NotificationHelper;
import ru.prideren.englishwords.browseflashcardssetup.BrowseFlashcardsSetupActivity;

import sorting.SearchOptions;

/**
 * Shows the words of the chosen categories one by one in a notification, hands-free. The
 * notification's pause button and its dismissal come back here as intents.
 */
public class BrowseFlashcardsService extends Service {

    /**
     * The state picks what the notification shows and whether a pause intent has any effect;
     * FINISHED is also the state before a load completes and after stopBrowsing.
     */
    public enum State {
        PLAYING,
        PAUSED,
        FINISHED
    }

    private static final String ACTION_START = "ru.prideren.italianwords.browseflashcards.START";
    private static final String ACTION_PAUSE = "ru.prideren.italianwords.browseflashcards.PAUSE";
    private static final String ACTION_DISMISS = "ru.prideren.italianwords.browseflashcards.DISMISS";
    private static final String EXTRA_CATEGORIES = "categories";
    private static final String EXTRA_FIRST_WORD = "first_word";

    /** The positions of Language's browse_flashcards_first_word_options arrays. */
    private static final int FIRST_WORD_ORIGINAL = 0;
    /**
     * Any option other than these two, such as 2, makes showWord pick the side at random for each
     * word.
     */
    private static final int FIRST_WORD_TRANSLATION = 1;

    /**
     * Used both between words and after resuming from pause, so resuming waits the full 5000 ms
     * again rather than the time left.
     */
    static final long WORD_DELAY_MS = 5000;

    @Inject
    WordRepository repository;
    @Inject
    AppPreferences preferences;
    @Inject
    ErrorHandler errorHandler;

    /**
     * Bound to the main looper, so timed steps run on the same thread as onStartCommand and the Rx
     * results, and the fields below are only touched there.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One instance is kept so that removeCallbacks cancels exactly what postDelayed scheduled.
     */
    private final Runnable showNextWord = this::showNextWord;
    private final Random random = new Random();
    private NotificationHelper notificationHelper;
    /**
     * Disposed by stopBrowsing, so a load from an earlier start cannot replace the list of a newer
     * one.
     */
    private Disposable loading;

    private List<Word> words = new ArrayList<>();
    private int position;
    private int firstWordOption;
    /**
     * Set once per word in showWord and reused by later reposts, such as a pause, so the sides do
     * not flip on the same word.
     */
    private boolean originalFirst;
    private State state = State.FINISHED;

    public static Intent getStartIntent(Context context, ArrayList<String> categoryNames, int firstWordOption) {
        return new Intent(context, BrowseFlashcardsService.class).setAction(ACTION_START)
                .putStringArrayListExtra(EXTRA_CATEGORIES, categoryNames)
                .putExtra(EXTRA_FIRST_WORD, firstWordOption);
    }

    public static Intent getPauseIntent(Context context) {
        return new Intent(context, BrowseFlashcardsService.class).setAction(ACTION_PAUSE);
    }

    public static Intent getDismissIntent(Context context) {
        return new Intent(context, BrowseFlashcardsService.class).setAction(ACTION_DISMISS);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EnglishWordsApp.getInstance().getAppComponent().inject(this);
        notificationHelper = new NotificationHelper(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_START.equals(action)) {
            // A missing first-word extra falls back to showing the original first.
            start(intent.getStringArrayListExtra(EXTRA_CATEGORIES), intent.getIntExtra(EXTRA_FIRST_WORD, FIRST_WORD_ORIGINAL));
        } else if (ACTION_PAUSE.equals(action)) {
            togglePause();
        } else if (ACTION_DISMISS.equals(action)) {
            stopSelf();
        }
        // START_NOT_STICKY: if the system kills the service it is not recreated, so an interrupted
        // browse is not resumed.
        return START_NOT_STICKY;
    }

    private void start(List<String> categoryNames, int firstWordOption) {
        // Clears the previous run before loading, so its delayed step cannot advance through the
        // new list.
        stopBrowsing();
        this.firstWordOption = firstWordOption;
        loading = Single.fromCallable(() -> loadWords(categoryNames))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onWordsLoaded, e -> {
                    errorHandler.report(e);
                    stopSelf();
                });
    }

    /** A word in several of the chosen categories is shown once. */
    private List<Word> loadWords(List<String> categoryNames) {
        // Keyed by id with insertion order kept: categories A=[1,2] and B=[2,3] give [1,2,3], word
        // 2 keeping its first place.
        Map<Long, Word> byId = new LinkedHashMap<>();
        for (String name : categoryNames) {
            // blockingGet waits on the io thread for each category's list in turn.
            for (Word word : repository.observeWordList(name, SearchOptions.DEFAULT).blockingGet()) {
                byId.put(word.getId(), word);
            }
        }
        return new ArrayList<>(byId.values());
    }

    private void onWordsLoaded(List<Word> loaded) {
        // With no words at all, the service ends without posting a notification.
        if (loaded.isEmpty()) {
            stopSelf();
            return;
        }
        words = loaded;
        position = 0;
        // PLAYING is set before showWord, because showWord only schedules the next step while
        // playing.
        state = State.PLAYING;
        showWord();
    }

    private void showNextWord() {
        // At the last word, the state becomes FINISHED and the notification is reposted, so that
        // word stays on screen and nothing more is scheduled; with 3 words, positions 0, 1 and 2
        // are shown, and the step after 2 finishes.
        if (position + 1 < words.size()) {
            position++;
            showWord();
        } else {
            state = State.FINISHED;
            postNotification();
        }
    }

    private void showWord() {
        // ORIGINAL always puts the original first, TRANSLATION never does, and any other value
        // flips a coin.
        originalFirst = firstWordOption == FIRST_WORD_ORIGINAL
                || (firstWordOption != FIRST_WORD_TRANSLATION && random.nextBoolean());
        postNotification();
        if (state == State.PLAYING) handler.postDelayed(showNextWord, WORD_DELAY_MS);
    }

    private void togglePause() {
        // Only PLAYING and PAUSED respond; a FINISHED browse ignores the pause button.
        if (state == State.PLAYING) {
            state = State.PAUSED;
            handler.removeCallbacks(showNextWord);
            postNotification();
        } else if (state == State.PAUSED) {
            state = State.PLAYING;
            postNotification();
            handler.postDelayed(showNextWord, WORD_DELAY_MS);
        }
    }

    private void postNotification() {
        // Relies on words being non-empty; each path that reaches here runs after onWordsLoaded
        // has accepted a non-empty list.
        Word word = words.get(position);
        String original = word.getWord();
        String translation = preferences.getLanguage().getWordText(word);
        // FLAG_IMMUTABLE exists from API 23 (M) on; older versions pass no flags.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                BrowseFlashcardsSetupActivity.createIntent(this), flags);
        // Every post uses the HANDS_FREE id, so each word replaces the previous notification, and
        // onDestroy can cancel it by that id.
        getNotificationManager().notify(NotificationHelper.NotificationId.HANDS_FREE.id,
                notificationHelper.buildNotification(position, words.size(),
                        originalFirst ? original : translation, originalFirst ? translation : original,
                        state, contentIntent));
    }

    private void stopBrowsing() {
        if (loading != null) loading.dispose();
        handler.removeCallbacks(showNextWord);
        state = State.FINISHED;
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        stopBrowsing();
        getNotificationManager().cancel(NotificationHelper.NotificationId.HANDS_FREE.id);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
