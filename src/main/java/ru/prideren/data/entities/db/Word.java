/*
 * Holds one vocabulary entry: the word and its transcription, external source ids, a picture id, a
 * translation and raw example text for seven languages, and two parallel sets of learning state.
 * One set covers recognition and the other reproduction. Each set keeps a queue value, a last
 * timestamp, an interval, a step, an ef value and a failure count. A Word is built empty, from
 * every field at once, or from another Word, and makeCopy can reset both learning sets. The
 * article-free form of the word is computed on demand and cached until setWord changes the text.
 */
package ru.prideren.data.entities.db;

import android.text.TextUtils;

import app.category.format.Language;
import app.category.format.QueueState;

import app.ui.words.WordHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import locale.LocaleResolver;

public class Word {

    /**
     * Left null by makeCopy, so that kind of copy carries no row id.
     */
    private Long id;

    private String extSource;

    private String extSourceId;

    private String word;

    /**
     * Cache for getWordWithoutArticles; null means not yet computed, and setWord resets it. No
     * constructor sets it, and equals and hashCode leave it out.
     */
    private String wordWithoutArticles;

    private Integer partsOfSpeech;

    private Long region;

    private String transcription;

    /**
     * Parsed example lists. They are public and are not handled by the constructors, makeCopy,
     * equals or hashCode, so copies start with them null, and two Words that differ only here
     * compare equal.
     */
    public List<Example> examplesEng;
    public List<Example> examplesRus;
    public List<Example> examplesDeu;
    public List<Example> examplesSpa;
    public List<Example> examplesPor;
    public List<Example> examplesFra;
    public List<Example> examplesUkr;

    private Long pictureId;

    /**
     * Learning state is kept twice: the Recognition fields and the Reproduction fields change
     * independently, and makeCopy(true) resets both sets together.
     */
    private int queueRecognition;
    private int queueReproduction;
    private Long tsLastRecognition;
    private Long tsLastReproduction;
    private Long intervalRecognition;
    private Long intervalReproduction;
    private int stepRecognition;
    private int stepReproduction;
    /**
     * Both ef values start at 2.5 in the default constructor and in makeCopy(true).
     */
    private float efRecognition;
    private float efReproduction;
    private int failsRecognition;
    private int failsReproduction;

    /**
     * Each language has a translation string and a matching examplesRaw string; nothing in this
     * class turns the raw text into the example lists.
     */
    private String eng;

    private String examplesRawEng;

    private String rus;

    private String examplesRawRus;

    private String deu;

    private String examplesRawDeu;

    private String spa;

    private String examplesRawSpa;

    private String por;

    private String examplesRawPor;

    private String fra;

    private String examplesRawFra;

    private String ukr;

    private String examplesRawUkr;

    /**
     * Starts with a non-null word, zero queues, steps and fails, and ef 2.5; every other object
     * field, id, timestamps, intervals and translations included, stays null.
     */
    public Word() {
        this.word = "";

        this.queueRecognition = 0;
        this.queueReproduction = 0;
        this.stepRecognition = 0;
        this.stepReproduction = 0;
        this.efRecognition = (float)2.5;
        this.efReproduction = (float)2.5;
        this.failsRecognition = 0;
        this.failsReproduction = 0;
    }

