/*
 * Upgrades to version 83 by adding a nullable PICTURE_ID column to WORD and creating the PICTURE
 * table if absent.
 */
package app.migration;

import android.content.Context;

import org.greenrobot.greendao.database.Database;

class Migration83 extends Migration {
    private Context context;

    Migration83(Context context) {
        this.context = context;
    }

    @Override
    public Integer getVersion() {
        return 83;
    }

    @Override
    public void migrate(Database db) {
        // ALTER TABLE has no existence check, so a rerun fails once the column exists.
        db.execSQL("ALTER TABLE WORD ADD COLUMN PICTURE_ID INTEGER;");
        db.execSQL("CREATE TABLE IF NOT EXISTS PICTURE (ID INTEGER PRIMARY KEY, SOURCE TEXT, SOURCE_ID TEXT, CONTENT BLOB, IS_CUSTOM INTEGER NOT NULL);");
    }
}
