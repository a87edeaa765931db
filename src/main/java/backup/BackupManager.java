package backup;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.api.services.drive.Drive;
import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.inject.Inject;

import app.backup.DriveBackupService;
import app.category.format.AppDatabase;
import app.category.format.WordDatabaseHelper;
import io.reactivex.Completable;

/**
 * Backs up the database file "english-words-db" as it is, to Google Drive or to a document the
 * user picked, and restores it from there through WordDatabaseHelper.restoreBackup, which refuses
 * anything but an SQLite file. After a restore the caller reinitializes the app, so the restored
 * file is opened anew.
 */
public class BackupManager {

    private final Context context;
    private final AppDatabase database;
    private final DriveBackupService driveBackupService = new DriveBackupService();

    @Inject
    public BackupManager(Context context, AppDatabase database) {
        this.context = context;
        this.database = database;
    }

    public Completable backupToDrive(Drive drive) {
        return Completable.fromAction(() -> {
            try (InputStream in = new FileInputStream(getDatabaseFile())) {
                driveBackupService.uploadBackup(in, drive);
            }
        });
    }

    public Completable backupToFile(Uri destination) {
        return Completable.fromAction(() -> {
            try (InputStream in = new FileInputStream(getDatabaseFile());
                 OutputStream out = context.getContentResolver().openOutputStream(destination)) {
                ByteStreams.copy(in, out);
            }
        });
    }

    public Completable restoreFromDrive(Drive drive) {
        return Completable.fromAction(() -> {
            try (InputStream in = driveBackupService.downloadBackup(drive).second) {
                WordDatabaseHelper.restoreBackup(context, in);
            }
        });
    }

    public Completable restoreFromFile(Uri source) {
        return Completable.fromAction(() -> {
            try (InputStream in = context.getContentResolver().openInputStream(source)) {
                WordDatabaseHelper.restoreBackup(context, in);
            }
        });
    }

    /** The open database's file, with whatever a write-ahead log still held moved into it first. */
    private File getDatabaseFile() {
        Cursor cursor = database.getDatabase().rawQuery("PRAGMA wal_checkpoint(FULL)", null);
        cursor.moveToFirst();
        cursor.close();
        return context.getDatabasePath("english-words-db");
    }
}
