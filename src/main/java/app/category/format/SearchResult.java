package app.category.format;

/**
 * One row of a text search: a word in one of its categories.
 */
public class SearchResult {
    public final Long id;
    public final String word;
    public final String transcription;
    public final String translation;
    public final String categoryId;
    public final String categoryName;

    public SearchResult(Long id, String word, String transcription, String translation, String categoryId, String categoryName) {
        this.id = id;
        this.word = word;
        this.transcription = transcription;
        this.translation = translation;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }
}
