package ru.prideren.data.entities.db;

/**
 * One usage example of a word, kept as JSON in the EXAMPLES_* columns of WORD (a list of
 * {"sentence": ..., "translation": ...}). Text between a pair of hashes marks the word.
 */
public class Example {
    private String sentence;
    private String translation;

    public String getSentence() {
        return sentence;
    }

    public String getTranslation() {
        return translation;
    }
}
