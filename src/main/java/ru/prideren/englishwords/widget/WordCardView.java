/*
 * A swipe-deck card that shows one word exercise: it inflates its layout, binds the child views
 * through the holder, and fills them from a WordCard once dependencies are supplied.
 * setDependencies must be called before setCard, setNewWord or restoreCard, because those paths
 * dereference settings, pictureStatus, fieldHelper, actionListener and hostCallbacks. User actions
 * are handled on the card itself and reported outward through WordCardActions, while WordCardHost
 * answers hint and pending questions and receives the open state. These actions are revealing,
 * typing an answer with three tries, picking one of several variants, asking for a typo hint and
 * toggling example translations. Mutable state shared by the handlers includes card, checker,
 * attempts, revealed, fadeAnimator, watchTextChanges and transitionRunning.
 */
package ru.prideren.englishwords.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.LocaleList;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.transition.AutoTransition;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import app.category.format.Language;
import app.category.format.QueueState;

import app.model.Category;

import util.Animations;
import util.AnswerChecker;
import util.FieldHelper;
import util.PictureLoader;
import app.ui.words.WordHelper;

import config.FeatureFlags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import locale.LocaleResolver;

import training.ExerciseType;
import training.WordCard;

import cards.HintMode;
import cards.WordCardHolder;
import cards.WordLevels;

import ru.prideren.data.entities.db.Example;
import ru.prideren.data.entities.db.Word;
import ru.prideren.data.preferences.AppPreferences;
import ru.prideren.englishwords.word.SwipeButton;
import ru.prideren.englishwords.word.WordPager;

import modes.PictureMode;
import modes.PronunciationMode;

import config.BuildFlags;
import res.Colors;
import res.Drawables;
import res.Ids;
import res.Layouts;
import res.Strings;

import pictures.AvailabilityChecker;

/**
 * Карточка слова для свайп-колоды.
 * Содержит всю визуальную логику отображения слова.
 * Зависимости за пределами UI-уровня передаются через {@link #setDependencies}.
 */
public class WordCardView extends FrameLayout {
	/**
	 * Holds references to the inflated child views; it is bound once in the constructor, right
	 * after the layout is inflated into this view.
	 */
	private final WordCardHolder holder = new WordCardHolder();

	// Ресурсы, переданные через setDependencies()
	private FeatureFlags presenter;
	/**
	 * Null until setDependencies runs; isBound uses this field as the signal that dependencies
	 * were supplied.
	 */
	private AppPreferences settings;
	private PictureLoader pictureLoader;
	private AvailabilityChecker pictureStatus;
	private FieldHelper fieldHelper;
	private WordCardActions actionListener;
	private WordCardHost hostCallbacks;

	/**
	 * The running typo-hint colour animation, or null. It is ended before a new answer check or
	 * hint, and by textWatcher when the text changes.
	 */
	private Animator fadeAnimator;
	/**
	 * Set to false while the card edits the input text itself, so textWatcher does not treat those
	 * edits as user typing.
	 */
	private boolean watchTextChanges = true;

	/**
	 * Tries used on the current card, shared by typed answers (capped at 3) and variant picks
	 * (capped at 1); reset to 0 by setCard and setNewWord.
	 */
	private int attempts;
	/**
	 * Built per card by WordHelper.createHintItem; it is used to check answers, to build typo
	 * hints and to supply the input placeholder.
	 */
	private AnswerChecker.Checker checker;
	/**
	 * Set by setCardOpenMode and cleared only by setNewWord, so setCard keeps it; bindWord reads
	 * it to decide whether a picture stays covered.
	 */
	private boolean revealed;
	private WordCard card;
	/**
	 * True while an example expand or collapse transition is running, so onExampleToggle ignores
	 * taps until the transition ends, is cancelled or is paused.
	 */
	private boolean transitionRunning;
	/**
	 * Shared ARGB interpolator used to precompute the step colours of the typo-hint span.
	 */
	private static final ArgbEvaluator colorEvaluator = new ArgbEvaluator();

	public WordCardView(Context context) {
		this(context, null);
	}

