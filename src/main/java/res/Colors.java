/*
 * Static int copies of the R.color ids of the same names, read when the class is first used; being
 * non-final, they are not compile-time constants.
 */
package res;

import ru.prideren.italianwords.R;

public class Colors {
    public static int word_selected = R.color.word_selected;
    public static int word_highlight = R.color.word_highlight;
    public static int accent = R.color.accent;
    public static int mainBlack = R.color.mainBlack;
    public static int mainRed = R.color.mainRed;
    public static int mainYellow = R.color.mainYellow;
    public static int textPrimary = R.color.textPrimary;
    public static int textSecondary = R.color.textSecondary;
}
