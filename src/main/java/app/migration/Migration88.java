/*
 * Upgrades to version 88 by deleting words whose STATUS or POS is not a whole number, for example
 * a POS of 2.5, together with their LOG and WORD_CATEGORY rows.
 */
package app.migration;

import android.content.Context;

import org.greenrobot.greendao.database.Database;

class Migration88 extends Migration {
    private Context context;

    Migration88(Context context) {
        this.context = context;
    }

    @Override
    public Integer getVersion() {
        return 88;
    }

    @Override
    public void migrate(Database db) {
        // Dependent rows go first because each subquery reads WORD; deleting the words earlier
        // would leave these rows behind. NULL values never match the comparison.
        db.execSQL("delete from log where word_id in (select id from word where status != cast(status as integer) or pos != cast(pos as integer));");
        db.execSQL("delete from word_category where word_id in (select id from word where status != cast(status as integer) or pos != cast(pos as integer));");
        db.execSQL("delete from word where id in (select id from word where status != cast(status as integer) or pos != cast(pos as integer));");
    }
}