	public WordCardView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Inflates the word layout into this FrameLayout and binds the holder to it; the shorter
	 * constructors delegate here with null attributes and style 0.
	 */
	public WordCardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflate(context, Layouts.inc_word_swipe, this);
		holder.bind(this);
	}

	/**
	 * Передаёт все зависимости, необходимые для работы карточки.
	 * Без их вызова карточка не может корректно работать.
	 */
	public void setDependencies(FeatureFlags flags,
								AppPreferences prefs, PictureLoader loader, AvailabilityChecker status,
								FieldHelper helper, WordCardActions actions, WordCardHost host) {
		this.presenter = flags;
		this.settings = prefs;
		this.pictureLoader = loader;
		this.pictureStatus = status;
		this.fieldHelper = helper;
		this.actionListener = actions;
		this.hostCallbacks = host;
	}

	/**
	 * True once setDependencies has been given non-null preferences.
	 */
	public boolean isBound() {
		return settings != null;
	}

	/**
	 * Focus is requested only while the input container is visible, so a hidden field never takes
	 * the keyboard.
	 */
	public void focusInput() {
		if (holder.inputContainer.getVisibility() == VISIBLE) {
			holder.inputField.requestFocus();
		}
	}

	/**
	 * Opens the current card, so a card must already be set. When partialOpen is true the backward
	 * status change is not reported.
	 */
	public void restoreCard(boolean animate, boolean partialOpen) {
		setCardOpenMode(animate);
		if (!partialOpen) {
			actionListener.onStatusChanged(card, false);
		}
	}

	/**
	 * Exposes the bound view holder to callers.
	 */
	public WordCardHolder getHolder() {
		return holder;
	}

	/**
	 * Привязывает карточку, не сбрасывая её текущее состояние.
	 */
	public void setCard(WordCard card) {
		// Rebinds the card without touching revealed, so an already opened card keeps its pictures
		// uncovered.
		this.card = card;
		final ExerciseType type = card.getType();
		// The checker is built before bindCard because bindWord reads checker.placeholder for the
		// input hint.
		checker = WordHelper.createHintItem(
				type == ExerciseType.RECOGNITION, settings.getLanguage(), card.getWord(), settings, getContext());
		attempts = 0;
		bindCard(card);
		// Because && binds tighter than ||, this reads as revealed OR (RECOGNITION AND WITH_WORD
		// mode); an empty transcription is set GONE instead of VISIBLE.
		if (revealed || type == ExerciseType.RECOGNITION && WordHelper.getDefaultMode() == HintMode.WITH_WORD) {
			holder.transcriptionText.setVisibility(TextUtils.isEmpty(holder.transcriptionText.getText()) ? GONE : VISIBLE);
		}
	}

	/**
	 * Привязка нового слова с полным сбросом состояния карточки.
	 */
	public void setNewWord(WordCard card) {
		// Full reset for a new word: revealed and attempts are cleared, bindCard fills the texts,
		// and then showNewWord sets every view's visibility.
		this.card = card;
		// As in setCard, the checker must exist before bindCard reads its placeholder.
		checker = WordHelper.createHintItem(
				card.getType() == ExerciseType.RECOGNITION, settings.getLanguage(), card.getWord(), settings, getContext());
		revealed = false;
		attempts = 0;
		bindCard(card);
		// showNewWord runs after bindCard because it chooses transcription visibility from the
		// text that bindWord has just set.
		showNewWord(card);
		// In SIMPLE_MODE the card opens at once by clicking reveal programmatically, which runs
		// onRevealClick and reports a forward status change.
		if (BuildFlags.SIMPLE_MODE) {
			holder.revealButton.performClick();
		}
	}

	/**
	 * Подсвечивает подсказку свайпа для текущего направления.
	 */
	public void setSwipeHintsHighlight(WordPager.SwipeDirection swipeDirection) {
		// Marks the button on the swipe side as selected: the right button for a right swipe, the
		// left one for a left swipe, and neither when centred.
		if (holder == null || holder.rightButton == null || holder.leftButton == null) return;
		switch (swipeDirection) {
			case DIRECTION_TO_RIGHT:
				holder.rightButton.setSelected(true);
				holder.leftButton.setSelected(false);
				break;
			case DIRECTION_TO_LEFT:
				holder.rightButton.setSelected(false);
				holder.leftButton.setSelected(true);
				break;
			case CENTERED:
				holder.rightButton.setSelected(false);
				holder.leftButton.setSelected(false);
				break;
		}
	}

	// ======================== Приватные методы ========================

	private String stringOf(int resId) {
		return getResources().getString(resId);
	}

	// --- Обработчики событий ---

	private void onExampleToggle(View container, ImageView arrow, View v) {
		// Taps are ignored while a transition is in progress; the flag is set only when animations
		// are enabled, because only then is a transition started.
		if (transitionRunning) return;
		// isOpen means the tap should open: true when the translation container is currently
		// hidden, whether INVISIBLE or GONE.
		boolean isOpen = container.getVisibility() != VISIBLE;
		boolean shouldAnimate = settings.isAnimationEnabled();
		if (isOpen) {
			if (shouldAnimate) {
				AutoTransition transition = new AutoTransition();
				transition.addListener(transitionListener);
				// beginDelayedTransition must come before the visibility change so that the change
				// is captured and animated across the examples container.
				TransitionManager.beginDelayedTransition(holder.examplesContainer, transition);
			}
			container.setVisibility(VISIBLE);
		} else {
			// As when opening, the transition starts before the view is hidden so the collapse is
			// animated.
			if (shouldAnimate) {
				AutoTransition transition = new AutoTransition();
				transition.addListener(transitionListener);
				TransitionManager.beginDelayedTransition(holder.examplesContainer, transition);
			}
			container.setVisibility(GONE);
		}
		// The arrow turns to 180 degrees when opening and back to 0 when closing; with animations
		// off, the duration of 0 makes the turn instant.
		arrow.animate()
				.rotation(isOpen ? 180 : 0)
				.setInterpolator(new DecelerateInterpolator())
				.setDuration(shouldAnimate ? 400 : 0);
	}

	private void onTtsClick(Example example, View v) {
		actionListener.onExamplePlay(card, example);
	}

	private void onPremiumClick(View v) {
		actionListener.onSkipRequested();
	}

	private void onPlayClick(WordCard card, View v) {
		actionListener.onPlayRequested(card);
	}

	private void onDetailsClick(WordCard card, View v) {
		actionListener.onDetailsRequested(card);
	}

	/**
	 * Tapping the word text has the same effect as the details button.
	 */
	private void onWordClick(WordCard card, View v) {
		actionListener.onDetailsRequested(card);
	}

	/**
	 * Opens the card with animation, then reports a forward status change for this card.
	 */
	private void onRevealClick(WordCard card, View v) {
		setCardOpenMode(true);
		actionListener.onStatusChanged(card, true);
	}

	private void onEditClick(WordCard card, View v) {
		// The host gets the input field before edit mode shows and focuses it.
		actionListener.onEditStarted(card, holder.inputField);
		enterEditMode();
	}

	private void onKnowClick(WordCard card, View v) {
		// The host is told first, then the variant list is shown in place of the action buttons.
		actionListener.onKnownWord(card);
		showAnswerMode();
	}

	private void onTypoClick(WordCard card, View v) {
		showTypoHint(card.getWord());
	}

	private void onSubmitClick(View v) {
		checkAnswer();
	}

	/**
	 * Only the IME Done action submits; returning true consumes it, while other actions return
	 * false and keep their default handling.
	 */
	private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			checkAnswer();
			return true;
		}
		return false;
	}

	private void onCloseHintClick(View v) {
		actionListener.onCloseHint();
		// The delayed transition on the hint container animates the hiding of the picture and the
		// premium hint.
		TransitionManager.beginDelayedTransition(holder.hintContainer);
		holder.picture.setVisibility(GONE);
		holder.premiumHint.setVisibility(GONE);
	}

	/**
	 * Runs 650 ms after a variant is picked and does nothing unless the host still has a pending
	 * hint.
	 */
	private void checkVariantSelection() {
		if (!hostCallbacks.hasPendingHint()) return;
		// Reveals through the reveal button's listener, then hides the variants and shows the
		// swipe buttons only if the host reports that a hint is available.
		holder.revealButton.callOnClick();
		holder.variantsLayout.setVisibility(GONE);
		if (hostCallbacks.isHintAvailable()) {
			holder.leftButton.setVisibility(VISIBLE);
			holder.rightButton.setVisibility(VISIBLE);
		}
		hostCallbacks.setCardOpen(true);
	}

	private void onVariantClick(int i, String title, View v) {
		// Forwards the tapped index and its displayed title to selectVariant.
		selectVariant(i, title, holder.variantsLayout);
	}

	private void onLeftButtonClick(View v) {
		hostCallbacks.onLeftAction();
	}

	private void onRightButtonClick(View v) {
		hostCallbacks.onRightAction();
	}

	// --- Вспомогательные методы ---

	private void checkAnswer() {
		// At most three tries per card. The first call takes attempts from 0 to 1 and leaves 2
		// remaining; after the third try any further call returns here.
		if (attempts >= 3) return;
		attempts++;
		final int remainingAttempts = 3 - attempts;
		// The answer is graded against the card's checker before the raw text is reported to the
		// action listener.
		AnswerChecker.Result checkResult = AnswerChecker.check(holder.inputField.getText().toString(), checker);
		actionListener.onAnswerSubmitted(holder.inputField.getText().toString(), card);
		// Any running typo-hint animation is ended first, so its spans and cursor reset finish
		// before the field is recoloured.
		if (fadeAnimator != null) {
			fadeAnimator.end();
			fadeAnimator = null;
		}
		final Context context = holder.inputField.getContext();
		// Both CORRECT and PARTIALLY_CORRECT count as success; the text turns accent colour for
		// CORRECT and mainYellow for a partial match.
		if (checkResult == AnswerChecker.Result.CORRECT || checkResult == AnswerChecker.Result.PARTIALLY_CORRECT) {
			// Removes spans left on the text, such as hint colour spans, so the animated colour
			// applies to the whole word.
			holder.inputField.getText().clearSpans();
			// The colour change takes 400 ms, and the answer is shown 150 ms after it ends.
			Animations.animateTextColor(holder.inputField, holder.inputField.getCurrentTextColor(),
					ContextCompat.getColor(context,
							checkResult == AnswerChecker.Result.CORRECT ? Colors.accent : Colors.mainYellow),
					400, new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							// Небольшая задержка перед показом ответа
							holder.resultIcon.postDelayed(this::onRevealFinished, 150);
						}

						private void onRevealFinished() {
							showAnswer();
						}
					});
			holder.resultIcon.setImageResource(Drawables.ic_check);
			holder.resultIcon.setColorFilter(ContextCompat.getColor(context,
					checkResult == AnswerChecker.Result.CORRECT ? Colors.accent : Colors.mainYellow));
			// The check icon starts fully transparent and fades in over 200 ms.
			holder.resultIcon.setAlpha(0);
			holder.resultIcon.setVisibility(VISIBLE);
			holder.resultIcon.animate().alpha(1).setDuration(200);
			if (checkResult == AnswerChecker.Result.PARTIALLY_CORRECT) {
				// The start colour is the field's current tint for its drawable state, falling
				// back to accent when there is no tint list; the tint then moves to yellow.
				ColorStateList colorStates = holder.inputField.getBackgroundTintList();
				int currentColor = ContextCompat.getColor(context, Colors.accent);
				if (colorStates != null) {
					currentColor = colorStates.getColorForState(holder.inputField.getDrawableState(), currentColor);
				}
				Animations.animateBackgroundTint(holder.inputField,
						currentColor,
						ContextCompat.getColor(context, Colors.mainYellow),
						400, null);
			}
		} else {
			// Shows the remaining tries on the submit button, for example "2" after the first
			// wrong answer.
			holder.submitButton.setTopRightLabel(String.valueOf(remainingAttempts));
			Animations.shake(holder.inputField, 500);
			// After the third wrong answer the card shows a close icon, moves the tint to
			// textPrimary, and shows the answer 700 ms later.
			if (remainingAttempts == 0) {
				holder.resultIcon.setImageResource(Drawables.ic_close);
				holder.resultIcon.setVisibility(VISIBLE);
				holder.resultIcon.setColorFilter(ContextCompat.getColor(context, Colors.textPrimary));
				holder.resultIcon.setAlpha(0);
				holder.resultIcon.animate().alpha(1).setDuration(200);
				ColorStateList colorStates = holder.inputField.getBackgroundTintList();
				int currentColor = ContextCompat.getColor(context, Colors.accent);
				if (colorStates != null) {
					currentColor = colorStates.getColorForState(holder.inputField.getDrawableState(), currentColor);
				}
				Animations.animateBackgroundTint(holder
								.inputField, currentColor,
						ContextCompat.getColor(context, Colors.textPrimary), 400, null);
				holder.resultIcon.postDelayed(this::showAnswer, 700);
			}
		}
	}

	private void showAnswer() {
		// Opens the card through the reveal button's listener, which also reports a forward status
		// change, and then hides the input.
		holder.revealButton.callOnClick();
		holder.inputContainer.setVisibility(GONE);
		actionListener.onFieldFocused(holder.inputField);
		// The swipe buttons return only when the host reports that a hint is available; the host
		// is then told the card is open.
		if (hostCallbacks.isHintAvailable()) {
			holder.leftButton.setVisibility(VISIBLE);
			holder.rightButton.setVisibility(VISIBLE);
		}
		hostCallbacks.setCardOpen(true);
	}

	/**
	 * Replaces the input with the hint text from AnswerChecker.getHint and places the cursor. When
	 * the hint marks a range, that range is flashed from accent to textPrimary.
	 */
	private void showTypoHint(final Word word) {
		if (fadeAnimator != null) {
			fadeAnimator.end();
			fadeAnimator = null;
		}
		// Removing before adding keeps exactly one watcher attached, even though this runs on
		// every hint tap.
		holder.inputField.removeTextChangedListener(textWatcher);
		holder.inputField.addTextChangedListener(textWatcher);
		final AnswerChecker.HintResult result = AnswerChecker.getHint(holder.inputField.getText().toString(), checker);
		// The watcher is muted around setText so that the card's own edit is not taken as user
		// typing.
		watchTextChanges = false;
		holder.inputField.setText(result.getText());
		holder.inputField.setSelection(result.getCursor());
		watchTextChanges = true;
		final Context context = getContext();
		if (result.getSpanStart() != -1 && context != null) {
			ValueAnimator animator = ValueAnimator.ofFloat(0F, 1F);
			int start = ContextCompat.getColor(context, Colors.accent);
			int end = ContextCompat.getColor(context, Colors.textPrimary);
			// Four precomputed colours at fractions 0, 1/3, 2/3 and 1 of the way from accent to
			// textPrimary, so the first is accent and the last is textPrimary.
			final int num = 4;
			final List<ForegroundColorSpan> spans = new ArrayList<>(num);
			for (int i = 0; i < num; i++) {
				int color = (int) colorEvaluator.evaluate(i / ((float) num - 1), start, end);
				spans.add(new ForegroundColorSpan(color));
			}
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				private ForegroundColorSpan lastSpan = null;

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					final float factor = animation.getAnimatedFraction();
					// The animated fraction picks a step as (int)(f * 3); for example 0.5 gives
					// 1.5, which selects index 1, and only f = 1 reaches index 3.
					ForegroundColorSpan span = spans.get((int) (factor * (num - 1)));
					// When the frame maps to the same step as the previous one, the span is left
					// alone.
					if (lastSpan == span) return;
					if (lastSpan != null) holder.inputField.getText().removeSpan(lastSpan);
					watchTextChanges = false;
					int spanStart = result.getSpanStart();
					// setSpan takes an exclusive end, so adding 1 covers the character at
					// getSpanEnd. The length check skips ranges that no longer fit text the user
					// has shortened.
					int spanEnd = result.getSpanEnd() + 1;
					if (holder.inputField.getText().length() >= spanEnd) {
						holder.inputField.getText()
								.setSpan(span, spanStart, spanEnd,
										Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					}
					watchTextChanges = true;
					lastSpan = span;
				}
			});
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// On end, all step spans are removed, the hint cursor is restored if it still
					// lies within the text, and the animator reference is dropped.
					for (ForegroundColorSpan span : spans) {
						holder.inputField.getText().removeSpan(span);
					}
					if (holder.inputField.getText().length() >= result.getCursor()) {
						holder.inputField.setSelection(result.getCursor());
					}
					fadeAnimator = null;
				}
			});
			// With animations off the duration is 0, but the end listener still runs and cleans up
			// the spans.
			animator.setDuration(settings.isAnimationEnabled() ? 500 : 0);
			animator.start();
			fadeAnimator = animator;
		}
	}

	/**
	 * One variant pick per card. Out-of-range indexes are ignored, and correctness is decided by
	 * comparing word ids.
	 */
	private void selectVariant(int index, String word, final WordVariantsSelectionLayout answersLayout) {
		if (attempts >= 1) return;
		List<Word> variants = card.getOtherWords();
		if (variants.size() <= index) return;
		attempts++;
		actionListener.onHintRequested(word, card);
		Word expected = card.getWord();
		Word answer = variants.get(index);
		boolean correct = expected.getId().equals(answer.getId());
		answersLayout.markVariant(index, correct);
		// On a wrong pick the correct variant is also marked. For example, with variants [A, B,
		// C], expected B and a pick of index 2, index 2 is marked wrong and index 1 right.
		if (!correct) {
			for (int i = 0; i < variants.size(); i++) {
				Word variant = variants.get(i);
				if (variant.getId().equals(expected.getId())) {
					answersLayout.markVariant(i, true);
					break;
				}
			}
		}
		// The marks stay on screen for 650 ms before checkVariantSelection moves the card on.
		answersLayout.postDelayed(this::checkVariantSelection, 650);
	}

	// --- Анимации / смена режимов ---

	private void setCardOpenMode(boolean animate) {
		// The duration is 400 ms when animated and 0 otherwise. Recognition cards fade in the
		// secondary word and the recognition hint; reproduction cards fade in the word, the
		// details button and the reproduction hint.
		holder.revealButton.setVisibility(GONE);
		final long duration = animate ? 400 : 0;
		if (card.getType() == ExerciseType.RECOGNITION) {
			// On recognition cards the transcription fades in here only in DELAYED mode, and only
			// when it has text.
			if (WordHelper.getDefaultMode() == HintMode.DELAYED && !TextUtils.isEmpty(holder.transcriptionText.getText())) {
				Animations.fade(holder.transcriptionText, true, duration);
			}
			Animations.fade(holder.secondaryWordText, true, duration);
			Animations.fade(holder.recognitionHint, true, duration);
		} else {
			Animations.fade(holder.wordText, true, duration);
			if (!TextUtils.isEmpty(holder.transcriptionText.getText())) {
				Animations.fade(holder.transcriptionText, true, duration);
			}
			Animations.fade(holder.detailsButton, true, duration);
			Animations.fade(holder.reproductionHint, true, duration);
		}
		// The edit and know buttons lose their listeners as well as being hidden; bindCard sets
		// new listeners for the next card.
		holder.editButton.setOnClickListener(null);
		holder.editButton.setVisibility(GONE);
		holder.knowButton.setOnClickListener(null);
		holder.knowButton.setVisibility(GONE);
		holder.examplesContainer.setVisibility(VISIBLE);
		// Marks the card as revealed so that later binds uncover pictures in the SHOW_WITH_*
		// modes.
		revealed = true;
		final boolean hasPicture = card.getWord().getPictureId() != null;
		final AvailabilityChecker.AvailabilityStatus status = pictureStatus.getStatus();
		// The picture state is switched only when pictures are available, the word has one, it is
		// currently covered, and the picture mode applies to this card type.
		if (status == AvailabilityChecker.AvailabilityStatus.AVAILABLE && hasPicture
				&& holder.picture.isPictureCovered()
				&& (card.getType() == ExerciseType.RECOGNITION && settings.getPictureMode() == PictureMode.SHOW_WITH_TRANSLATION ||
				card.getType() == ExerciseType.REPRODUCTION && settings.getPictureMode() == PictureMode.SHOW_WITH_FOREIGN_WORD ||
				settings.getPictureMode() == PictureMode.SHOW_WHEN_CARD_IS_OPEN)) {
			holder.picture.setPictureCovered(false, true);
			// Reported only when this open actually uncovers a picture.
			actionListener.onCardRevealed();
		}
		// Examples are staggered in only on animated opens.
		if (animate) {
			animateExamples();
		}
	}

	private void enterEditMode() {
		// The input fades in while every other action button and both swipe buttons are hidden.
		Animations.fade(holder.inputContainer, true, 400);
		holder.revealButton.setVisibility(GONE);
		holder.editButton.setVisibility(GONE);
		holder.knowButton.setVisibility(GONE);
		// Resets the text colour to textPrimary, undoing the result colour left by a previous
		// check.
		holder.inputField.setTextColor(ContextCompat.getColor(getContext(), Colors.textPrimary));
		holder.inputField.requestFocus();
		holder.leftButton.setVisibility(GONE);
		holder.rightButton.setVisibility(GONE);
		hostCallbacks.setCardOpen(false);
		// INVISIBLE hides the result icon but keeps its space in the layout.
		holder.resultIcon.setVisibility(INVISIBLE);
	}

	private void showAnswerMode() {
		// Shows the variant list and hides the other actions; the host is told the card is not
		// open while a choice is pending.
		Animations.fade(holder.variantsLayout, true, 400);
		holder.revealButton.setVisibility(GONE);
		holder.editButton.setVisibility(GONE);
		holder.knowButton.setVisibility(GONE);
		holder.leftButton.setVisibility(GONE);
		holder.rightButton.setVisibility(GONE);
		hostCallbacks.setCardOpen(false);
	}

	// --- Настройки отображения ---

	private void showNewWord(WordCard card) {
		// Everything is hidden first so no state from the previous card remains visible; the input
		// tint is also reset to accent.
		holder.cardBackground.setVisibility(INVISIBLE);
		holder.wordLabel.setVisibility(INVISIBLE);
		holder.wordText.setVisibility(GONE);
		holder.primaryWordText.setVisibility(GONE);
		holder.translationText.setVisibility(GONE);
		holder.transcriptionText.setVisibility(GONE);
		holder.secondaryWordText.setVisibility(GONE);
		holder.playButton.setVisibility(GONE);
		holder.detailsButton.setVisibility(GONE);
		holder.editButton.setVisibility(GONE);
		holder.knowButton.setVisibility(GONE);
		holder.revealButton.setVisibility(GONE);
		holder.reproductionHint.setVisibility(GONE);
		holder.recognitionHint.setVisibility(GONE);
		holder.examplesContainer.setVisibility(GONE);
		holder.inputContainer.setVisibility(GONE);
		holder.variantsLayout.setVisibility(GONE);
		holder.leftButton.setVisibility(GONE);
		holder.rightButton.setVisibility(GONE);
		fieldHelper.reset(holder.transcriptionText);
		holder.inputField.setBackgroundTintList(
				ColorStateList.valueOf(
						ContextCompat.getColor(getContext(), Colors.accent))
		);
		// A card without a word stays blank: the background and label remain invisible.
		if (card.getWord() == null) return;
		holder.cardBackground.setVisibility(VISIBLE);
		holder.wordLabel.setVisibility(VISIBLE);
		if (card.getType() == ExerciseType.RECOGNITION) {
			holder.wordText.setVisibility(VISIBLE);
			// WITH_WORD mode shows the transcription at once. Otherwise INVISIBLE keeps its space
			// until setCardOpenMode fades it in for DELAYED mode.
			if (WordHelper.getDefaultMode() == HintMode.WITH_WORD) {
				holder.transcriptionText.setVisibility(TextUtils.isEmpty(holder.transcriptionText.getText()) ? GONE : VISIBLE);
			} else {
				holder.transcriptionText.setVisibility(TextUtils.isEmpty(holder.transcriptionText.getText()) ? GONE : INVISIBLE);
			}
			holder.detailsButton.setVisibility(VISIBLE);
		} else {
			holder.primaryWordText.setVisibility(VISIBLE);
		}
		holder.translationText.setVisibility(VISIBLE);
		holder.playButton.setVisibility(VISIBLE);
		holder.revealButton.setVisibility(VISIBLE);
		if (!BuildFlags.SIMPLE_MODE && hostCallbacks.isHintAvailable()) {
			holder.leftButton.setVisibility(VISIBLE);
			holder.rightButton.setVisibility(VISIBLE);
		}
		holder.examplesContainer.setVisibility(GONE);
		// The edit and variant buttons are offered only for words whose level is at least
		// NEW_IN_PROGRESS.
		final QueueState state = WordLevels.getState(card.getWord());
		if (state.getLevel() >= QueueState.NEW_IN_PROGRESS.getLevel()) {
			// The edit button shows when the recognition mode is BOTH, or when it is not DISABLED
			// and the card is REPRODUCTION.
			final boolean prepareRecognition = settings.getRecognitionMode() != PronunciationMode.DISABLED;
			final boolean showRecognition = settings.getRecognitionMode() == PronunciationMode.BOTH
					|| prepareRecognition && card.getType() == ExerciseType.REPRODUCTION;
			if (showRecognition) {
				holder.editButton.setVisibility(VISIBLE);
			}
			// The same rule using the reproduction mode decides the know button, which also needs
			// at least one other word to build variants from.
			final boolean prepareReproduction = settings.getReproductionMode() != PronunciationMode.DISABLED;
			final boolean showReproduction = settings.getReproductionMode() == PronunciationMode.BOTH
					|| prepareReproduction && card.getType() == ExerciseType.REPRODUCTION;
			if (showReproduction && !card.getOtherWords().isEmpty()) {
				holder.knowButton.setVisibility(VISIBLE);
				int i = 0;
				for (Word w : card.getOtherWords()) {
					// Recognition cards list each variant's language text; otherwise WordHelper
					// builds the variant string.
					String v = card.getType() == ExerciseType.RECOGNITION
							? settings.getLanguage().getWordText(w)
							: WordHelper.getWordString(w, settings, getContext());
					// The loop index is copied into an effectively final local so each click
					// lambda keeps its own position.
					int finalI = i;
					holder.variantsLayout.addVariant(v, i, view -> onVariantClick(finalI, v, view));
					i++;
				}
			}
			// The host is told only when at least one of the two buttons was offered.
			if (showRecognition || showReproduction) {
				hostCallbacks.onCardOpened();
			}
		}
		holder.leftButton.setOnClickListener(this::onLeftButtonClick);
		holder.rightButton.setOnClickListener(this::onRightButtonClick);
		final SwipeButton leftItem;
		final SwipeButton rightItem;
		// With swap enabled, leftItem is the left button; otherwise the sides are crossed.
		// leftItem always gets the negative label and rightItem the positive one.
		if (settings.isSwapSwipeButtons()) {
			rightItem = holder.rightButton;
			leftItem = holder.leftButton;
		} else {
			rightItem = holder.leftButton;
			leftItem = holder.rightButton;
		}
		// NEW and NEW_IN_PROGRESS words get learning labels; every other state gets review success
		// and failure labels.
		switch (state) {
			case NEW:
				leftItem.setText(stringOf(Strings.btn_start_learning_this_word));
				rightItem.setText(stringOf(Strings.btn_already_know_this_word));
				break;
			case NEW_IN_PROGRESS:
				leftItem.setText(stringOf(Strings.btn_keep_showing_this_word));
				rightItem.setText(stringOf(Strings.btn_memorized_this_word));
				break;
			default:
				leftItem.setText(stringOf(Strings.btn_review_failure));
				rightItem.setText(stringOf(Strings.btn_review_success));
				break;
		}
		rightItem.setPositive(true);
		leftItem.setPositive(false);
		setupEditTextInputType(settings.getLanguage());
		// When the host is not pending, the card opens at once without animation; otherwise it
		// stays closed until it is revealed.
		if (!hostCallbacks.isPending()) {
			setCardOpenMode(false);
		}
	}

	private void setupEditTextInputType(Language language) {
		// Recognition cards use the language's transcribed flag, and reproduction cards use
		// WordHelper.isFeatureEnabled.
		final boolean letters = card.getType() == ExerciseType.RECOGNITION
				? language.isTranscribed()
				: WordHelper.isFeatureEnabled();
		if (!letters) {
			// When letters is false, the field uses the visible-password text variation and
			// fieldHelper prepares it; otherwise it uses plain text with the default typeface.
			holder.inputField.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			fieldHelper.prepareInput(holder.inputField);
		} else {
			holder.inputField.setInputType(InputType.TYPE_CLASS_TEXT);
			holder.inputField.setTypeface(null);
		}
	}

	private void animateExamples() {
		if (!settings.isAnimationEnabled()) {
			return;
		}
		// Each example fades in over 300 ms with a start delay of 50 ms per index; for example the
		// third child starts after 100 ms.
		for (int i = 0; i < holder.examplesContainer.getChildCount(); i++) {
			final View view = holder.examplesContainer.getChildAt(i);
			view.setAlpha(0);
			view.animate().alpha(1).setDuration(300).setStartDelay(i * 50);
		}
	}

	private void showExamples(Word word) {
		// The examples are rebuilt from scratch on every bind, so old rows never accumulate.
		holder.examplesContainer.removeAllViews();
		List<Example> examples = settings.getLanguage().getExamples(word);
		for (final Example example : examples) {
			View view = LayoutInflater.from(getContext())
					.inflate(Layouts.item_word_example, holder.examplesContainer, false);
			TextView sentence = view.findViewById(Ids.example_sentence);
			TextView translation = view.findViewById(Ids.example_translation);
			ImageView arrow = view.findViewById(Ids.example_arrow);
			View translationContainer = view.findViewById(Ids.example_translation_container);
			String sentenceString = example.getSentence();
			String translationString = example.getTranslation();
			// Text between a pair of # signs becomes bold: "a #cat# sat" renders with cat in bold,
			// while "##" is left unchanged because the group needs at least one character.
			sentence.setText(Html.fromHtml(sentenceString.replaceAll("#([^#]+)#", "<b>$1</b>")));
			// Without a translation, the arrow is INVISIBLE (keeping the row aligned) and no
			// toggle listener is set.
			if (TextUtils.isEmpty(translationString)) {
				arrow.setVisibility(INVISIBLE);
				translationContainer.setVisibility(GONE);
			} else {
				arrow.setVisibility(VISIBLE);
				translation.setText(Html.fromHtml(translationString.replaceAll("#([^#]+)#", "<b>$1</b>")));
				view.setOnClickListener(v -> onExampleToggle(translationContainer, arrow, v));
			}
			view.findViewById(Ids.example_tts).setOnClickListener(v -> onTtsClick(example, v));
			holder.examplesContainer.addView(view);
		}
	}

	// --- Bind ---

	private void bindCard(WordCard card) {
		// Contents are bound first; listeners are attached only for cards that have a word, and
		// each lambda captures the card passed in here.
		bindWord(card, false);
		if (card.getWord() != null) {
			holder.playButton.setOnClickListener(v -> onPlayClick(card, v));
			holder.detailsButton.setOnClickListener(v -> onDetailsClick(card, v));
			holder.wordText.setOnClickListener(v -> onWordClick(card, v));
			holder.revealButton.setOnClickListener(v -> onRevealClick(card, v));
			holder.editButton.setOnClickListener(v -> onEditClick(card, v));
			holder.knowButton.setOnClickListener(v -> onKnowClick(card, v));
			holder.typoButton.setOnClickListener(v -> onTypoClick(card, v));
			holder.submitButton.setOnClickListener(this::onSubmitClick);
			// Shows 3 on the submit button, matching the three-try limit in checkAnswer.
			holder.submitButton.setTopRightLabel(String.valueOf(3));
			holder.inputField.setOnEditorActionListener(this::onEditorAction);
			holder.premiumHint.setOnClickListener(this::onCloseHintClick);
		}
	}

	private void bindWord(WordCard card, boolean selected) {
		// Returns without changes when the card has no word or no exercise type.
		if (holder == null || card.getWord() == null || card.getType() == null) return;
		final Word word = card.getWord();
		final Language language = settings.getLanguage();
		List<String> translationItems = new ArrayList<>();
		// In SIMPLE_MODE one translation is kept: a non-empty option whose name is among the
		// default names wins; otherwise the first non-empty option is used.
		if (BuildFlags.SIMPLE_MODE && !card.getPrimaryOptions().isEmpty()) {
			// For example, options [X "a", Y(default) "b"] first keep "a", then switch to "b" at Y
			// and stop. With no primary options the translation stays empty.
			for (Category option : card.getPrimaryOptions()) {
				String value = language.getWord(option);
				if (TextUtils.isEmpty(value)) continue;
				if (Category.getDefaultNames().contains(option.getName())) {
					translationItems = Collections.singletonList(value);
					break;
				}
				if (translationItems.isEmpty()) {
					translationItems = Collections.singletonList(value);
				}
			}
		} else if (!BuildFlags.SIMPLE_MODE && !card.getSecondaryOptions().isEmpty()) {
			// Outside SIMPLE_MODE every secondary option is listed, joined with ", ".
			for (Category option : card.getSecondaryOptions()) {
				translationItems.add(language.getWord(option));
			}
		}
		holder.translationText.setText(TextUtils.join(", ", translationItems));
		holder.wordLabel.setText(hostCallbacks.getWordLabel(word, card.getType()));
		holder.cardBackground.setBackgroundResource(WordLevels.getBackgroundRes(word));
		// The trimmed spelling's length drives the adaptive size in pixels; SIMPLE_MODE uses fixed
		// sizes of 24 sp and 34 sp instead.
		String spelling = language.getWordText(word).trim();
		holder.primaryWordText.setText(spelling);
		holder.secondaryWordText.setText(spelling);
		if (BuildFlags.SIMPLE_MODE) {
			holder.primaryWordText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			holder.secondaryWordText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		} else {
			holder.primaryWordText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					WordHelper.getTextSize(getContext(), spelling.length()));
			holder.secondaryWordText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					WordHelper.getTextSize(getContext(), spelling.length()));
		}
		SpannableStringBuilder content = WordHelper.createWordText(word, settings, getContext());
		holder.wordText.setText(content);
		if (BuildFlags.SIMPLE_MODE) {
			holder.wordText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34);
		} else {
			holder.wordText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					WordHelper.getAdaptiveTextSize(getContext(), content.length()));
		}
		SpannableStringBuilder transcription = WordHelper.createTranscriptionText(word, settings, getContext());
		holder.transcriptionText.setText(transcription);
		holder.transcriptionText.setTextSize(
				TypedValue.COMPLEX_UNIT_PX, WordHelper.getMediumTextSize(
						getContext(), transcription.length()));
		// The picture is loaded when the word has one, the status is AVAILABLE or LIMIT_REACHED,
		// and the picture mode is not DISABLE.
		final boolean pictureAvailable = word.getPictureId() != null;
		final AvailabilityChecker.AvailabilityStatus status = pictureStatus.getStatus();
		if (pictureAvailable
				&& (status == AvailabilityChecker.AvailabilityStatus.AVAILABLE
				|| status == AvailabilityChecker.AvailabilityStatus.LIMIT_REACHED)
				&& settings.getPictureMode() != PictureMode.DISABLE) {
			pictureLoader.load(word, holder.picture, null);
		}
		if (pictureAvailable && status == AvailabilityChecker.AvailabilityStatus.AVAILABLE) {
			// Cover rules: SHOW_WITH_FOREIGN_WORD covers unrevealed reproduction cards,
			// SHOW_WITH_TRANSLATION covers unrevealed recognition cards, and
			// SHOW_WHEN_CARD_IS_OPEN starts covered.
			switch (settings.getPictureMode()) {
				case SHOW_ALWAYS:
					holder.picture.setPictureCovered(false, false);
					holder.picture.setVisibility(VISIBLE);
					break;
				case SHOW_WITH_FOREIGN_WORD:
					if (revealed) {
						holder.picture.setPictureCovered(false, false);
					} else {
						holder.picture.setPictureCovered(card.getType() == ExerciseType.REPRODUCTION, false);
					}
					holder.picture.setVisibility(VISIBLE);
					break;
				case SHOW_WITH_TRANSLATION:
					if (revealed) {
						holder.picture.setPictureCovered(false, false);
					} else {
						holder.picture.setPictureCovered(card.getType() == ExerciseType.RECOGNITION, false);
					}
					holder.picture.setVisibility(VISIBLE);
					break;
				case SHOW_WHEN_CARD_IS_OPEN:
					holder.picture.setPictureCovered(true, false);
					holder.picture.setVisibility(VISIBLE);
					break;
				case DISABLE:
					holder.picture.setVisibility(GONE);
					break;
			}
			holder.picture.setOnClickListener(null);
			holder.premiumHint.setVisibility(GONE);
		} else if (pictureAvailable && status == AvailabilityChecker.AvailabilityStatus.LIMIT_REACHED
				&& settings.getPictureMode() != PictureMode.DISABLE) {
			holder.picture.setVisibility(VISIBLE);
			int stringId = presenter.hasFullVersion()
					? Strings.premium_more_pictures_in_full_version
					: Strings.premium_more_pictures_in_premium_version;
			holder.picture.setPremiumMessage(stringOf(stringId));
			holder.picture.setOnClickListener(v -> onPremiumClick(v));
			holder.premiumHint.setVisibility(VISIBLE);
			hostCallbacks.onPrepareHint();
		} else {
			holder.picture.setVisibility(GONE);
			holder.premiumHint.setVisibility(GONE);
		}
		// Clears any previous answer and uses the checker's placeholder, which is why the checker
		// must be built before binding.
		holder.inputField.setText("");
		holder.inputField.setHint(checker.placeholder);
		// IME hint locales need API 24. Recognition cards use the language code's locale and
		// reproduction cards the settings locale; a null locale leaves the hint unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Locale locale = null;
			switch (card.getType()) {
				case RECOGNITION:
					locale = LocaleResolver.resolve(language.getLowerCode()).getLocale();
					break;
				case REPRODUCTION:
					locale = WordHelper.localeFor(settings.getLocaleLanguage());
					break;
			}
			if (locale != null) {
				holder.inputField.setImeHintLocales(new LocaleList(locale));
			}
		}
		showExamples(word);
		// Examples are staggered in unless the caller marks the card as selected.
		if (!selected) animateExamples();
	}

	// --- Интерфейсы ---

	public interface WordCardActions {
		/**
		 * Called with the title of the picked variant.
		 */
		void onHintRequested(String word, WordCard card);

		void onEditStarted(WordCard card, EditText editField);

		void onDetailsRequested(WordCard card);

		void onPlayRequested(WordCard card);

		void onExamplePlay(WordCard card, Example example);

		void onAnswerSubmitted(String answer, WordCard card);

		/**
		 * Called from showAnswer after the input container has been hidden.
		 */
		void onFieldFocused(EditText editText);

		void onKnownWord(WordCard card);

		void onSkipRequested();

		void onCardRevealed();

		void onCloseHint();

		/**
		 * forward is true after a reveal tap and false from restoreCard, unless restoreCard is
		 * asked for a partial open.
		 */
		void onStatusChanged(WordCard card, boolean forward);
	}

	/**
	 * Host queries and callbacks for the deck state around this card.
	 */
	public interface WordCardHost {
		/**
		 * When this returns false, showNewWord opens the card immediately.
		 */
		boolean isPending();

		/**
		 * Decides whether the swipe buttons are shown on a new word and after an answer.
		 */
		boolean isHintAvailable();

		void setCardOpen(boolean open);

		void onLeftAction();

		void onRightAction();

		void onCardOpened();

		void onPrepareHint();

		/**
		 * Gates checkVariantSelection; without a pending hint the card stays on its variants.
		 */
		boolean hasPendingHint();

		String getWordLabel(Word word, ExerciseType type);
	}

	// --- Слушатели ---

	private final TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			if (watchTextChanges && fadeAnimator != null) {
				fadeAnimator.end();
				fadeAnimator = null;
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Keeps transitionRunning in step with the examples transition; a pause counts as not running
	 * and a resume as running again.
	 */
	private final Transition.TransitionListener transitionListener = new Transition.TransitionListener() {

		@Override
		public void onTransitionEnd(Transition transition) {
			transitionRunning = false;
		}

		@Override
		public void onTransitionCancel(Transition transition) {
			transitionRunning = false;
		}

		@Override
		public void onTransitionStart(Transition transition) {
			transitionRunning = true;
		}

		@Override
		public void onTransitionPause(Transition transition) {
			transitionRunning = false;
		}

		@Override
		public void onTransitionResume(Transition transition) {
			transitionRunning = true;
		}
	};
}