    /**
     * Sets every stored field in one call. The copy constructor passes values by position, so its
     * argument order must follow this parameter list.
     */
    public Word(Long id, String extSource, String extSourceId, String word, Integer partsOfSpeech, Long region, String transcription, Long pictureId, int queueRecognition, int queueReproduction, Long tsLastRecognition, Long tsLastReproduction, Long intervalRecognition, Long intervalReproduction, int stepRecognition, int stepReproduction, float efRecognition, float efReproduction, int failsRecognition, int failsReproduction, String eng, String examplesRawEng, String rus, String examplesRawRus, String deu, String examplesRawDeu, String spa, String examplesRawSpa, String por, String examplesRawPor, String fra, String examplesRawFra, String ukr, String examplesRawUkr) {
        this.id = id;
        this.extSource = extSource;
        this.extSourceId = extSourceId;
        this.word = word;
        this.partsOfSpeech = partsOfSpeech;
        this.region = region;
        this.transcription = transcription;
        this.pictureId = pictureId;
        this.queueRecognition = queueRecognition;
        this.queueReproduction = queueReproduction;
        this.tsLastRecognition = tsLastRecognition;
        this.tsLastReproduction = tsLastReproduction;
        this.intervalRecognition = intervalRecognition;
        this.intervalReproduction = intervalReproduction;
        this.stepRecognition = stepRecognition;
        this.stepReproduction = stepReproduction;
        this.efRecognition = efRecognition;
        this.efReproduction = efReproduction;
        this.failsRecognition = failsRecognition;
        this.failsReproduction = failsReproduction;
        this.eng = eng;
        this.examplesRawEng = examplesRawEng;
        this.rus = rus;
        this.examplesRawRus = examplesRawRus;
        this.deu = deu;
        this.examplesRawDeu = examplesRawDeu;
        this.spa = spa;
        this.examplesRawSpa = examplesRawSpa;
        this.por = por;
        this.examplesRawPor = examplesRawPor;
        this.fra = fra;
        this.examplesRawFra = examplesRawFra;
        this.ukr = ukr;
        this.examplesRawUkr = examplesRawUkr;
    }

    /**
     * Copies every stored field through the full constructor, id included. The cached article-free
     * word and the example lists are not copied, so the copy recomputes the former and starts with
     * the latter null.
     */
    public Word(Word other) {

        this(other.id, other.extSource, other.extSourceId, other.word, other.partsOfSpeech, other.region,
                other.transcription, other.pictureId, other.queueRecognition, other.queueReproduction,
                other.tsLastRecognition, other.tsLastReproduction, other.intervalRecognition, other.intervalReproduction,
                other.stepRecognition, other.stepReproduction, other.efRecognition, other.efReproduction,
                other.failsRecognition, other.failsReproduction, other.eng, other.examplesRawEng, other.rus, other.examplesRawRus, other.deu,
                other.examplesRawDeu, other.spa, other.examplesRawSpa, other.por, other.examplesRawPor, other.fra, other.examplesRawFra,
                other.ukr, other.examplesRawUkr
        );
    }

    /**
     * Unlike the copy constructor, this leaves id null. With forNewCategory false, the learning
     * state is carried over unchanged. With true, it is reset: a source with stepRecognition 3,
     * failsRecognition 2 and efRecognition 1.8 gives a copy with 0, 0 and 2.5, plus null
     * timestamps and intervals.
     */
    public Word makeCopy(boolean forNewCategory) {
        Word newWord = new Word();
        newWord.extSource = this.extSource;
        newWord.extSourceId = this.extSourceId;
        newWord.word = this.word;
        newWord.partsOfSpeech = this.partsOfSpeech;
        newWord.region = this.region;
        newWord.transcription = this.transcription;
        newWord.pictureId = this.pictureId;

        // Queues are reset to the value of QueueState.NEW, so the copy starts in whatever state
        // NEW encodes.
        newWord.queueRecognition = forNewCategory ? QueueState.NEW.getValue(): this.queueRecognition;
        newWord.queueReproduction = forNewCategory ? QueueState.NEW.getValue() : this.queueReproduction;
        newWord.tsLastRecognition = forNewCategory ? null : this.tsLastRecognition;
        newWord.tsLastReproduction = forNewCategory ? null : this.tsLastReproduction;
        newWord.intervalRecognition = forNewCategory ? null : this.intervalRecognition;
        newWord.intervalReproduction = forNewCategory ? null : this.intervalReproduction;
        newWord.stepRecognition = forNewCategory ? 0 : this.stepRecognition;
        newWord.stepReproduction = forNewCategory ? 0 : this.stepReproduction;
        newWord.efRecognition = forNewCategory ? (float)2.5 : this.efRecognition;
        newWord.efReproduction = forNewCategory ? (float)2.5 : this.efReproduction;
        newWord.failsRecognition = forNewCategory ? 0 : this.failsRecognition;
        newWord.failsReproduction = forNewCategory ? 0 : this.failsReproduction;
        newWord.eng = this.eng;
        newWord.examplesRawEng = this.examplesRawEng;
        newWord.rus = this.rus;
        newWord.examplesRawRus = this.examplesRawRus;
        newWord.deu = this.deu;
        newWord.examplesRawDeu = this.examplesRawDeu;
        newWord.spa = this.spa;
        newWord.examplesRawSpa = this.examplesRawSpa;
        newWord.por = this.por;
        newWord.examplesRawPor = this.examplesRawPor;
        newWord.fra = this.fra;
        newWord.examplesRawFra = this.examplesRawFra;
        newWord.ukr = this.ukr;
        newWord.examplesRawUkr = this.examplesRawUkr;
        return newWord;
    }

