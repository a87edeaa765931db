/*
 * Pairs a target schema version with the SQL work in migrate. apply is the entry point and
 * delegates straight to migrate. Subclasses can call getIndexNames to see which indexes a table
 * already has.
 */
package app.migration;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.database.Database;

/**
 * One step of the schema upgrade. WordDatabaseHelper applies it when the stored version is below
 * getVersion().
 */
public abstract class Migration {
    public abstract Integer getVersion();

    public abstract void migrate(Database db);

    public void apply(Database db) {
        migrate(db);
    }

    /**
     * Queries sqlite_master for rows of type 'index' on the table, passing the name as a bound
     * argument. An unknown table gives an empty list, and the finally block closes the cursor even
     * when reading throws.
     */
    protected List<String> getIndexNames(String table, Database db) {
        List<String> names = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'index' AND tbl_name = ?", new String[]{table});
        try {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return names;
    }
}
