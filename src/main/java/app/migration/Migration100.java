/*
 * Declares version 100 and upgrades to it by running the migration100 script through
 * WordDatabaseHelper.executeScript, the one shown migration that passes true as the final flag.
 */
package app.migration;

import android.content.Context;

import app.category.format.WordDatabaseHelper;

import org.greenrobot.greendao.database.Database;

import res.MigrationScripts;

class Migration100 extends Migration {
    private final Context context;

    Migration100(Context context) {
        this.context = context;
    }

    @Override
    public Integer getVersion() {
        return 100;
    }

    @Override
    public void migrate(Database db) {
        WordDatabaseHelper.executeScript(db, context.getResources(), MigrationScripts.migration100, true);
    }
}