    /**
     * Always two entries: the fixed column name WORD, then lang.getTag(). Arrays.asList gives a
     * fixed-size list, so add or remove on it throws.
     */
    public static List<String> searchableFields(Language lang) {
        return Arrays.asList("WORD", lang.getTag());
    }

    /**
     * The region argument is not used; every call returns the same single-element unmodifiable
     * list.
     */
    public static List<String> transcriptionFields(Long region) {
        return Collections.singletonList("TRANSCRIPTION");
    }

    /**
     * Returns the argument unchanged; the word's own fields play no part.
     */
    public Long detectPronunciationVariantForTranscriptionEditing(Long lastPronunciationVariant) {
        return lastPronunciationVariant;
    }

    public Long getId() {
        return id;
    }

    public String getExtSource() {
        return extSource;
    }

    public String getExtSourceId() {
        return extSourceId;
    }

    public String getWord() {
        return word;
    }

    /**
     * Computes the value once and caches it. The language comes from WordHelper.getLanguageIso3,
     * and its LocaleResolver supplies an article pattern; with no pattern the word is used as is.
     * The cache depends only on the word text, so a later change of language keeps the old result
     * until setWord clears it.
     */
    public String getWordWithoutArticles() {
        if(wordWithoutArticles != null) {
            return wordWithoutArticles;
        }

        LocaleResolver resolver = LocaleResolver.forLanguage(WordHelper.getLanguageIso3());
        Pattern articlePattern = resolver.getPattern();

        if(articlePattern == null) {
            wordWithoutArticles = word;
        } else {
            // replaceFirst removes only the first match, so text that matches twice keeps the
            // second occurrence. It requires a non-null word, which the full constructor does not
            // enforce.
            wordWithoutArticles = articlePattern.matcher(word).replaceFirst("");
        }

        return wordWithoutArticles;
    }

    public Integer getPartsOfSpeech() {
        return partsOfSpeech;
    }

    public Long getRegion() {
        return region;
    }

    public String getTranscription() {
        return transcription;
    }

    public Long getPictureId() {
        return pictureId;
    }

    public int getQueueRecognition() {
        return queueRecognition;
    }

    /**
     * Converts the stored int through QueueState.of, passing NEW as the second argument; the int
     * and enum accessors share one field.
     */
    public QueueState getQueueRecognitionEnum() {
        return QueueState.of(queueRecognition, QueueState.NEW);
    }

    public int getQueueReproduction() {
        return queueReproduction;
    }

    public QueueState getQueueReproductionEnum() {
        return QueueState.of(queueReproduction, QueueState.NEW);
    }

    public Long getTsLastRecognition() {
        return tsLastRecognition;
    }

    public Long getTsLastReproduction() {
        return tsLastReproduction;
    }

    public Long getIntervalRecognition() {
        return intervalRecognition;
    }

    public Long getIntervalReproduction() {
        return intervalReproduction;
    }

    public int getStepRecognition() {
        return stepRecognition;
    }

    public int getStepReproduction() {
        return stepReproduction;
    }

    public float getEfRecognition() {
        return efRecognition;
    }

    public float getEfReproduction() {
        return efReproduction;
    }

