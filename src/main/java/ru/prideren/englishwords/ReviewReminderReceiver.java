/*
 * Reminds the user about once a day to review words. schedule() sets an inexact repeating alarm
 * whose broadcast reaches onReceive. onReceive posts a notification that opens the app's launcher
 * screen, but only when words wait in the queue.
 */
package ru.prideren.englishwords;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import javax.inject.Inject;

import ru.prideren.data.repository.WordRepository;

import res.Plurals;

/**
 * Posts the review reminder when words are due to review. schedule() sets an inexact alarm that
 * sends this receiver a broadcast about once a day.
 */
public class ReviewReminderReceiver extends BroadcastReceiver {

    @Inject
    WordRepository repository;

    public static void schedule(Context context) {
        // FLAG_IMMUTABLE exists only from API 23 and is required from API 31, so older devices
        // pass no flags.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        // The request code is 0 and the explicit intent is the same each time, so calling
        // schedule() on every app start replaces the earlier alarm rather than adding another.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 0,
                new Intent(context, ReviewReminderReceiver.class), flags);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, broadcast);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The framework creates receivers itself, so the field is injected here from the
        // application's component.
        EnglishWordsApp.getInstance().getAppComponent().inject(this);
        int count = repository.getWordsInQueueCount();
        if (count == 0) return;

        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // count picks the plural form and is also its format argument, so 3 gives the form for 3
        // with "3" filled in.
        new NotificationHelper(context).showReviewNotification(PendingIntent.getActivity(context, 0, launch, flags),
                null, context.getResources().getQuantityString(Plurals.review_words_due, count, count), true);
    }
}
