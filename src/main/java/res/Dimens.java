/*
 * Static copies of four R.dimen ids: one edge offset and three text sizes, each under its R name.
 */
package res;

import ru.prideren.italianwords.R;

public class Dimens {
    public static int offset_from_edge = R.dimen.offset_from_edge;
    public static int text_size_epic = R.dimen.text_size_epic;
    public static int text_size_large = R.dimen.text_size_large;
    public static int text_size_medium = R.dimen.text_size_medium;
}
