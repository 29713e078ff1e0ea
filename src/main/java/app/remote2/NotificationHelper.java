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
    public static int CAPTURING_NOTIFICATION_ID = 370;
    public static int FAILED_NOTIFICATION_ID = 369;

    public static Notification buildCapturingNotification(Context context) {
        // Tapping delivers this intent, with its "cancel" extra, to TvRemoteService.
        return buildNotification(context,
                new Intent(context, TvRemoteService.class)
                        .putExtra("com.google.android.tv.remote.bug_report", "cancel"),
                context.getText(R.string.title_capturing),
                context.getText(R.string.cancel_bugreport));
    }

    public static Notification buildFailedNotification(Context context) {
        return buildNotification(context,
                new Intent(context, berry_CoreRemoteActivity.class),
                context.getText(R.string.title_failed),
                "");
    }

    /**
     * Builds a new notification with the given intent, title, and message.
     */
    private static Notification buildNotification(Context context, Intent intent,
                                                  CharSequence title, CharSequence message) {
        // Every intent here is wrapped with PendingIntent.getService, request code 0 and
        // FLAG_UPDATE_CURRENT. Intents that differ only in extras match the same PendingIntent,
        // and the newest extras replace the old ones.
        return new NotificationCompat.Builder(context)
                .k(1)
                .e(true)
                .q(R.drawable.ic_notification)
                .g(context.getResources().getColor(R.color.remote_input_background))
                .t(title)
                .j(title)
                .i(message)
                .h(PendingIntent.getService(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT))
                .b();
    }

    /**
     * This is an implicit broadcast identified only by its action string, so a receiver must
     * register for exactly that action.
     */
    private static PendingIntent createKillPendingIntent(Context context) {
        return PendingIntent.getBroadcast(context, 0,
                new Intent("com.google.android.tv.remote.KILL_SERVICE"),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent createContentPendingIntent(Context context) {
        return PendingIntent.getActivity(context, 0,
                new Intent(context, berry_CoreRemoteActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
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
        return new NotificationCompat.Builder(context)
                .j(title)
                .q(R.drawable.ic_notification)
                .g(context.getResources().getColor(R.color.remote_input_background))
                .i(serviceState)
                .h(contentPendingIntent)
                .addAction(R.drawable.ic_notifications_remotestop_light,
                        context.getResources().getString(R.string.close_remote_control),
                        killPendingIntent)
                .p(1)
                .b();
    }
}
