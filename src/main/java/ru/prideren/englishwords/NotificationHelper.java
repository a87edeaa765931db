/*
 * Builds and posts the app's notifications through one shared NotificationCompat builder setup.
 * The constructor creates the MAIN channel on Android O and later, so it must run before anything
 * is posted there. buildNotification assembles a custom big and collapsed view for
 * BrowseFlashcardsService, with a play/pause button, a progress bar, and pending intents that
 * route button presses and dismissals back to that service. It returns the Notification without
 * posting it. showReviewNotification builds a plain text notification and posts it itself under
 * the REVIEW_WORDS id.
 */
package ru.prideren.englishwords;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import ru.prideren.englishwords.browseflashcards.BrowseFlashcardsService;

import res.Colors;
import res.Dimens;
import res.Drawables;
import res.Ids;
import res.Layouts;

public class NotificationHelper {

    /**
     * Fixed ids passed to notify; posting again with the same id replaces the earlier notification
     * instead of adding one.
     */
    public enum NotificationId {
        REVIEW_WORDS(1),
        HANDS_FREE(2);

        public final int id;

        NotificationId(int id) {
            this.id = id;
        }
    }

    private final Context context;

    public NotificationHelper(Context context) {
        this.context = context;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
    }

    /**
     * Only called from the constructor behind an SDK check, since NotificationChannel does not
     * exist before O; recreating an existing channel on each construction is harmless.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        NotificationChannel channel = new NotificationChannel(Channel.MAIN.channelId, Channel.MAIN.channelName,
                    NotificationManager.IMPORTANCE_DEFAULT);
        channel.enableLights(true);
        channel.enableVibration(true);
        channel.setLightColor(Color.GREEN);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        getNotificationManager().createNotificationChannel(channel);
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Pairs a channel id with its user-visible name; the id is what createBuilder passes to the
     * builder on O and later.
     */
    public enum Channel {
        MAIN("ru.prideren.italianwords", "ReWord"),
        HANDS_FREE("ru.prideren.italianwords", "ReWord_handsFree"),
        ;

        final String channelId;
        final String channelName;

        Channel(String channelId, String channelName) {
            this.channelId = channelId;
            this.channelName = channelName;

        }
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    public Notification buildNotification(int page, int size, String title, String subtitle, BrowseFlashcardsService.State status, PendingIntent pendingIntent) {

        // Using RemoteViews to bind custom layouts into Notification
        RemoteViews bigView = new RemoteViews(context.getPackageName(), Layouts.notification_browse_words_big);
        RemoteViews smallView = new RemoteViews(context.getPackageName(), Layouts.notification_browse_words_small);

        // Padding from offset_from_edge is applied by hand only below Android S; from S on the
        // layouts are used without it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            int paddingFromRoot = context.getResources().getDimensionPixelSize(Dimens.offset_from_edge);

            bigView.setViewPadding(Ids.root, paddingFromRoot, paddingFromRoot, paddingFromRoot, paddingFromRoot);

            smallView.setViewPadding(Ids.root, paddingFromRoot, paddingFromRoot, paddingFromRoot, paddingFromRoot);
        }

        // A finished run hides the button but keeps its space (INVISIBLE, not GONE); otherwise it
        // shows play while paused and pause while running.
        if (status == BrowseFlashcardsService.State.FINISHED) {
            bigView.setViewVisibility(Ids.pauseButton, View.INVISIBLE);
            smallView.setViewVisibility(Ids.pauseButton, View.INVISIBLE);
        } else {
            bigView.setViewVisibility(Ids.pauseButton, View.VISIBLE);
            smallView.setViewVisibility(Ids.pauseButton, View.VISIBLE);

            int res = status == BrowseFlashcardsService.State.PAUSED ? Drawables.ic_play_circle : Drawables.ic_pause_circle;

            bigView.setImageViewResource(Ids.pauseButton, res);
            smallView.setImageViewResource(Ids.pauseButton, res);
        }

        bigView.setTextViewText(Ids.notificationTitle, title);
        // The collapsed view shows both texts on one line. An empty subtitle shows the title
        // alone, with no trailing " - ".
        smallView.setTextViewText(Ids.notificationTitle, TextUtils.isEmpty(subtitle) ? title : title + " - " + subtitle);

        bigView.setTextViewText(Ids.notificationSubtitle, subtitle);

        // The maximum is size - 1, so page acts as a zero-based index: with size 10, page 0 leaves
        // the bar empty and page 9 fills it.
        bigView.setProgressBar(Ids.notificationProgress, size - 1, page, false);
        smallView.setProgressBar(Ids.notificationProgress, size - 1, page, false);

        // ONE_SHOT lets the pause intent be sent once; FLAG_IMMUTABLE is added only from M, the
        // level where it exists.
        int pauseButtonPendingFlag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            pauseButtonPendingFlag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT;
        else
            pauseButtonPendingFlag = PendingIntent.FLAG_ONE_SHOT;

        PendingIntent pauseButtonPendingIntent = PendingIntent.getService(
                context, 0, BrowseFlashcardsService.getPauseIntent(context), pauseButtonPendingFlag);

        bigView.setOnClickPendingIntent(Ids.pauseButton, pauseButtonPendingIntent);
        smallView.setOnClickPendingIntent(Ids.pauseButton, pauseButtonPendingIntent);

        // UPDATE_CURRENT refreshes any matching pending dismiss intent with the current extras
        // instead of reusing stale ones.
        int dismissIntentFlag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            dismissIntentFlag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        else
            dismissIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT;

        PendingIntent dismissIntent = PendingIntent.getService(context, 0,
                BrowseFlashcardsService.getDismissIntent(context), dismissIntentFlag);

        // setOnlyAlertOnce keeps repeated updates of this notification silent, and the delete
        // intent tells the service when the user swipes it away.
        return createBuilder(Channel.MAIN)
                .setOnlyAlertOnce(true)
                .setDeleteIntent(dismissIntent)
                .setCustomBigContentView(bigView)
                .setCustomContentView(smallView)
                .setContentIntent(pendingIntent)
                .build();
    }

    /**
     * Before O the channel argument is ignored, since builders there have no channel id; all
     * notifications share the small icon, accent color and default priority set here.
     */
    NotificationCompat.Builder createBuilder(Channel channel) {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            builder = new NotificationCompat.Builder(context.getApplicationContext(), channel.channelId);
        else
            builder = new NotificationCompat.Builder(context.getApplicationContext());

        return builder.setSmallIcon(Drawables.notification)
                .setColor(context.getResources().getColor(Colors.mainBlack))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
    }

    /**
     * Auto-cancel removes it when tapped; the title is set only when non-empty, and sound is added
     * only when requested.
     */
    void showReviewNotification(PendingIntent pendingIntent, String title, String msg, boolean sound) {

        NotificationCompat.Builder builder = createBuilder(Channel.MAIN)
                .setContentIntent(pendingIntent)
                .setContentText(msg)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setLights(Color.MAGENTA, 2000, 1000)
                .setAutoCancel(true);
        if (!TextUtils.isEmpty(title)) {
            builder.setContentTitle(title);
        }

        if (sound)
            builder.setDefaults(Notification.DEFAULT_SOUND);

        getNotificationManager().notify(NotificationId.REVIEW_WORDS.id, builder.build());
    }
}
