package ru.prideren.data.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;

import javax.inject.Inject;

import app.category.format.IntervalCalculator;
import app.category.format.Language;
import modes.PictureMode;
import modes.PronunciationMode;
import settings.ChoiceMode;
import settings.SelectionScope;
import settings.StudySettings;

/**
 * The user's settings, in the "english_words_settings" file. The language is the one translations
 * are shown in; until the user picks one it is the device's.
 */
public class AppPreferences {

    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_REGION = "region";
    private static final String KEY_PURCHASE_TIME = "purchase_time";
    private static final String KEY_TRANSCRIPTION_ENABLED = "transcription_enabled";
    private static final String KEY_ANIMATION_ENABLED = "animation_enabled";
    private static final String KEY_PICTURE_MODE = "picture_mode";
    private static final String KEY_RECOGNITION_MODE = "recognition_mode";
    private static final String KEY_REPRODUCTION_MODE = "reproduction_mode";
    private static final String KEY_SWAP_SWIPE_BUTTONS = "swap_swipe_buttons";
    private static final String KEY_STUDY_SETTINGS = "study_settings";
    public static final String KEY_NEW_WORDS_CARD_MODE = "new_words_card_mode";
    public static final String KEY_LEARNING_CARD_MODE = "word_learning_card_mode";
    public static final String KEY_REVIEW_CARD_MODE = "word_review_card_mode";
    /** The card modes as Migration114 stores them, in StudySettings order (random is BOTH). */
    public static final String[] CARD_MODES = {"recognition", "reproduction", "random"};
    private static final String KEY_SELECTION_SCOPE = "selection_scope";
    private static final String KEY_CHOICE_MODE = "choice_mode";
    private static final String KEY_MAX_INTERVAL = "max_interval";
    private static final String KEY_NEW_WORDS_PER_DAY = "new_words_per_day";

    private final Context context;
    private final SharedPreferences preferences;

    @Inject
    public AppPreferences(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("english_words_settings", Context.MODE_PRIVATE);
    }

    public Language getLanguage() {
        return Language.fromCode(preferences.getString(KEY_LANGUAGE, Language.detect(context).getCode()));
    }

    /** True when the user has picked a language; otherwise defaultValue. */
    public boolean hasNativeLanguage(boolean defaultValue) {
        return preferences.contains(KEY_LANGUAGE) || defaultValue;
    }

    public Language getNativeLanguage() {
        return getLanguage();
    }

    public Language getCurrentLanguage() {
        return getLanguage();
    }

    public Language getLocaleLanguage() {
        return getLanguage();
    }

    public LanguagePair getLanguagePair() {
        return new LanguagePair(getLanguage());
    }

    public Region getRegion() {
        return new Region(preferences.contains(KEY_REGION) ? preferences.getLong(KEY_REGION, 0L) : null);
    }

    public Region getTranscriptionType() {
        return getRegion();
    }

    public boolean isTranscriptionEnabled() {
        return preferences.getBoolean(KEY_TRANSCRIPTION_ENABLED, true);
    }

    public boolean isAnimationEnabled() {
        return preferences.getBoolean(KEY_ANIMATION_ENABLED, true);
    }

    public PictureMode getPictureMode() {
        return getEnum(KEY_PICTURE_MODE, PictureMode.SHOW_ALWAYS);
    }

    public PronunciationMode getRecognitionMode() {
        return getEnum(KEY_RECOGNITION_MODE, PronunciationMode.BOTH);
    }

    public PronunciationMode getReproductionMode() {
        return getEnum(KEY_REPRODUCTION_MODE, PronunciationMode.BOTH);
    }

    public boolean isSwapSwipeButtons() {
        return preferences.getBoolean(KEY_SWAP_SWIPE_BUTTONS, false);
    }

    /** The modes answers are recorded in. */
    public StudySettings getStudySettings() {
        return getEnum(KEY_STUDY_SETTINGS, StudySettings.BOTH);
    }

    /** The modes new words are shown in. */
    public StudySettings getStudyOptions() {
        return getCardMode(KEY_NEW_WORDS_CARD_MODE);
    }

    /** The modes words in learning are shown in. */
    public StudySettings getLearningSettings() {
        return getCardMode(KEY_LEARNING_CARD_MODE);
    }

    /** The modes learned words are repeated in. */
    public StudySettings getRepetitionSettings() {
        return getCardMode(KEY_REVIEW_CARD_MODE);
    }

    public SelectionScope getSelectionScope() {
        return getEnum(KEY_SELECTION_SCOPE, SelectionScope.SELECTED);
    }

    /** When cards offer answer variants. */
    public ChoiceMode getSelection() {
        return getEnum(KEY_CHOICE_MODE, ChoiceMode.BOTH);
    }

    public IntervalCalculator.Options getIntervalSettings() {
        return new IntervalCalculator.Options(preferences.getLong(KEY_MAX_INTERVAL, IntervalCalculator.DEFAULT_MAX_INTERVAL));
    }

    /** Null when there is no daily limit. */
    public Long getNewWordsPerDay() {
        return preferences.contains(KEY_NEW_WORDS_PER_DAY) ? preferences.getLong(KEY_NEW_WORDS_PER_DAY, 0L) : null;
    }

    public void setPurchaseTime(long time) {
        preferences.edit().putLong(KEY_PURCHASE_TIME, time).apply();
    }

    /** The card mode stored under key, or random (BOTH) when none or an unknown one is stored. */
    private StudySettings getCardMode(String key) {
        int index = Arrays.asList(CARD_MODES).indexOf(preferences.getString(key, null));
        return index < 0 ? StudySettings.BOTH : StudySettings.values()[index];
    }

    /** The constant stored by name under key, or defaultValue when none or an unknown one is stored. */
    private <E extends Enum<E>> E getEnum(String key, E defaultValue) {
        String name = preferences.getString(key, null);
        for (E value : defaultValue.getDeclaringClass().getEnumConstants()) {
            if (value.name().equals(name)) {
                return value;
            }
        }
        return defaultValue;
    }
}
