package app.backup2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import ru.prideren.englishwords.main.MainActivity;

/** The menu in the main activity, in the app with its component, and the database file under it. */
class MenuFixture {
    final MainActivity activity;
    final MenuFragment menu;

    MenuFixture() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu = new MenuFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, menu, "menu_test").commitNow();
        idle();
        // Only what the menu starts from here on counts.
        shadowOf(activity).clearNextStartedActivities();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void reset() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    /** The text of the dialog on top; its positive button closes it. */
    static String closeLatestDialog() {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return message;
    }

    /** Runs SQL on the database file through a connection of its own. */
    static void sql(String statement, Object... args) {
        try (SQLiteDatabase db = open()) {
            db.execSQL(statement, args);
        }
    }

    static List<String> words() {
        List<String> words = new ArrayList<>();
        try (SQLiteDatabase db = open(); Cursor c = db.rawQuery("SELECT WORD FROM WORD ORDER BY ID", null)) {
            while (c.moveToNext()) words.add(c.getString(0));
        }
        return words;
    }

    private static SQLiteDatabase open() {
        Context context = RuntimeEnvironment.getApplication();
        return SQLiteDatabase.openDatabase(context.getDatabasePath("english-words-db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }
}
