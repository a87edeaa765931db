/*
 * Declares version 106 and upgrades a greenDAO database to it by running the migration106 resource
 * script through WordDatabaseHelper.executeScript with the final flag false.
 */
package app.migration;

import android.content.Context;

import app.category.format.WordDatabaseHelper;

import org.greenrobot.greendao.database.Database;

import res.MigrationScripts;

class Migration106 extends Migration {
    private final Context context;

    Migration106(Context context) {
        this.context = context;
    }

    @Override
    public Integer getVersion() {
        return 106;
    }

    @Override
    public void migrate(Database db) {
        WordDatabaseHelper.executeScript(db, context.getResources(), MigrationScripts.migration106, false);
    }
}
