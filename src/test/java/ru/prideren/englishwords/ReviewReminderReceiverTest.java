/*
 * Checks that the review reminder receiver posts no notification while every bundled word is new.
 * It then marks every word learned in every selected category, straight in the app's SQLite file,
 * and checks that the receiver posts a notification whose text says words are waiting for review.
 * It also asserts that starting the app has already scheduled an alarm.
 */
package ru.prideren.englishwords;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import app.category.format.QueueState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReviewReminderReceiverTest {

    @Test
    public void remindsOnlyWhenWordsAreDue() {
        Application context = RuntimeEnvironment.getApplication();
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        // The app's start set the daily alarm.
        assertNotNull(shadowOf(context.getSystemService(AlarmManager.class)).getNextScheduledAlarm());

        // The bundled words are all new, so nothing is due yet.
        new ReviewReminderReceiver().onReceive(context, new Intent());
        assertNull(shadowOf(notificationManager).getNotification(NotificationHelper.NotificationId.REVIEW_WORDS.id));

        // Opens the app's database file by path, read-write, so the test can change progress
        // without going through the app's own data layer; it is closed before the receiver runs
        // again.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("english-words-db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        int learned = QueueState.LEARNED.getCode();
        // Selects every category, so the words changed below all belong to categories the reminder
        // looks at.
        db.execSQL("UPDATE CATEGORY SET IS_SELECTED = 1");
        // Puts both queues, recognition and reproduction, in LEARNED with times of 0 and intervals
        // of 1; the second onReceive must treat this state as due and post the reminder.
        db.execSQL("UPDATE WORD SET Q_REC = ?, Q_REP = ?, T_REC = 0, I_REC = 1, T_REP = 0, I_REP = 1", new Object[]{learned, learned});
        db.close();

        new ReviewReminderReceiver().onReceive(context, new Intent());
        Notification notification = shadowOf(notificationManager).getNotification(NotificationHelper.NotificationId.REVIEW_WORDS.id);
        // The text is matched by substring, so any wording around "waiting for review" still
        // passes.
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("waiting for review"));
    }
}
