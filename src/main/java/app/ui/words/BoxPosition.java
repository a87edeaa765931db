package app.ui.words;

/**
 * Where a row stands in the rounded box of its section, kept as the row's tag.
 */
public enum BoxPosition {
    OUT_OF_BOX, SINGLE, BOTTOM, TOP, INSIDE
}
