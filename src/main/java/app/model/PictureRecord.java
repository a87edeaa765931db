package app.model;

/**
 * One PICTURE row, shared by the words whose PICTURE_ID points at it. source "url" means sourceId
 * is a download address, "user" a picture the user supplied; any other source is fetched from the
 * word service. data is null until the picture is fetched.
 */
public class PictureRecord {

    private Long id;
    private String source;
    private String sourceId;
    private byte[] data;
    private boolean custom;

    public PictureRecord(Long id, String source, String sourceId, byte[] data, boolean custom) {
        this.id = id;
        this.source = source;
        this.sourceId = sourceId;
        this.data = data;
        this.custom = custom;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }
}
