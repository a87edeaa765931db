package app.model;

/**
 * One AUDIO row. The id is the audio's remote path, written "speaker#path" when the recording
 * belongs to a speaker; WORD_AUDIO links words to it by this id. The data is null until the audio
 * is downloaded. The variant is the region variant the recording is for, null for the default.
 */
public class SourceRecord {

    private String id;
    private boolean custom;
    private byte[] data;
    private Long variant;

    public SourceRecord(String id, boolean custom, byte[] data, Long variant) {
        this.id = id;
        this.custom = custom;
        this.data = data;
        this.variant = variant;
    }

    public String getAudioId() {
        return id;
    }

    public void setAudioId(String id) {
        this.id = id;
    }

    public String getPath() {
        return id;
    }

    /**
     * The part of the id before '#', or null when the id names no speaker.
     */
    public String getSpeaker() {
        int separator = id == null ? -1 : id.indexOf('#');
        return separator < 0 ? null : id.substring(0, separator);
    }

    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public Long getVariant() {
        return variant;
    }

    public void setVariant(Long variant) {
        this.variant = variant;
    }
}
