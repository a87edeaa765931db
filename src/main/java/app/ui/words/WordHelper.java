/*
 * Static helpers for showing words: text sizes taken from dimension resources, a fixed Italian
 * locale and ISO-3 codes, spannable text for a word and its transcription, and the checker for
 * typed answers. Several methods ignore their parameters and return constants; for example,
 * localeFor returns the Italian locale for any language and isFeatureEnabled returns false. The
 * only state is the shared Locale instance.
 */
package app.ui.words;

import android.content.Context;
import android.text.SpannableStringBuilder;

import res.Dimens;
import res.Strings;
import app.category.format.Language;
import app.model.Category;
import app.category.ui.CategoryAdapter;
import cards.HintMode;
import app.util.StoreDetector;
import util.AnswerChecker;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import ru.prideren.data.entities.db.Word;
import ru.prideren.data.preferences.AppPreferences;

public class WordHelper {

    /**
     * Created once and returned for every language argument, so all callers share the same
     * instance.
     */
    private static final Locale italianLocale = new Locale("it");

    /**
     * Plain delegate, so it follows the same width threshold as getAdaptiveTextSize.
     */
    public static float getTextSize(Context context, int textLength) {
        return getAdaptiveTextSize(context, textLength);
    }

    // picks the larger text size when the value is small relative to the screen width
    public static float getAdaptiveTextSize(Context context, int textLength) {
        int screenWidth = StoreDetector.getScreenWidth(context);

        // textLength is cast to float before dividing, so this is not integer division. On a 1080 px
        // screen, values up to 57 (0.053 × 1080 ≈ 57.2) pick epic. A zero width gives Infinity or
        // NaN, and both compare false, so it picks large.
        return context.getResources().getDimension(
                (float) textLength / screenWidth <= 0.053f
                        ? Dimens.text_size_epic
                        : Dimens.text_size_large);
    }

    /**
     * textLength is ignored, so this always returns the medium size.
     */
    public static float getMediumTextSize(Context context, int textLength) {
        return context.getResources().getDimension(Dimens.text_size_medium);
    }

    public static Locale localeFor(Language language) {
        return getItalianLocale(language);
    }

    public static Locale getItalianLocale(Language language) {
        return italianLocale;
    }

    /**
     * Fixed upper-case counterpart of getLanguageIso3, which createHintItem uses when checking
     * Italian answers.
     */
    public static String getLanguageIso3Upper() {
        return "ITA";
    }

    public static String getLanguageIso3() {
        return "ita";
    }

    public static SpannableStringBuilder createTranscriptionText(Word word, AppPreferences preferences, Context context) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // When transcription is disabled, the builder is returned empty rather than null. The
        // preferred transcription type's code selects which transcription of the word is appended.
        if (preferences.isTranscriptionEnabled()) {
            builder.append(word.getTranscription(preferences.getTranscriptionType().getCode()));
        }
        return builder;
    }

    public static SpannableStringBuilder createWordText(Word word, AppPreferences preferences, Context context) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Leading and trailing whitespace is trimmed here, while getWordString returns the stored
        // word unchanged.
        builder.append(word.getWord().trim());
        return builder;
    }

    public static SpannableStringBuilder createWordLabel(Word word, AppPreferences preferences, Context context) {
        return createWordText(word, preferences, context);
    }

    public static String getWordString(Word word, AppPreferences preferences, Context context) {
        return word.getWord();
    }

    /**
     * With showUserLanguage, the expected answer is the word's text in the given language, checked
     * with that language's lower-case code. Otherwise it is the Italian word, checked with "ita".
     * The list always holds exactly one accepted answer, and the prompt comes from
     * Strings.enter_word_here.
     */
    public static AnswerChecker.Checker createHintItem(boolean showUserLanguage, Language language, Word word, AppPreferences preferences, Context context) {
        return new AnswerChecker.Checker(
                context.getString(Strings.enter_word_here),
                Collections.singletonList(
                        showUserLanguage
                                ? language.getWordText(word)
                                : word.getWord()
                ),
                showUserLanguage
                        ? language.getLowerCode()
                        : getLanguageIso3()
        );
    }

    /**
     * Returns an immutable empty list whatever items are passed.
     */
    public static List<CategoryAdapter.CategoryGroup> emptyItems(Context context, List<Category> items) {
        return Collections.emptyList();
    }

    public static boolean isFeatureEnabled() {
        return false;
    }

    public static String getGoogleClientId() {
        return "YOUR_CLIENT_ID.apps.googleusercontent.com";
    }

    /**
     * Hints start in the mode that shows the word.
     */
    public static HintMode getDefaultMode() {
        return HintMode.WITH_WORD;
    }

}
