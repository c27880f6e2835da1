/*
 * Handles Firebase Cloud Messaging callbacks. onMessageReceived logs the sender. If the message
 * has a data payload, it queues one MyWorker job. If it has a notification payload, it shows that
 * title and body as a local notification that opens Maps when tapped. The two checks are
 * independent, so a message with both payloads does both. onNewToken stores the refreshed token in
 * GlobalClass and passes it to GlobalClass.ActualizarToken unless GlobalClass.BloqueAlertas is
 * set.
 */
package com.branenia.mastertrack;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "Valente";
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            // The work is only enqueued here; MyWorker runs later under WorkManager, outside this
            // callback.
            scheduleJob();

        }

        // Data-only messages carry no notification payload.
        RemoteMessage.Notification Notify = remoteMessage.getNotification();
        if (Notify != null) {
            sendNotification(Notify.getTitle(),Notify.getBody());
        }

    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        GlobalClass.FCM_Token = token;
        // If you want to send messages to this application instance or
        // manage this apps subscriptions on the server side, send the
        // FCM registration token to your app server.
        sendRegistrationToServer(token);
    }


    private void scheduleJob() {
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(MyWorker.class)
                .build();
        // Builds a chain with this single request and enqueues it on the process's default
        // WorkManager instance.
        WorkManager.getInstance().beginWith(work).enqueue();
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    private void sendRegistrationToServer(String token) {
        GlobalClass.FCM_Token = token;

        Log.e("Valente New Token",token);
        // When BloqueAlertas is true, the token is kept only in GlobalClass.FCM_Token and is not
        // passed to ActualizarToken.
        if (!GlobalClass.BloqueAlertas) {
            GlobalClass.ActualizarToken(GlobalClass.FCM_Token);
        }
    }

    private void sendNotification(String strTitulo,String strMensaje) {
        String NAME = "MasterTrack GPS";
        Intent intent = new Intent(this, Maps.class);
        NotificationCompat.Builder notificationBuilder;

        // The builder and the channel created below share this id, so on Android 8 and later the
        // notification is posted on that channel.
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_stat_ic_notification)
                .setContentTitle(strTitulo)
                .setContentText(strMensaje)
                .setSound(defaultSoundUri)
                .setVibrate(new long[]{500, 1000})
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE));

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26. Creating a channel that already exists does not reset
        // its importance or vibration, so calling this on every notification is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, NAME, importance);
            notificationChannel.enableVibration(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            notificationManager.createNotificationChannel(notificationChannel);
        }
        // The fixed id 999 makes each new notification replace the previous one instead of
        // stacking.
        notificationManager.notify(999 , notificationBuilder.build());

    }
}
