package app.importer;

import java.util.List;

import ru.prideren.data.entities.db.Word;

/**
 * A word read by an importer. properties, details and extras travel with the word unchanged; no
 * code reads them.
 */
public class ImportedWord {
    public final Word word;
    public final Object properties;
    public final Object details;
    public final List<?> extras;

    public ImportedWord(Word word, Object properties, Object details, List<?> extras) {
        this.word = word;
        this.properties = properties;
        this.details = details;
        this.extras = extras;
    }
}
