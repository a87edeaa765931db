package model;

/**
 * Parts of speech as bit flags: WORD.POS holds the sum of the flags of all parts a word can be.
 */
public enum PartOfSpeech {
    NOUN(1),
    VERB(2),
    ADJECTIVE(4),
    ADVERB(8),
    PRONOUN(16),
    PREPOSITION(32),
    CONJUNCTION(64),
    INTERJECTION(128);

    private final int value;

    PartOfSpeech(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
