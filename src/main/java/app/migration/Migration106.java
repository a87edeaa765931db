package app.migration;

import android.content.Context;

import app.category.format.WordDatabaseHelper;

import ge.a_2;

import app.scripts.MigrationScripts;

/**
 * Step 106. Its version must stay unique and keep its place in MigrationList order.
 */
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
    public void migrate(a_2 db) {
        WordDatabaseHelper.executeScript(db, context.getResources(), MigrationScripts.migration106, false);
    }
}
