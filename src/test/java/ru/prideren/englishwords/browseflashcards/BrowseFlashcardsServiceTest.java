/*
 * Drives the hands-free flashcard service through a Robolectric service controller. It starts the
 * service with two category names, toggles pause with the pause intent, and advances the main
 * looper clock by one word delay per step. Progress and the pause button are read by inflating the
 * posted notification's big content view each time. Finally it sends the notification's delete
 * intent and checks that the service stops and the notification is gone.
 */
package ru.prideren.englishwords.browseflashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import res.Ids;
import ru.prideren.englishwords.NotificationHelper;

@RunWith(RobolectricTestRunner.class)
public class BrowseFlashcardsServiceTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final NotificationManager notificationManager = context.getSystemService(NotificationManager.class);

    @Before
    public void setUp() {
        // Runs io work inline, so the words are loaded while startCommand runs.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void postsEachWordPausesFinishesAndIsDismissed() {
        // Each startCommand gets a higher start id: 1 here, then 2, 3 and 4 below.
        ServiceController<BrowseFlashcardsService> controller = Robolectric.buildService(BrowseFlashcardsService.class,
                BrowseFlashcardsService.getStartIntent(context, new ArrayList<>(Arrays.asList("animals", "colors")), 0))
                .create().startCommand(0, 1);
        // Draining the looper posts the first notification, showing word 0.
        shadowOf(Looper.getMainLooper()).idle();
        // The progress bar's max is the index of the last word, so the loop below expects one
        // advance per page from 1 to max.
        int last = progressBar().getMax();
        assertTrue(last >= 1);
        assertEquals(0, progressBar().getProgress());

        // Paused, the first word stays; played again, the words follow one by one.
        controller.withIntent(BrowseFlashcardsService.getPauseIntent(context)).startCommand(0, 2);
        waitForNextWord();
        assertEquals(0, progressBar().getProgress());
        controller.withIntent(BrowseFlashcardsService.getPauseIntent(context)).startCommand(0, 3);
        // For example with max 5, five delays move progress through 1 to 5, and the pause button
        // stays visible on each page.
        for (int page = 1; page <= last; page++) {
            waitForNextWord();
            assertEquals(page, progressBar().getProgress());
            assertEquals(View.VISIBLE, shownView().findViewById(Ids.pauseButton).getVisibility());
        }
        // After the last word: FINISHED, which hides the pause button.
        waitForNextWord();
        assertEquals(View.INVISIBLE, shownView().findViewById(Ids.pauseButton).getVisibility());

        // Dismissing the notification sends its delete intent, which stops the service.
        Intent dismiss = shadowOf(notification().deleteIntent).getSavedIntent();
        controller.withIntent(dismiss).startCommand(0, 4);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // Destroying the service is needed before the notification is checked to be gone.
        controller.destroy();
        assertNull(notification());
    }

    private void waitForNextWord() {
        // Moves the main looper clock forward by exactly one word delay and runs what falls due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BrowseFlashcardsService.WORD_DELAY_MS));
    }

    private Notification notification() {
        return shadowOf(notificationManager).getNotification(NotificationHelper.NotificationId.HANDS_FREE.id);
    }

    private View shownView() {
        // Inflates the notification's RemoteViews into a new FrameLayout on each call, so every
        // read shows the latest posted notification.
        return notification().bigContentView.apply(context, new FrameLayout(context));
    }

    private ProgressBar progressBar() {
        return shownView().findViewById(Ids.notificationProgress);
    }
}
