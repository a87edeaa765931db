/*
 * Review modes, of which the enum defines only NONE.
 */
package app.category.format;

public enum ReviewMode {
   NONE
}
