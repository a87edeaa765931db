package util;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

import locale.LocaleResolver;

/**
 * Checks a typed answer against the expected answers of a card. An answer text may hold several
 * variants separated by "," or ";"; matching any of them counts. Case and extra spaces are ignored
 * unless the language is case sensitive. A match that needs a leading article or accents dropped
 * is partially correct.
 */
public class AnswerChecker {

    public enum Result {
        CORRECT,
        PARTIALLY_CORRECT,
        WRONG
    }

    /**
     * What a card expects: the input hint, the answers and the three-letter code of their language.
     */
    public static class Checker {
        public final String placeholder;
        public final List<String> answers;
        public final String langCode;

        public Checker(String placeholder, List<String> answers, String langCode) {
            this.placeholder = placeholder;
            this.answers = answers;
            this.langCode = langCode;
        }
    }

    /**
     * The input with its first wrong character replaced by the right one (or the next missing one
     * appended), the cursor after it, and the span of that character; the span start is -1 when
     * nothing was changed.
     */
    public static class HintResult {
        private final CharSequence text;
        private final int cursor;
        private final int spanStart;
        private final int spanEnd;

        HintResult(CharSequence text, int cursor, int spanStart, int spanEnd) {
            this.text = text;
            this.cursor = cursor;
            this.spanStart = spanStart;
            this.spanEnd = spanEnd;
        }

        public CharSequence getText() {
            return text;
        }

        public int getCursor() {
            return cursor;
        }

        public int getSpanStart() {
            return spanStart;
        }

        public int getSpanEnd() {
            return spanEnd;
        }
    }

    public static Result check(String input, Checker checker) {
        LocaleResolver language = LocaleResolver.forLanguage(checker.langCode);
        String answer = normalize(input, language);
        Result result = Result.WRONG;
        for (String variant : variants(checker)) {
            String expected = normalize(variant, language);
            if (!answer.isEmpty() && answer.equals(expected)) {
                return Result.CORRECT;
            }
            if (!answer.isEmpty() && loose(answer, language).equals(loose(expected, language))) {
                result = Result.PARTIALLY_CORRECT;
            }
        }
        return result;
    }

    public static HintResult getHint(String input, Checker checker) {
        LocaleResolver language = LocaleResolver.forLanguage(checker.langCode);
        String typed = input.trim();
        // The variant sharing the longest start with the input is the one the hint completes.
        String best = "";
        int bestPrefix = -1;
        for (String variant : variants(checker)) {
            int prefix = commonPrefix(typed, variant, language);
            if (prefix > bestPrefix) {
                best = variant;
                bestPrefix = prefix;
            }
        }
        if (bestPrefix >= best.length()) {
            String text = best.length() < typed.length() ? best : typed;
            return new HintResult(text, text.length(), -1, -1);
        }
        String text = typed.substring(0, bestPrefix) + best.charAt(bestPrefix)
                + (bestPrefix < typed.length() ? typed.substring(bestPrefix + 1) : "");
        return new HintResult(text, bestPrefix + 1, bestPrefix, bestPrefix);
    }

    private static List<String> variants(Checker checker) {
        List<String> variants = new ArrayList<>();
        for (String answer : checker.answers) {
            for (String variant : answer.split("[,;]")) {
                if (!variant.trim().isEmpty()) variants.add(variant.trim());
            }
        }
        return variants;
    }

    private static String normalize(String text, LocaleResolver language) {
        String result = text.trim().replaceAll("\\s+", " ");
        return language.isCaseSensitive() ? result : result.toLowerCase(language.getLocale());
    }

    private static String loose(String text, LocaleResolver language) {
        if (language.getPattern() != null) {
            text = language.getPattern().matcher(text).replaceFirst("");
        }
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    private static int commonPrefix(String typed, String expected, LocaleResolver language) {
        int i = 0;
        while (i < typed.length() && i < expected.length()
                && normalize(typed.substring(i, i + 1), language).equals(normalize(expected.substring(i, i + 1), language))) {
            i++;
        }
        return i;
    }
}