    public int getFailsRecognition() {
        return failsRecognition;
    }

    public int getFailsReproduction() {
        return failsReproduction;
    }

    public String getEng() {
        return eng;
    }

    public String getRus() {
        return rus;
    }

    public String getDeu() {
        return deu;
    }

    public String getSpa() {
        return spa;
    }

    public String getFra() {
        return fra;
    }

    public String getUkr() {
        return ukr;
    }

    public String getPor() {
        return por;
    }

        public String getExamplesRawEng() {
        return examplesRawEng;
    }

    public String getExamplesRawRus() {
        return examplesRawRus;
    }

    public String getExamplesRawDeu() {
        return examplesRawDeu;
    }

    public String getExamplesRawSpa() {
        return examplesRawSpa;
    }

    public String getExamplesRawFra() {
        return examplesRawFra;
    }

    public String getExamplesRawUkr() {
        return examplesRawUkr;
    }

    public String getExamplesRawPor() {
        return examplesRawPor;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setExtSource(String extSource) {
        this.extSource = extSource;
    }

    public void setExtSourceId(String extSourceId) {
        this.extSourceId = extSourceId;
    }

    public void setWord(String word) {
        this.word = word;
        // Clears the cached article-free form so the next getWordWithoutArticles call recomputes
        // it from the new text.
        this.wordWithoutArticles = null;
    }

    public void setPartsOfSpeech(Integer partsOfSpeech) {
        this.partsOfSpeech = partsOfSpeech;
    }

    public void setRegion(Long region) {
        this.region = region;
    }

    public void setTranscription(String transcription) {
        this.transcription = transcription;
    }

    public void setPictureId(Long pictureId) {
        this.pictureId = pictureId;
    }

    public void setQueueRecognition(int queueRecognition) {
        this.queueRecognition = queueRecognition;
    }

    /**
     * Stores the enum's int value in the same field the int overload writes.
     */
    public void setQueueRecognition(QueueState queueRecognition) {
        this.queueRecognition = queueRecognition.getValue();
    }

    public void setQueueReproduction(QueueState queueReproduction) {
        this.queueReproduction = queueReproduction.getValue();
    }

    public void setQueueReproduction(int queueReproduction) {
        this.queueReproduction = queueReproduction;
    }

    public void setTsLastRecognition(Long tsLastRecognition) {
        this.tsLastRecognition = tsLastRecognition;
    }

    public void setTsLastReproduction(Long tsLastReproduction) {
        this.tsLastReproduction = tsLastReproduction;
    }

    public void setIntervalRecognition(Long intervalRecognition) {
        this.intervalRecognition = intervalRecognition;
    }

    public void setIntervalReproduction(Long intervalReproduction) {
        this.intervalReproduction = intervalReproduction;
    }

    public void setStepRecognition(int stepRecognition) {
        this.stepRecognition = stepRecognition;
    }

    public void setStepReproduction(int stepReproduction) {
        this.stepReproduction = stepReproduction;
    }

    public void setEfRecognition(float efRecognition) {
        this.efRecognition = efRecognition;
    }

    public void setEfReproduction(float efReproduction) {
        this.efReproduction = efReproduction;
    }

    public void setFailsRecognition(int failsRecognition) {
        this.failsRecognition = failsRecognition;
    }

    public void setFailsReproduction(int failsReproduction) {
        this.failsReproduction = failsReproduction;
    }

    public void setEng(String eng) {
        this.eng = eng;
    }

    public void setRus(String rus) {
        this.rus = rus;
    }

    public void setDeu(String deu) {
        this.deu = deu;
    }

    public void setSpa(String spa) {
        this.spa = spa;
    }

    public void setFra(String fra) {
        this.fra = fra;
    }

    public void setPor(String por) {
        this.por = por;
    }

    public void setUkr(String ukr) {
        this.ukr = ukr;
    }

    public void setExamplesRawEng(String examplesRawEng) {  this.examplesRawEng = examplesRawEng;  }

    public void setExamplesRawRus(String examplesRawRus) {  this.examplesRawRus = examplesRawRus;  }

    public void setExamplesRawDeu(String examplesRawDeu) {  this.examplesRawDeu = examplesRawDeu;  }

    public void setExamplesRawSpa(String examplesRawSpa) {  this.examplesRawSpa = examplesRawSpa;  }

    public void setExamplesRawPor(String examplesRawPor) {  this.examplesRawPor = examplesRawPor;  }

    public void setExamplesRawFra(String examplesRawFra) {  this.examplesRawFra = examplesRawFra;  }

    public void setExamplesRawUkr(String examplesRawUkr) {  this.examplesRawUkr = examplesRawUkr;  }

    /**
     * The Long argument is unused. A null or empty transcription gives an empty string, and
     * anything else is trimmed; for example, " abc " gives "abc".
     */
    public String getTranscription(Long ignored) {
        String v = this.getTranscription();
        return TextUtils.isEmpty(v)? "" : v.trim();
    }

    /**
     * Stores an empty string for null and a trimmed value otherwise, so text set through this path
     * is never null; the Long argument is unused.
     */
    public void setTranscription(String transcription, Long ignored) {
        this.setTranscription((transcription == null)?"":transcription.trim());
    }

    /**
     * Compares every stored field, id and learning state included, so a makeCopy result with a
     * null id is unequal to a source that has an id. The article cache and the example lists are
     * ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Word other = (Word) o;
        return queueRecognition == other.queueRecognition &&
                queueReproduction == other.queueReproduction &&
                stepRecognition == other.stepRecognition &&
                stepReproduction == other.stepReproduction &&
                efRecognition == other.efRecognition &&
                efReproduction == other.efReproduction &&
                failsRecognition == other.failsRecognition &&
                failsReproduction == other.failsReproduction &&
                Objects.equals(id, other.id) &&
                Objects.equals(extSource, other.extSource) &&
                Objects.equals(extSourceId, other.extSourceId) &&
                Objects.equals(word, other.word) &&
                Objects.equals(partsOfSpeech, other.partsOfSpeech) &&
                Objects.equals(region, other.region) &&
                Objects.equals(transcription, other.transcription) &&
                Objects.equals(pictureId, other.pictureId) &&
                Objects.equals(tsLastRecognition, other.tsLastRecognition) &&
                Objects.equals(tsLastReproduction, other.tsLastReproduction) &&
                Objects.equals(intervalRecognition, other.intervalRecognition) &&
                Objects.equals(intervalReproduction, other.intervalReproduction) &&
                Objects.equals(eng, other.eng) &&
                Objects.equals(examplesRawEng, other.examplesRawEng) &&
                Objects.equals(rus, other.rus) &&
                    Objects.equals(examplesRawRus, other.examplesRawRus) &&
                Objects.equals(deu, other.deu) &&
                    Objects.equals(examplesRawDeu, other.examplesRawDeu) &&
                Objects.equals(spa, other.spa) &&
                    Objects.equals(examplesRawSpa, other.examplesRawSpa) &&
                Objects.equals(por, other.por) &&
                    Objects.equals(examplesRawPor, other.examplesRawPor) &&
                Objects.equals(fra, other.fra) &&
                    Objects.equals(examplesRawFra, other.examplesRawFra) &&
                Objects.equals(ukr, other.ukr) &&
                    Objects.equals(examplesRawUkr, other.examplesRawUkr);
    }

    /**
     * Hashes exactly the fields equals compares, so equal Words get equal hash codes; changing any
     * of them changes the hash, which matters while a Word sits in a hash-based collection.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, extSource, extSourceId, word, partsOfSpeech, region, transcription, pictureId, queueRecognition,
                queueReproduction, tsLastRecognition, tsLastReproduction, intervalRecognition, intervalReproduction, stepRecognition,
                stepReproduction, efRecognition, efReproduction, failsRecognition, failsReproduction, eng, examplesRawEng, rus, examplesRawRus, deu, examplesRawDeu,
                spa, examplesRawSpa, por, examplesRawPor, fra, examplesRawFra, ukr, examplesRawUkr);
    }
}
