/*
 * Drives a practice loop. showNextCard reads today's progress, passes the day's new-word count and
 * the daily limit into a practice-session query, and shows the card it returns. An answer button
 * calls recordAnswer, which sends one of four repository updates and, once that completes, asks
 * for the next card, naming the word just answered. The card field is the only state between these
 * steps, and it is cleared as soon as an answer is taken. When the session has no card left, the
 * screen shows a toast and closes. Many of WordCardView's host and action callbacks are left empty
 * here.
 */
package ru.prideren.englishwords.learning;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.TimeZone;

import javax.inject.Inject;

import app.category.format.QueueState;
import app.ui.words.WordSpeaker;
import cards.WordLevels;
import config.FeatureFlags;
import core.CardMode;
import exercise.AnswerResult;
import hirondelle.date4j.DateTime;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import paywall.PremiumSource;
import pictures.AvailabilityChecker;
import res.Strings;
import ru.prideren.data.entities.db.Example;
import ru.prideren.data.entities.db.Word;
import ru.prideren.data.preferences.AppPreferences;
import ru.prideren.data.repository.WordRepository;
import ru.prideren.englishwords.EnglishWordsApp;
import ru.prideren.englishwords.addword.EditWordActivity;
import ru.prideren.englishwords.product.PremiumFragment;
import ru.prideren.englishwords.widget.WordCardView;
import training.ExerciseType;
import training.WordCard;
import util.FieldHelper;
import util.PictureLoader;

/**
 * The learning screen: the practice session's cards one by one in a WordCardView. The two buttons
 * under a card record the answer (the positive one: already known, memorized or remembered; the
 * other: start learning, or learn it again), then the next card is shown.
 */
public class LearningActivity extends AppCompatActivity
        implements WordCardView.WordCardActions, WordCardView.WordCardHost {

    @Inject
    WordRepository repository;
    @Inject
    AppPreferences preferences;
    @Inject
    FeatureFlags featureFlags;
    @Inject
    AvailabilityChecker availabilityChecker;
    @Inject
    WordSpeaker wordSpeaker;

    private final CompositeDisposable disposables = new CompositeDisposable();
    private WordCardView cardView;
    private WordCard card;

    public static Intent createIntent(Context context) {
        return new Intent(context, LearningActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EnglishWordsApp.getInstance().getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
        cardView = new WordCardView(this);
        setContentView(cardView);
        cardView.setDependencies(featureFlags, preferences, new PictureLoader(repository), availabilityChecker,
                new FieldHelper(), this, this);
        // null: there is no previous word before the first card.
        showNextCard(null);
    }

    @Override
    protected void onDestroy() {
        // Drops pending loads and answers, so their results do not reach the card view after the
        // screen is gone.
        disposables.clear();
        wordSpeaker.stop();
        super.onDestroy();
    }

    private void showNextCard(Long previousWordId) {
        // Today's new words done are the day's count of words that left learning (from the LOG).
        Long limit = preferences.getNewWordsPerDay();
        DateTime today = DateTime.today(TimeZone.getDefault());
        // A one-day range from today to tomorrow in the device's default time zone.
        disposables.add(repository.observeDailyProgress(today, today.plusDays(1))
                .flatMap(day -> repository.observePracticeSession(previousWordId, new CardMode(false, false,
                        limit == null ? null : limit.intValue(), day.getNextStats().getNewCount()), true, true, true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // An empty session ends the screen with a message instead of showing a card.
                    if (!result.isPresent()) {
                        Toast.makeText(this, Strings.learning_no_words, Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }
                    card = result.get();
                    cardView.setNewWord(card);
                }, Throwable::printStackTrace));
    }

    /**
     * The positive button is the right one when the buttons are swapped, else the left one (see
     * WordCardView.showNewWord).
     */
    private void recordAnswer(boolean rightButton) {
        // Taps are ignored while no card is shown, including the time between an answer and the
        // next card.
        if (card == null) return;
        // When swapping is off, the left button (rightButton false) is positive; when swapping is
        // on, the right one is.
        boolean positive = rightButton == preferences.isSwapSwipeButtons();
        Word word = card.getWord();
        ExerciseType type = card.getType();
        // A new word is marked known on a positive answer, or starts learning on a negative one;
        // any other word is checked on a positive answer and scored on a negative one.
        boolean isNew = WordLevels.getState(word) == QueueState.NEW;
        Single<AnswerResult> answer = positive
                ? (isNew ? repository.markWordKnownAsync(word) : repository.checkAnswerAsync(word, type))
                : (isNew ? repository.startLearningWordAsync(word, type) : repository.scoreAnswerAsync(word, type));
        // Cleared before the async update, so a second tap cannot record the same card twice.
        card = null;
        disposables.add(answer.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> showNextCard(word.getId()), Throwable::printStackTrace));
    }

    // --- WordCardHost ---

    @Override
    public boolean isPending() {
        // The host's queries return fixed answers here: pending, hint available and pending hint
        // are all true.
        return true;
    }

    @Override
    public boolean isHintAvailable() {
        return true;
    }

    @Override
    public void setCardOpen(boolean open) {
    }

    @Override
    public void onLeftAction() {
        recordAnswer(false);
    }

    @Override
    public void onRightAction() {
        recordAnswer(true);
    }

    @Override
    public void onCardOpened() {
    }

    @Override
    public void onPrepareHint() {
    }

    @Override
    public boolean hasPendingHint() {
        return true;
    }

    @Override
    public String getWordLabel(Word word, ExerciseType type) {
        // The label comes from the language's card-mode array: index 0 for RECOGNITION, index 1
        // for every other exercise type.
        return getResources().getStringArray(preferences.getLanguage().getCardModeOptionsRes())
                [type == ExerciseType.RECOGNITION ? 0 : 1];
    }

    // --- WordCardActions ---

    @Override
    public void onHintRequested(String word, WordCard card) {
    }

    @Override
    public void onEditStarted(WordCard card, EditText editField) {
    }

    @Override
    public void onDetailsRequested(WordCard card) {
        startActivity(EditWordActivity.createEditIntent(this, card.getWord()));
    }

    @Override
    public void onPlayRequested(WordCard card) {
        wordSpeaker.speak(card.getWord().getWord(), card.getWord().getId(), false, false, this);
    }

    @Override
    public void onExamplePlay(WordCard card, Example example) {
        // Every "#" is removed from the example sentence before it is spoken.
        wordSpeaker.speak(example.getSentence().replace("#", ""), card.getWord().getId(), false, false, this);
    }

    @Override
    public void onAnswerSubmitted(String answer, WordCard card) {
    }

    @Override
    public void onFieldFocused(EditText editText) {
    }

    @Override
    public void onKnownWord(WordCard card) {
    }

    @Override
    public void onSkipRequested() {
        // Skipping is not handled on this screen; a premium fragment is added instead, with
        // LEARNING given as the place it came from.
        getSupportFragmentManager().beginTransaction()
                .add(PremiumFragment.newInstance(PremiumSource.LEARNING), "learning_premium")
                .commit();
    }

    @Override
    public void onCardRevealed() {
    }

    @Override
    public void onCloseHint() {
    }

    @Override
    public void onStatusChanged(WordCard card, boolean forward) {
    }
}
