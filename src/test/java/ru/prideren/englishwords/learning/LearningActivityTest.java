package ru.prideren.englishwords.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cards.WordCardHolder;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import ru.prideren.englishwords.EnglishWordsApp;
import ru.prideren.englishwords.widget.WordCardView;

@RunWith(RobolectricTestRunner.class)
@Config(application = EnglishWordsApp.class)
public class LearningActivityTest {

    @Before
    public void runRxAtOnce() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void resetRx() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    @Test
    public void startingToLearnTheShownWordAdvancesItsSchedule() {
        Context context = RuntimeEnvironment.getApplication();
        LearningActivity activity = Robolectric.buildActivity(LearningActivity.class,
                LearningActivity.createIntent(context)).setup().get();
        WordCardView card = (WordCardView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        WordCardHolder holder = card.getHolder();
        String shown = holder.primaryWordText.getText().toString();
        assertFalse(TextUtils.isEmpty(shown));

        // A new word: the right button (buttons not swapped) is "Start learning".
        assertEquals("Start learning", holder.rightButton.getText().toString());
        holder.rightButton.performClick();

        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("english-words-db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT ENG, RUS, Q_REC, Q_REP, T_REC FROM WORD WHERE Q_REC != 0 OR Q_REP != 0", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertTrue(shown.equals(c.getString(0)) || shown.equals(c.getString(1)));
            assertEquals(1, c.getInt(2));
            assertEquals(1, c.getInt(3));
            assertNotNull(c.getString(4));
        } finally {
            db.close();
        }
    }
}
