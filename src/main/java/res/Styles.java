/*
 * Static copy of the RegularDialog style id from R.style.
 */
package res;

import ru.prideren.italianwords.R;

public class Styles {
    public static int RegularDialog = R.style.RegularDialog;
}
