/*
 * Posts a notification that shows the given title and reopens MainActivity with the deep link in
 * the "Alerts" extra when tapped. The channel id is the app's package name. On Android O and later
 * the channel is created with high importance before posting, because from that version a
 * notification needs a channel. A static counter gives each notification and its PendingIntent
 * their own id.
 */
package com.galsavik.jiomotiv.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.galsavik.jiomotiv.MainActivity;
import com.volkswagenindia.myvolkswagenconnect.R;

public class NotificationHelper {
    /**
     * Starts at 100 and rises by one per post, so earlier notifications stay listed instead of
     * being replaced.
     */
    private static int notificationId = 100;
    public static String getPackageName(Context context){
        return context.getPackageName();
    }

    public static void showNotification (Context context , String title, String deepLink) {

        Intent resultIntent = null;
        PendingIntent resultPendingIntent = null;

        resultIntent = new Intent(context, MainActivity.class);
        resultIntent.putExtra("Alerts", deepLink);
        resultIntent.setAction("com.galsavik.jiomotiv.recieve.notificatin");
        // Using the counter as the request code keeps each PendingIntent separate, so
        // FLAG_UPDATE_CURRENT does not rewrite an older notification's deep link. FLAG_IMMUTABLE
        // stops other apps from filling in the intent.
        resultPendingIntent = PendingIntent.getActivity(context,
                notificationId, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, getPackageName(context))
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setColor(ContextCompat.getColor(context, R.color.notificationIconColor))
                .setSmallIcon(R.drawable.notification_icon)
                .setTicker(title)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(title)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(title))
                .setContentIntent(resultPendingIntent);

        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(ReactEventUtils.isOreoOrLater()) {

            CharSequence name = context.getString(R.string.app_name);
            NotificationChannel notificationChannel = new NotificationChannel(getPackageName(context), name, NotificationManager.IMPORTANCE_HIGH);
            if(manager != null) {
                manager.createNotificationChannel(notificationChannel);
            }
        }
        manager.notify(notificationId, builder.build());
        notificationId++;
    }
}
