package ru.prideren.data.preferences;

import app.category.format.Language;

/** Italian words with translations in the user's language; the key is e.g. "it_en". */
public class LanguagePair {
    private final Language language;

    public LanguagePair(Language language) {
        this.language = language;
    }

    public String getKey() {
        return "it_" + language.getLocale().getLanguage();
    }
}
