package app.model;

/**
 * The counter row of one local day (date "yyyy-MM-dd", the key): a count and the last word and
 * category recorded that day. A new row starts with count 0.
 */
public class DailyCounter {

    private String date;
    private Long wordId;
    private Long categoryId;
    private int count;

    public DailyCounter(String date, Long wordId, Long categoryId) {
        this.date = date;
        this.wordId = wordId;
        this.categoryId = categoryId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Long getWordId() {
        return wordId;
    }

    public void setWordId(Long wordId) {
        this.wordId = wordId;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
