/*
 * Manages the SQLite file "english-words-db": on first open it is seeded from a raw resource, its
 * first 15 bytes are checked against the SQLite header to detect a damaged file or reject a
 * backup, and it can be replaced from a backup stream. Scripts are run one statement per line. The
 * schema version given to the greenDAO helper is 115, and onUpgrade applies every migration whose
 * version is above the stored one, in list order.
 */
package app.category.format;

import android.content.Context;
import android.content.res.Resources;

import com.google.common.io.ByteStreams;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import android.database.SQLException;

import app.migration.Migration;
import app.migration.MigrationList;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;

import res.MigrationScripts;

public class WordDatabaseHelper extends DatabaseOpenHelper {
   private final Context context;

   public WordDatabaseHelper(Context context, String name) {
      // 115 is the schema version; opening a database stored with a lower version calls onUpgrade
      // with that lower version as oldVersion.
      super(context, name, 115);
      this.context = context;
   }

   /**
    * A missing file counts as not corrupt, and an IOException leaves the result false; only a file
    * shorter than 15 bytes or one with another header returns true.
    */
   public static boolean isDatabaseCorrupt(Context context) {
      File databaseFile = context.getDatabasePath("english-words-db");
      boolean corrupt = false;
      if (databaseFile.exists()) {
         try {
            InputStream input = new FileInputStream(databaseFile);

            try {
               // a valid database file starts with the SQLite header
               byte[] header = new byte[15];
               // The SQLite file header begins with the ASCII text "SQLite format 3" followed by a
               // zero byte; only the 15 text bytes are compared.
               if (input.read(header, 0, 15) != 15 || !"SQLite format 3".equals(new String(header))) {
                  corrupt = true;
               }
            } finally {
               input.close();
            }
         } catch (IOException e) {
         }
      }

      return corrupt;
   }

   /**
    * Never overwrites: an existing file is left as it is, and an IOException ends the copy without
    * a signal, deleting the partly written file. The parent directory is created first so
    * FileOutputStream can open the file.
    */
   public static void copyDatabaseFromAssets(Context context) {
      File databaseFile = context.getDatabasePath("english-words-db");
      new File(databaseFile.getParent()).mkdirs();
      if (databaseFile.exists()) {
         return;
      }

      try {
         InputStream input = context.getResources().openRawResource(MigrationScripts.englishwordsdb);

         try {
            FileOutputStream output = new FileOutputStream(databaseFile);

            try {
               byte[] buffer = new byte[4096];

               while(true) {
                  int read = input.read(buffer);
                  // read returns -1 at end of stream; the check also stops on 0.
                  if (read <= 0) {
                     break;
                  }

                  output.write(buffer, 0, read);
               }
            } finally {
               output.close();
            }
         } finally {
            if (input != null) {
               input.close();
            }
         }
      } catch (IOException e) {
         databaseFile.delete();
         return;
      }
   }

   /**
    * Each non-empty line is sent as one statement, so a statement split over several lines would
    * fail; a line of only spaces is still executed. With ignoreErrors false, the first
    * SQLException escapes and statements already run stay applied. A read error ends the script
    * without notice.
    */
   public static void executeScript(Database database, Resources resources, int scriptId, boolean ignoreErrors) {
      InputStream input = resources.openRawResource(scriptId);

      try (BufferedReader reader = new BufferedReader(new InputStreamReader(input))) {
         while(true) {
            String line = reader.readLine();
            if (line == null) {
               break;
            }

            if (!line.isEmpty()) {
               if (ignoreErrors) {
                  try {
                     database.execSQL(line);
                  } catch (SQLException e) {
                     // failing statements are skipped in this mode
                  }
               } else {
                  database.execSQL(line);
               }
            }
         }
      } catch (IOException e) {
      }
   }

   /**
    * The backup is written to "english-words-db.new" first so the live file is untouched until the
    * copy passes the header check. An empty stream (0 bytes copied) just deletes the temporary
    * file, and a non-SQLite header deletes it and throws.
    */
   public static void restoreBackup(Context context, InputStream backup) throws IOException {
      File newFile = context.getDatabasePath("english-words-db.new");
      File databaseFile = context.getDatabasePath("english-words-db");

      boolean copied;
      FileOutputStream output = new FileOutputStream(newFile);

      try {
         copied = ByteStreams.copy(backup, output) > 0L;
      } finally {
         // Flushing and closing before the header check ensures the bytes read back are the ones
         // written.
         output.flush();
         output.close();
      }

      if (copied) {
         InputStream check = new FileInputStream(newFile);
         byte[] header = new byte[15];
         int read = check.read(header, 0, 15);
         check.close();

         // only plain SQLite files are accepted
         if (read != 15 || !"SQLite format 3".equals(new String(header))) {
            newFile.delete();
            throw new IOException("Unsupported (encrypted) backup file, please contact support.");
         }

         // The old file is deleted before the rename moves the checked copy into its place.
         databaseFile.delete();
         newFile.renameTo(databaseFile);
      } else {
         newFile.delete();
      }
   }

   @Override
   public void onCreate(Database database) {
   }

   @Override
   public void onUpgrade(Database database, int oldVersion, int newVersion) {
      // newVersion is not used; e.g. with oldVersion 113 only migrations with versions above 113,
      // such as 114 and 115, are applied.
      for (Migration migration : MigrationList.getMigrations(this.context)) {
         if (oldVersion < migration.getVersion()) {
            migration.apply(database);
         }
      }
   }

   /**
    * Seeds the file from the raw resource if it is absent, then opens it writable through the
    * helper, which runs onUpgrade when the stored version is lower.
    */
   Database openDatabase() {
      if (!this.context.getDatabasePath("english-words-db").exists()) {
         copyDatabaseFromAssets(this.context);
      }

      return this.getWritableDb();
   }
}
