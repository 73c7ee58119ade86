/*
 * Builds and posts the app's single notification, which opens MainActivity when tapped. On API 26
 * and later it registers the channel on every show and uses Notification.Builder; on earlier
 * versions it uses NotificationCompat.Builder. The NotificationManager is fetched lazily and
 * cached in one field shared by createChannel, showNotification and cancelNotification. Every post
 * uses the package name as tag and id 1, so each show replaces the previous notification and
 * cancelNotification removes it.
 */
package app.ui;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.ixlenia.fishvpn.R;
import com.ixlenia.fishvpn.ui.MainActivity;

public class NotificationHelper extends ContextWrapper {
    /**
     * Filled on first use by whichever method needs it and then reused.
     */
    public NotificationManager manager;
    /**
     * Holds the builder from the most recent show on API 26 and later; compatBuilder plays the
     * same role on older versions.
     */
    public Notification.Builder builder;
    public NotificationCompat.Builder compatBuilder;

    public NotificationHelper(Context context) {
        super(context);
    }

    /**
     * Fills the custom notification layout; a state of -1 turns the content text yellow, and any
     * other state keeps the layout's colour.
     */
    public final RemoteViews buildRemoteViews(String title, String content, int state) {
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.view_notification);
        remoteViews.setTextViewText(R.id.notification_title, title);
        remoteViews.setTextViewText(R.id.notification_text, content);
        if (state == -1) {
            remoteViews.setTextColor(R.id.notification_text, getResources().getColor(R.color.yellow));
        }
        return remoteViews;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void createChannel() {
        // This channel id must match the one given to Notification.Builder in showNotification, or
        // the notification is not tied to this channel.
        NotificationChannel channel = new NotificationChannel("com.ixlenia.fishvpn.notify",
                "Example Notify",
                NotificationManager.IMPORTANCE_HIGH);
        channel.setBypassDnd(true);
        channel.canBypassDnd();
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        channel.setDescription(getResources().getString(R.string.channelDescription));
        channel.setLightColor(Color.GREEN);
        // The name from the string resource replaces the one passed to the constructor, so that
        // resource is the name that gets registered.
        channel.setName(getResources().getString(R.string.SettingsNotifyTitle));
        channel.setShowBadge(true);
        channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        channel.enableVibration(false);
        // This overrides the HIGH importance given to the constructor, so the channel is
        // registered with LOW importance.
        channel.setImportance(NotificationManager.IMPORTANCE_LOW);

        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // Android keeps an existing channel with the same id, so calling this again on later shows
        // does not create duplicates.
        manager.createNotificationChannel(channel);
    }

    public void showNotification(String title, String content, Boolean isCustom, int state) {
        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent
                .getActivity(this, 0, intent, 0);

        Notification notify = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();

            // The custom views are built on every show but are used only when isCustom is true.
            RemoteViews remoteViews = buildRemoteViews(title, content, state);

            builder = new Notification.Builder(getApplicationContext(), "com.ixlenia.fishvpn.notify")
                    .setContentTitle(title)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.notification_icon)
                    .setColor(Color.parseColor("#64b5f6"))
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
            // isCustom is a boxed Boolean, so passing null throws a NullPointerException when it
            // is unboxed here.
            if (isCustom) {
                builder.setContent(remoteViews);
            } else {
                builder.setContentText(content);
            }
            builder.setTicker(getResources().getString(R.string.toast_connected)).setContentIntent(pendingIntent);
            // State 0 swaps the small icon for the loading drawable; with -1 only the text colour
            // changes.
            if (state == 0) {
                builder.setSmallIcon(R.drawable.loading);
            }
            notify = builder.build();

        } else {

            RemoteViews remoteViews = buildRemoteViews(title, content, state);

            compatBuilder = new NotificationCompat.Builder(getApplicationContext())
                    .setContentTitle(title)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setLights(Color.GREEN, 1000, 1000)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setColor(Color.parseColor("#64b5f6"))
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
            if (isCustom) {
                compatBuilder.setContent(remoteViews);
            } else {
                compatBuilder.setContentText(content);
            }
            compatBuilder.setTicker(getResources().getString(R.string.toast_connected)).setContentIntent(pendingIntent);
            if (state == 0) {
                compatBuilder.setSmallIcon(R.drawable.loading);
            }

            // If build fails, the exception is swallowed and notify stays null, so nothing is
            // posted.
            try {
                notify = compatBuilder.build();
                // Clearing defaults removes the default sound, vibration and light flags from the
                // built notification.
                notify.defaults = 0;
            } catch (Exception ignored) {

            }
        }

        if (notify != null) {
            if (manager == null) {
                manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }

            // The fixed tag and id make each post replace the previous notification instead of
            // adding a new one.
            manager.notify(getPackageName(), 1, notify);

        }

    }

    public void cancelNotification() {
        if (manager == null)
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Guards against getSystemService returning null, which would otherwise fail on cancel.
        if (manager != null) {
            manager.cancel(getPackageName(), 1);
        }
    }
}
