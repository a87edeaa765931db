/*
 * Keeps one backup file in the root folder of the user's Google Drive and reads it back. Both
 * public methods first look up existing copies by exact name through findBackupFiles.
 * downloadBackup returns the mime type and content stream of the first match. uploadBackup creates
 * a new root file, fills it from the stream, and then deletes every copy found before the upload.
 * The Drive client is passed into each call, and the class keeps no state apart from the name
 * constant.
 */
package app.backup;

import android.util.Pair;

import com.google.api.client.http.InputStreamContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

public class DriveBackupService {

    /**
     * The name is used both to create the file and to find it, so upload and download agree on
     * which file is the backup.
     */
    private static final String BACKUP_FILE_NAME = "reword_it.backup";

    /**
     * @return mime type and content stream of the backup; throws if the backup does not exist
     */
    public Pair<String, InputStream> downloadBackup(Drive drive) throws Exception {
        // findBackupFiles can return null when the listing has no files field; that case and an
        // empty list both raise the same exception.
        final List<File> files = findBackupFiles(BACKUP_FILE_NAME, drive);
        if (files == null || files.isEmpty()) {
            throw new Exception("Backup does not exist");
        }
        // If several root files share the name, the first one in the listing's order is returned.
        File file = files.get(0);
        return new Pair<>(file.getMimeType(), drive.files().get(file.getId()).executeMediaAsInputStream());
    }

    public void uploadBackup(InputStream inputStream, Drive drive) throws Exception {
        final List<File> files = findBackupFiles(BACKUP_FILE_NAME, drive);
        final File file = new File()
                .setParents(Collections.singletonList("root"))
                .setName(BACKUP_FILE_NAME)
                .setMimeType("application/octet-stream");

        // The file is first created with metadata only (name, root parent, octet-stream type), so
        // its id exists before any content is sent.
        File emptyFile = drive.files().create(file).execute();

        // The stream is sent as new content for the created id with a null content type and empty
        // metadata, so the name and type set at creation are kept.
        drive.files().update(emptyFile.getId(), new File(), new InputStreamContent(null, inputStream)).execute();
        if (files != null && !files.isEmpty()) {
            // The copies found before are deleted only once the new one holds the content. If
            // create or update fails, they remain.
            for (File old : files) {
                drive.files().delete(old.getId()).execute();
            }
        }
    }

    /**
     * The query matches the exact name among direct children of the Drive root, and getFiles gives
     * the listing's file list as returned.
     */
    private List<File> findBackupFiles(String fileName, Drive drive) throws IOException {
        final FileList fileList = drive.files().list()
                .setQ(String.format("name='%s' and 'root' in parents", fileName))
                .execute();

        return fileList.getFiles();
    }

}
