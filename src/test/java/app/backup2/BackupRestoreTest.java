/*
 * Tests backup and restore through the menu. Each test seeds the database file through
 * MenuFixture's own connections and snapshots the word list with words(). It then changes the list
 * after the backup and checks that restoring brings the snapshot back. A document round trip goes
 * through one byte buffer registered as both the output and the input stream of a single content
 * URI. A Drive round trip goes through a local BackendServer whose account, token and address
 * reach the app as system properties. tearDown undoes the fixture's scheduler overrides, stops the
 * server and clears those properties so one test leaves nothing behind for the next.
 */
package app.backup2;

import static app.backup2.MenuFixture.closeLatestDialog;
import static app.backup2.MenuFixture.sql;
import static app.backup2.MenuFixture.words;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import ru.prideren.englishwords.EnglishWordsApp;
import stubs.backend.BackendServer;

/** Backups from the menu, to a document and to Google Drive, and what restoring them brings back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EnglishWordsApp.class)
public class BackupRestoreTest {
    /** A document as a documents provider serves it: what was last written to it is what is read. */
    private static final Uri DOCUMENT = Uri.parse("content://com.android.externalstorage.documents/document/primary%3Areword_it.backup");
    /**
     * Holds the backup bytes between the write and the later read; JUnit makes a new test object
     * per test method, so each test starts with an empty buffer.
     */
    private final ByteArrayOutputStream document = new ByteArrayOutputStream();

    /**
     * Only the Drive test creates a server, hence the null check in tearDown.
     */
    private BackendServer server;

    @After
    public void tearDown() {
        // Removes the trampoline scheduler handlers the fixture installed, so Rx work runs on real
        // schedulers again in later tests.
        MenuFixture.reset();
        if (server != null) server.stop();
        System.clearProperty("google_account");
        System.clearProperty("google_access_token");
        System.clearProperty("drive_root_url");
    }

    /**
     * The backup holds word 9001; afterwards 9001 is deleted and 9002 added, so a restore that
     * kept or merged the current rows would not equal backedUp.
     */
    @Test
    public void aDocumentBackupRestoresTheWordsOfItsTime() throws Exception {
        MenuFixture f = new MenuFixture();
        sql("INSERT INTO WORD (ID, WORD) VALUES (9001, 'uno')");
        List<String> backedUp = words();
        // The stream suppliers must be in place before answer hands DOCUMENT to the app, which
        // reads or writes it while handling the result.
        serveDocument();

        f.menu.launchBackupChooser();
        // Checks that the menu asked to create a document and returns DOCUMENT; the backup is
        // written while the result is handled, so its message dialog is already up.
        answer(f.activity, Intent.ACTION_CREATE_DOCUMENT);
        assertEquals("Backup saved", closeLatestDialog());

        sql("DELETE FROM WORD WHERE ID = 9001");
        sql("INSERT INTO WORD (ID, WORD) VALUES (9002, 'due')");
        // Captured before the restore so the last assertion can tell that the app component was
        // replaced.
        Object component = EnglishWordsApp.getInstance().getAppComponent();
        f.menu.launchRestoreChooser();
        answer(f.activity, Intent.ACTION_OPEN_DOCUMENT);
        assertEquals("Backup restored", closeLatestDialog());
        assertEquals(backedUp, words());
        // Closing the message reinitialized the app, so the restored file is opened anew.
        assertNotSame(component, EnglishWordsApp.getInstance().getAppComponent());
    }

    @Test
    public void aDriveBackupRestoresTheWordsOfItsTime() throws Exception {
        // The account and token registered here match the properties below, so the app's Drive
        // calls are accepted by the local server.
        server = new BackendServer(0);
        server.addGoogleAccount("token-1", "me@example.com");
        System.setProperty("google_account", "me@example.com");
        System.setProperty("google_access_token", "token-1");
        System.setProperty("drive_root_url", server.getDriveRootUrl());
        MenuFixture f = new MenuFixture();
        sql("INSERT INTO WORD (ID, WORD) VALUES (9001, 'uno')");
        List<String> backedUp = words();

        // Called directly rather than through a chooser; the Drive path starts no picker activity.
        f.menu.onBackupRequested();
        assertEquals("Backup saved to Google Drive as reword_it.backup", closeLatestDialog());
        byte[] stored = server.getDriveFile("me@example.com", "reword_it.backup");
        // The first 15 bytes of an SQLite database file are this header text, so the upload is the
        // database file itself.
        assertEquals("SQLite format 3", new String(stored, 0, 15, StandardCharsets.US_ASCII));

        sql("DELETE FROM WORD WHERE ID = 9001");
        f.menu.onRestoreRequested();
        assertEquals("Backup restored", closeLatestDialog());
        assertEquals(backedUp, words());
    }

    @Test
    public void aRestoreRefusesAFileThatIsNoDatabaseAndLeavesTheWords() throws Exception {
        MenuFixture f = new MenuFixture();
        List<String> before = words();
        serveDocument();
        // The output supplier empties the buffer only when the app opens it for writing, so these
        // notes are exactly what the restore reads.
        document.write("just some notes".getBytes(StandardCharsets.UTF_8));

        f.menu.launchRestoreChooser();
        answer(f.activity, Intent.ACTION_OPEN_DOCUMENT);
        // Only the prefix is fixed; the rest of the message comes from the failure.
        assertTrue(closeLatestDialog().startsWith("Restore failed: Unsupported"));
        // An empty list would equal itself whatever the restore did, so the comparison below needs
        // words to lose.
        assertFalse(before.isEmpty());
        assertEquals(before, words());
        // No file with the .new suffix stays beside the database after the refused restore.
        assertFalse(RuntimeEnvironment.getApplication().getDatabasePath("english-words-db.new").exists());
    }

    private void serveDocument() {
        // Each open for writing empties the buffer first, so a backup replaces the document
        // instead of appending to it.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStreamSupplier(DOCUMENT, () -> {
            document.reset();
            return document;
        });
        // Each read gets a fresh stream over a copy of the current bytes, so every read starts at
        // the beginning.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(DOCUMENT,
                () -> new ByteArrayInputStream(document.toByteArray()));
    }

    /** The document picker's answer to the request the menu just made: DOCUMENT. */
    private static void answer(Activity activity, String action) {
        // The picker request is the next activity started for result; checking its action tells a
        // backup request from a restore request.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, request.intent.getAction());
        // Replies to that same intent with RESULT_OK and DOCUMENT as data, the way a document
        // picker answers.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(DOCUMENT));
    }
}
