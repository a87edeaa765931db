package backup;

import android.app.Application;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.category.format.AppDatabase;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZzWalProbe {
    @Test
    public void probe() {
        AppDatabase db = new AppDatabase(RuntimeEnvironment.getApplication());
        Cursor c = db.getDatabase().rawQuery("PRAGMA journal_mode", null);
        c.moveToFirst();
        System.out.println("JOURNAL=" + c.getString(0));
        c.close();
        System.out.println("FILES=" + java.util.Arrays.toString(RuntimeEnvironment.getApplication().getDatabasePath("english-words-db").getParentFile().list()));
    }
}
