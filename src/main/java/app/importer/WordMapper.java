/*
 * Copies values between Category or Word objects and string-keyed maps, using three-letter keys
 * such as "rus" and "eng" for seven languages and an "exm_" prefix for raw example text on words.
 * The put methods write and the fill methods read the same key-to-field pairs, so a put followed
 * by a fill restores those fields.
 */
package app.importer;

import java.util.Map;

import app.model.Category;

import ru.prideren.data.entities.db.Word;

public class WordMapper extends WordFieldMapper {
    /**
     * Each field is set from MapValues.getString for its key: token, mime type, label, file name,
     * region, email and folder take the rus, spa, por, fra, ukr, eng and deu values in that order.
     */
    public static void fillRecordFromMap(Category record, Map<String, Object> values) {
        record.setToken(MapValues.getString(values, "rus"));
        record.setMimeType(MapValues.getString(values, "spa"));
        record.setLabel(MapValues.getString(values, "por"));
        record.setFileName(MapValues.getString(values, "fra"));
        record.setRegion(MapValues.getString(values, "ukr"));
        record.setEmail(MapValues.getString(values, "eng"));
        record.setFolder(MapValues.getString(values, "deu"));
    }

    /**
     * Mirror of fillRecordFromMap with the same key pairing; existing entries under these seven
     * keys are overwritten.
     */
    public static void putRecordToMap(Category record, Map<String, Object> values) {
        values.put("rus", record.getToken());
        values.put("spa", record.getMimeType());
        values.put("por", record.getLabel());
        values.put("fra", record.getFileName());
        values.put("ukr", record.getRegion());
        values.put("eng", record.getEmail());
        values.put("deu", record.getFolder());
    }

    /**
     * Writes fourteen entries, seven translations and seven raw example strings, each example key
     * being its translation key prefixed with "exm_".
     */
    public static void putWordToMap(Word word, Map<String, Object> values) {
        values.put("rus", word.getRus());
        values.put("spa", word.getSpa());
        values.put("por", word.getPor());
        values.put("fra", word.getFra());
        values.put("ukr", word.getUkr());
        values.put("eng", word.getEng());
        values.put("deu", word.getDeu());
        values.put("exm_rus", word.getExamplesRawRus());
        values.put("exm_spa", word.getExamplesRawSpa());
        values.put("exm_por", word.getExamplesRawPor());
        values.put("exm_fra", word.getExamplesRawFra());
        values.put("exm_ukr", word.getExamplesRawUkr());
        values.put("exm_eng", word.getExamplesRawEng());
        values.put("exm_deu", word.getExamplesRawDeu());
    }

    /**
     * Reads back the fourteen keys written by putWordToMap into the matching setters.
     */
    public static void fillWordFromMap(Word word, Map<String, Object> values) {
        word.setRus(MapValues.getString(values, "rus"));
        word.setSpa(MapValues.getString(values, "spa"));
        word.setPor(MapValues.getString(values, "por"));
        word.setFra(MapValues.getString(values, "fra"));
        word.setUkr(MapValues.getString(values, "ukr"));
        word.setEng(MapValues.getString(values, "eng"));
        word.setDeu(MapValues.getString(values, "deu"));
        word.setExamplesRawRus(MapValues.getString(values, "exm_rus"));
        word.setExamplesRawSpa(MapValues.getString(values, "exm_spa"));
        word.setExamplesRawPor(MapValues.getString(values, "exm_por"));
        word.setExamplesRawFra(MapValues.getString(values, "exm_fra"));
        word.setExamplesRawUkr(MapValues.getString(values, "exm_ukr"));
        word.setExamplesRawEng(MapValues.getString(values, "exm_eng"));
        word.setExamplesRawDeu(MapValues.getString(values, "exm_deu"));
    }
}
