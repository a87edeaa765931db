package locale;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Language facts looked up by a three-letter ISO 639 code ("ita", "eng", "rus" ...): its locale,
 * whether words differ by case, and the pattern of a leading article to strip (null when the
 * language has no articles). An unknown code gets a locale of its own name and no article pattern.
 */
public class LocaleResolver {
    private final Locale locale;
    private final boolean caseSensitive;
    private final Pattern pattern;

    private LocaleResolver(Locale locale, boolean caseSensitive, String articles) {
        this.locale = locale;
        this.caseSensitive = caseSensitive;
        this.pattern = articles == null ? null : Pattern.compile(articles, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }

    public static LocaleResolver forLanguage(String iso3) {
        String code = iso3 == null ? "" : iso3.toLowerCase(Locale.ENGLISH);
        switch (code) {
            case "ita":
                return new LocaleResolver(new Locale("it"), false, "^(?:(?:il|lo|la|i|gli|le|un|uno|una)\\s+|(?:l|un)['’]\\s*)");
            case "eng":
                return new LocaleResolver(new Locale("en"), false, "^(?:the|an|a)\\s+");
            case "rus":
                return new LocaleResolver(new Locale("ru"), false, null);
            case "ukr":
                return new LocaleResolver(new Locale("uk"), false, null);
            case "deu":
                // German nouns are written with a capital letter, so case tells words apart.
                return new LocaleResolver(new Locale("de"), true, "^(?:der|die|das|ein|eine)\\s+");
            case "spa":
                return new LocaleResolver(new Locale("es"), false, "^(?:el|la|los|las|un|una)\\s+");
            case "por":
                return new LocaleResolver(new Locale("pt"), false, "^(?:o|a|os|as|um|uma)\\s+");
            case "fra":
                return new LocaleResolver(new Locale("fr"), false, "^(?:(?:le|la|les|un|une)\\s+|l['’]\\s*)");
            default:
                return new LocaleResolver(new Locale(code), false, null);
        }
    }

    public static LocaleResolver resolve(String iso3) {
        return forLanguage(iso3);
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * The two-letter language code of the locale, e.g. "it".
     */
    public String getCode() {
        return locale.getLanguage();
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public Pattern getPattern() {
        return pattern;
    }
}
