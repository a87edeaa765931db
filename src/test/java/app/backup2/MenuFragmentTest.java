/*
 * Checks what the menu fragment in the main activity does for each item. The item names are filled
 * in, and each click starts the expected activity or shows a child fragment or dialog. Resetting
 * all progress zeroes the study counters in the database file once the confirmation is accepted,
 * and signing out clears the session. MenuFixture supplies the activity with the fragment attached
 * and with Rx running synchronously. The shadow activity queues the intents it starts and
 * getNextStarted... takes them in order, so each click is followed by the check of its own intent.
 */
package app.backup2;

import static app.backup2.MenuFixture.closeLatestDialog;
import static app.backup2.MenuFixture.idle;
import static app.backup2.MenuFixture.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backup.BackupDialogFragment;
import res.Ids;
import ru.prideren.data.preferences.SessionPreferences;
import ru.prideren.englishwords.EnglishWordsApp;
import ru.prideren.englishwords.help.HelpActivity;
import ru.prideren.englishwords.otherlangs.OtherLangsActivity;
import ru.prideren.englishwords.product.PremiumFragment;
import ru.prideren.englishwords.settings.SettingsActivity;
import stubs.backend.BackendServer;

/** What each menu item does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EnglishWordsApp.class)
public class MenuFragmentTest {
    /**
     * Only the first test starts a server; tearDown stops it when present.
     */
    private BackendServer server;

    @After
    public void tearDown() {
        MenuFixture.reset();
        if (server != null) server.stop();
        // Cleared so later tests do not reach a server that is already stopped.
        System.clearProperty("api_base_url");
    }

    @Test
    public void everyItemShowsItsNameAndOpensWhatItNames() throws Exception {
        server = new BackendServer(0);
        // Points the app's API at the local server before the fixture builds the activity and the
        // menu.
        System.setProperty("api_base_url", server.getBaseUrl());
        MenuFixture f = new MenuFixture();
        View root = f.menu.requireView();
        ShadowActivity started = shadowOf(f.activity);
        // A free user's menu, before and without the premium state: no cancel-subscription item.
        assertEquals(View.GONE, root.findViewById(Ids.main_menu_cancel_subscription).getVisibility());
        // Only non-emptiness is checked, so the test does not depend on the wording of the
        // strings.
        for (int id : new int[]{Ids.main_menu_premium, Ids.main_menu_settings, Ids.main_menu_restore, Ids.main_menu_reset_all_progress,
                Ids.main_menu_share, Ids.main_menu_rate, Ids.main_menu_support, Ids.main_menu_about, Ids.main_menu_other_langs}) {
            assertFalse(((TextView) root.findViewById(id)).getText().toString().isEmpty());
        }

        root.findViewById(Ids.main_menu_settings).performClick();
        // Settings is started for result, so it is read from the for-result queue, unlike the
        // items below.
        assertEquals(SettingsActivity.class.getName(), started.getNextStartedActivityForResult().intent.getComponent().getClassName());
        root.findViewById(Ids.main_menu_share).performClick();
        // Share goes through a chooser; the send intent is wrapped inside it under EXTRA_INTENT,
        // and its action is checked there.
        Intent share = started.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        root.findViewById(Ids.main_menu_rate).performClick();
        // Rate opens the store page, and the exact string pins the package id it names.
        assertEquals("https://play.google.com/store/apps/details?id=ru.prideren.italianwords", started.getNextStartedActivity().getDataString());
        root.findViewById(Ids.main_menu_support).performClick();
        // Support opens a mail intent; only the mailto scheme is checked, not the address.
        assertTrue(started.getNextStartedActivity().getDataString().startsWith("mailto:"));
        root.findViewById(Ids.main_menu_about).performClick();
        assertEquals(HelpActivity.class.getName(), started.getNextStartedActivity().getComponent().getClassName());
        root.findViewById(Ids.main_menu_other_langs).performClick();
        assertEquals(OtherLangsActivity.class.getName(), started.getNextStartedActivity().getComponent().getClassName());

        root.findViewById(Ids.main_menu_premium).performClick();
        // Runs the posted fragment transaction so PremiumFragment is attached as a child under
        // menu_premium before the lookup.
        idle();
        assertTrue(f.menu.getChildFragmentManager().findFragmentByTag("menu_premium") instanceof PremiumFragment);
    }

    /**
     * The backup item shows a BackupDialogFragment under tag backup, and row 1 in it asks for a
     * new document. The restore item shows one under tag restore, where row 0 is picked.
     */
    @Test
    public void theBackupChoiceLeadsToADocumentOrToDrive() {
        MenuFixture f = new MenuFixture();
        f.menu.requireView().findViewById(Ids.main_menu_backup).performClick();
        choose(f, "backup", 1);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, shadowOf(f.activity).getNextStartedActivityForResult().intent.getAction());

        f.menu.requireView().findViewById(Ids.main_menu_restore).performClick();
        choose(f, "restore", 0);
    }

    @Test
    public void resetAllProgressAsksFirstThenStartsEveryWordAnew() {
        MenuFixture f = new MenuFixture();
        // Every word gets nonzero counters, so any row the reset misses shows up in the count
        // below.
        sql("UPDATE WORD SET Q_REC = 2, Q_REP = 2, S_REC = 3");
        f.menu.requireView().findViewById(Ids.main_menu_reset_all_progress).performClick();
        // Clicking the positive button accepts the confirmation, and that click starts the reset;
        // the dialog text is not needed here.
        closeLatestDialog();
        assertEquals("All progress has been reset", ShadowToast.getTextOfLatestToast());
        // A separate read-only connection sees only what the app has committed to the file.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("english-words-db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT COUNT(*) FROM WORD WHERE Q_REC <> 0 OR Q_REP <> 0 OR S_REC <> 0", null)) {
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
        }
    }

    @Test
    public void signOutLeavesTheSignInHeader() {
        SessionPreferences session = new SessionPreferences(RuntimeEnvironment.getApplication());
        // The session is stored before the fixture, so the menu is built in the signed-in state
        // with its sign-out item shown.
        session.setUserId("u1");
        session.setEmail("me@example.com");
        MenuFixture f = new MenuFixture();
        View root = f.menu.requireView();
        assertEquals(View.VISIBLE, root.findViewById(Ids.main_menu_sign_out).getVisibility());

        root.findViewById(Ids.main_menu_sign_out).performClick();
        // Lets work posted by the click run before the header and the session are checked.
        idle();
        assertEquals(View.GONE, root.findViewById(Ids.main_menu_sign_out).getVisibility());
        assertEquals(null, session.getEmail());
    }

    /** Picks the row at position in the backup dialog shown under tag. */
    private static void choose(MenuFixture f, String tag, int position) {
        // Idles first so the dialog fragment committed by the menu click is attached before the
        // lookup by tag; performItemClick passes no row view and uses the position as the id.
        idle();
        DialogFragment dialog = (DialogFragment) f.menu.getChildFragmentManager().findFragmentByTag(tag);
        assertTrue(dialog instanceof BackupDialogFragment);
        ((AlertDialog) dialog.getDialog()).getListView().performItemClick(null, position, position);
        idle();
    }
}
