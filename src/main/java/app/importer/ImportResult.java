package app.importer;

import java.util.List;

import app.model.Category;

/** What an import read: the category record built for it and the words to put into it. */
public class ImportResult {
    private final Category category;
    private final List<ImportedWord> words;

    public ImportResult(Category category, List<ImportedWord> words) {
        this.category = category;
        this.words = words;
    }

    public List<ImportedWord> getWords() {
        return words;
    }
}
