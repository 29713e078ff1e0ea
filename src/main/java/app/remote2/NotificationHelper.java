package app.remote2;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote.TvRemoteService;
import caltavo.universal.smart.tv.remote.control.Berry_Wifi_remote.boray.berry_tv.berry_remote.berry_CoreRemoteActivity;
import caltavo.universal.smart.tv.remote.control.R;

public class NotificationHelper {
    /**
     * The ids are distinct, so posting one of these notifications does not replace the other.
     */
    public static int BUG_REPORT_NOTIFICATION_ID = 370;
    public static int RUNNING_NOTIFICATION_ID = 369;
    /**
     * The channel TvRemoteService.startForegroundWithChannel creates.
     */
    static final String CHANNEL_ID = "universal_tv_remote";

    public static Notification buildCapturingNotification(Context context) {
        // Tapping delivers this intent, with its "cancel" extra, to TvRemoteService.
        return buildNotification(context,
                PendingIntent.getService(context, 0, new Intent(context, TvRemoteService.class)
                        .putExtra("com.google.android.tv.remote.bug_report", "cancel"),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE),
                context.getText(R.string.title_capturing),
                context.getText(R.string.cancel_bugreport));
    }

    public static Notification buildFailedNotification(Context context) {
        return buildNotification(context,
                createContentPendingIntent(context),
                context.getText(R.string.title_failed),
                "");
    }

    /**
     * Builds a new notification with the given intent, title, and message.
     */
    private static Notification buildNotification(Context context, PendingIntent intent,
                                                  CharSequence title, CharSequence message) {
        // Request code 0 and FLAG_UPDATE_CURRENT: intents that differ only in extras match the
        // same PendingIntent, and the newest extras replace the old ones.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(context.getResources().getColor(R.color.remote_input_background))
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(intent)
                .build();
    }

    /**
     * A broadcast identified by its action string (kept within this app's package), so a receiver
     * must register for exactly that action.
     */
    private static PendingIntent createKillPendingIntent(Context context) {
        return PendingIntent.getBroadcast(context, 0,
                new Intent("com.google.android.tv.remote.KILL_SERVICE").setPackage(context.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static PendingIntent createContentPendingIntent(Context context) {
        return PendingIntent.getActivity(context, 0,
                new Intent(context, berry_CoreRemoteActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Builds the app notification showing the given state, with an action to close the remote control.
     *
     * @param context The application context.
     * @return the built notification
     */
    public static Notification buildRunningNotification(Context context, String serviceState) {
        // A content tap opens berry_CoreRemoteActivity, and the added action sends the kill
        // broadcast.
        String title = context.getString(R.string.app_name);
        PendingIntent contentPendingIntent = createContentPendingIntent(context);
        PendingIntent killPendingIntent = createKillPendingIntent(context);
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(title)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(context.getResources().getColor(R.color.remote_input_background))
                .setContentText(serviceState)
                .setContentIntent(contentPendingIntent)
                .addAction(R.drawable.ic_notifications_remotestop_light,
                        context.getResources().getString(R.string.close_remote_control),
                        killPendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .build();
    }
}
