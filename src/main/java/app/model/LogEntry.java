package app.model;

/**
 * One LOG row: an answer (or a progress change) of one word in one mode. timestamp is in Unix
 * seconds and localDate is its local day "YYYY-MM-DD"; queue and step are the word's state before
 * the answer, nqueue its queue after it. Flag bit 1 marks history that was reset, bit 2 a row
 * mirrored from the other mode.
 */
public class LogEntry {

    private Long id;
    private long timestamp;
    private String localDate;
    private long wordId;
    private int mode;
    private int queue;
    private long step;
    private int nqueue;
    private long flags;

    public LogEntry(Long id, long timestamp, String localDate, long wordId, int mode, int queue, long step, int nqueue, long flags) {
        this.id = id;
        this.timestamp = timestamp;
        this.localDate = localDate;
        this.wordId = wordId;
        this.mode = mode;
        this.queue = queue;
        this.step = step;
        this.nqueue = nqueue;
        this.flags = flags;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getLocalDate() {
        return localDate;
    }

    public void setLocalDate(String localDate) {
        this.localDate = localDate;
    }

    public long getWordId() {
        return wordId;
    }

    public void setWordId(long wordId) {
        this.wordId = wordId;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getQueue() {
        return queue;
    }

    public void setQueue(int queue) {
        this.queue = queue;
    }

    public long getStep() {
        return step;
    }

    public void setStep(long step) {
        this.step = step;
    }

    public int getNqueue() {
        return nqueue;
    }

    public void setNqueue(int nqueue) {
        this.nqueue = nqueue;
    }

    public long getFlags() {
        return flags;
    }

    public void setFlags(long flags) {
        this.flags = flags;
    }
}
