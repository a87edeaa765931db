package app.category.format;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WordDatabaseHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void restoreBackupPutsSqliteFileInPlaceAndRefusesAnythingElse() throws Exception {
        File backup = new File(context.getCacheDir(), "backup.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(backup, null);
        db.execSQL("CREATE TABLE T (A TEXT)");
        db.close();
        byte[] backupBytes = Files.readAllBytes(backup.toPath());

        WordDatabaseHelper.restoreBackup(context, new FileInputStream(backup));
        File database = context.getDatabasePath("english-words-db");
        assertArrayEquals(backupBytes, Files.readAllBytes(database.toPath()));

        try {
            WordDatabaseHelper.restoreBackup(context, new ByteArrayInputStream("not a database at all".getBytes()));
            fail("a file that is not SQLite must be refused");
        } catch (IOException e) {
            assertEquals("Unsupported (encrypted) backup file, please contact support.", e.getMessage());
        }
        assertArrayEquals(backupBytes, Files.readAllBytes(database.toPath()));
        assertFalse(context.getDatabasePath("english-words-db.new").exists());
    }
}
