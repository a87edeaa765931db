/*
 * Declares version 109 and upgrades a greenDAO database to it by running the migration109 resource
 * script through WordDatabaseHelper.executeScript with the final flag false.
 */
package app.migration;

import android.content.Context;

import app.category.format.WordDatabaseHelper;

import org.greenrobot.greendao.database.Database;

import res.MigrationScripts;

class Migration109 extends Migration {
    private final Context context;

    Migration109(Context context) {
        this.context = context;
    }

    @Override
    public Integer getVersion() {
        return 109;
    }

    @Override
    public void migrate(Database db) {
        WordDatabaseHelper.executeScript(db, context.getResources(), MigrationScripts.migration109, false);
    }
}
