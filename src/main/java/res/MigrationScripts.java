/*
 * Static int copies of raw resource ids: englishwordsdb and the migration scripts, listed in
 * rising number order. The numbers have gaps, such as 96 to 99 and 100 to 106, so code that walks
 * them has to look each field up by name rather than count through a range.
 */
package res;

import ru.prideren.italianwords.R;

public class MigrationScripts {
    public static int englishwordsdb = R.raw.englishwordsdb;
    public static int migration94 = R.raw.migration94;
    public static int migration95 = R.raw.migration95;
    public static int migration96 = R.raw.migration96;
    public static int migration99 = R.raw.migration99;
    public static int migration100 = R.raw.migration100;
    public static int migration106 = R.raw.migration106;
    public static int migration108 = R.raw.migration108;
    public static int migration109 = R.raw.migration109;
    public static int migration110 = R.raw.migration110;
    public static int migration111 = R.raw.migration111;
    public static int migration112 = R.raw.migration112;
    public static int migration113 = R.raw.migration113;
    public static int migration114 = R.raw.migration114;
    public static int migration115 = R.raw.migration115;
}
