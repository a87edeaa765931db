/*
 * Upgrades to version 87 by rewriting every WORD.POS value as an integer, so text such as '3'
 * becomes 3.
 */
package app.migration;

import android.content.Context;

import org.greenrobot.greendao.database.Database;

class Migration87 extends Migration {
    private Context context;

    Migration87(Context context) {
        this.context = context;
    }

    @Override
    public Integer getVersion() {
        return 87;
    }

    @Override
    public void migrate(Database db) {
        db.execSQL("UPDATE WORD SET POS = CAST(POS AS INTEGER);");
    }
}
