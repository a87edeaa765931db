/*
 * A mutable holder for one WORD_AUDIO row, with a getter and a setter for each column.
 */
package model;

/**
 * One WORD_AUDIO row: links a word to an AUDIO row; ord (1-based) orders a word's recordings.
 */
public class WordAudio {

    /**
     * Boxed, so unlike the other fields it can be null.
     */
    private Long id;
    private long wordId;
    private String audioId;
    private int ord;

    public WordAudio(Long id, long wordId, String audioId, int ord) {
        this.id = id;
        this.wordId = wordId;
        this.audioId = audioId;
        this.ord = ord;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getWordId() {
        return wordId;
    }

    public void setWordId(long wordId) {
        this.wordId = wordId;
    }

    public String getAudioId() {
        return audioId;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public int getOrd() {
        return ord;
    }

    /**
     * Any int is accepted. Nothing here keeps ord 1-based or unique among a word's recordings.
     */
    public void setOrd(int ord) {
        this.ord = ord;
    }
}
