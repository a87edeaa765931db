/*
 * A plain mutable holder for one category record: twelve values set through the full constructor,
 * plus ratio and count, which change only through their setters. Three static helpers give a fixed
 * list of default names, a support check and a custom-category check. The custom check defers to
 * the CategoryIcons singleton, so its answer depends on which icons that singleton knows.
 */
package app.model;

import app.category.format.CategoryIcons;

import java.util.Arrays;
import java.util.List;

/**
 * One CATEGORY row, with no validation: any reference field may be null, and setters
 * overwrite values without checks.
 * What the fields hold: name is the ID, enabled IS_CUSTOM, secure IS_SELECTED, path CUSTOM_ICON,
 * timestamp REG, and email, token, folder, mimeType, label, fileName and region the names in
 * English, Russian, German, Spanish, Portuguese, French and Ukrainian (NAME_ENG ... NAME_UKR).
 */
public class Category {

    private String name;
    private boolean enabled;
    private boolean secure;
    private String path;
    /**
     * A boxed Long that may be null. Unboxing it into a long would throw NullPointerException.
     */
    private Long timestamp;
    private String email;
    private String token;
    private String folder;
    private String fileName;
    private String mimeType;
    private String label;
    private String region;

    /**
     * Neither constructor sets ratio or count, so both stay 0 until setRatio or setCount is
     * called.
     */
    private float ratio = 0;
    private int count = 0;

    public static List<String> getDefaultNames() {
        // Arrays.asList returns a new fixed-size list on each call. Calling add or remove on it
        // throws UnsupportedOperationException.
        return Arrays.asList(
                "nvdb1",
                "nvdb2");
    }

    public static boolean isSupported(String name) {
        // Returns false for every argument, including null, without reading name.
        return false;
    }

    /**
     * Built-in categories are the ones the app has an icon for; custom ones get generated keys.
     */
    public static boolean isCustomCategory(String name) {
        // True exactly when CategoryIcons reports no icon for the name. For example, a name with
        // no registered icon yields true.
        return !CategoryIcons.getInstance().hasIcon(name);
    }

    public Category(
            String name,
            boolean enabled,
            boolean secure,
            String path,
            Long timestamp,
            String email,
            String token,
            String folder,
            String fileName,
            String mimeType,
            String label,
            String region) {

        // Arguments are assigned strictly by position, and fileName comes ninth, before mimeType
        // and label. With so many adjacent String parameters, a swapped argument still compiles
        // and lands in the wrong field.
        this.name = name;
        this.enabled = enabled;
        this.secure = secure;
        this.path = path;
        this.timestamp = timestamp;
        this.email = email;
        this.token = token;
        this.folder = folder;
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.label = label;
        this.region = region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSecure() {
        return secure;
    }

    public String getFolder() {
        return folder;
    }

    public String getEmail() {
        return email;
    }

    public String getLabel() {
        return label;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getToken() {
        return token;
    }

    public String getFileName() {
        return fileName;
    }

    public String getRegion() {
        return region;
    }

    public float getRatio() {
        return ratio;
    }

    /**
     * May return null, either from the constructor argument or from the no-arg constructor.
     */
    public Long getTimestamp() {
        return timestamp;
    }

    public int getCount() {
        return count;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Leaves every reference field null, enabled and secure false, and ratio and count 0, so
     * callers must fill it through the setters.
     */
    public Category() {
    }
}
