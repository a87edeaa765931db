package app.importer;

import android.text.TextUtils;

import app.category.format.Language;

import java.util.List;

import ru.prideren.data.entities.db.Word;

/**
 * One CSV row to a new word: column 0 is the word, column 1 its translation in the given language
 * (the WORD column and the language's column, as Word.searchableFields names them). Further columns
 * are ignored.
 */
public class CsvRowToWord {

    /** Null when the row has no word in its first column. */
    public static Word convert(List<String> row, Language language) {
        if (row.isEmpty() || TextUtils.isEmpty(row.get(0).trim())) {
            return null;
        }
        Word word = new Word();
        word.setWord(row.get(0).trim());
        if (row.size() > 1) {
            language.setWordText(word, row.get(1).trim());
        }
        return word;
    }
}
