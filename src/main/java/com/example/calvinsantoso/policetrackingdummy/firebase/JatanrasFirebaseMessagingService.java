/*
 * Receives Firebase Cloud Messaging pushes, turns each one into a system notification whose tap
 * target depends on login state and the message's "type", and stores refreshed registration
 * tokens. onMessageReceived merges the notification payload with the data payload, caches the chat
 * fields ccUser and ccName on the instance, then calls sendNotification. sendNotification reads
 * "login_status" from the preferences file named by R.string.jatanras, picks the activity to open,
 * chooses a channel and sound, posts the notification, and then sends a local "update" broadcast.
 * onNewToken writes the token to that same preferences file under "fcmToken".
 */
package com.example.calvinsantoso.policetrackingdummy.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.example.calvinsantoso.policetrackingdummy.LoginActivity;
import com.example.calvinsantoso.policetrackingdummy.MainActivity;
import com.example.calvinsantoso.policetrackingdummy.PesanActivity;
import com.example.calvinsantoso.policetrackingdummy.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;

public class JatanrasFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = JatanrasFirebaseInstanceIDService.class.getSimpleName();

    /**
     * Chat sender fields copied from the last message that carried a numeric ccUser, and read by
     * sendNotification for a chat intent. Because they are instance state, a chat message whose
     * ccUser fails to parse reuses the previous message's values.
     */
    private int ccUser = 0;
    private String ccName = "";
    /**
     * Reassigned in every branch of sendNotification before it is wrapped in the PendingIntent.
     */
    private Intent intent;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String title = "";
        String body = "";
        String type = "";

        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            body = remoteMessage.getNotification().getBody();
        }

        if (remoteMessage.getData() != null) {
            Map<String, String> data = remoteMessage.getData();

            // Data values overwrite the notification title and body only when their keys are there.
            if (data.containsKey("title")) title = data.get("title");
            if (data.containsKey("body")) body = data.get("body");
            type = data.get("type");
            // Failures in this block are only printed, so the notification below is still sent.
            try {
                Log.e("ccUser", data.get("ccUser"));
                Log.e("ccName", data.get("ccName"));

                // Integer.parseInt throws on a missing (null) or non-numeric ccUser. The ccName
                // assignment is then skipped as well, so both fields keep their earlier values.
                ccUser = Integer.parseInt(data.get("ccUser"));
                ccName = data.get("ccName");

            } catch (Exception e) {
                e.printStackTrace();
            }

            // getData is never null, so a notification-only message is shown here too.
            sendNotification(title, body, type);
        }
    }


    private void sendNotification(String title, String comment, String type) {

        Log.e("typetypetype", type + " 1");

        SharedPreferences prefs = getApplicationContext().getSharedPreferences(getString(R.string.jatanras), Context.MODE_PRIVATE);
        // This defaults to false when the key was never written, so before any login every tap
        // opens LoginActivity.
        final Boolean statusLogin = prefs.getBoolean("login_status", false);


        Bitmap largeIcon = BitmapFactory.decodeResource(getBaseContext().getResources(),
                R.drawable.ic_notifications_none_white_24dp);
        String CHANNEL_ID;


        if (statusLogin) {
            // type is null when the data lacks "type"; such a message opens MainActivity.
            if ("chat".equals(type)) { //jika ada chat sukses login, intent ke activity PesanActivity
                intent = new Intent(this, PesanActivity.class);
                intent.putExtra("ccUser", ccUser);
                intent.putExtra("title", ccName);
                intent.putExtra("from", "notif");
            } else if ("panicTask".equals(type)) {
                intent = new Intent(this, MainActivity.class);
                intent.putExtra("menuFragment", "taskFragment");
            } else { // else ke MainActivity (Default)
                intent = new Intent(this, MainActivity.class);
            }
        } else { //login
            intent = new Intent(this, LoginActivity.class);
        }

        // NEW_TASK is needed to start an activity from a service context. CLEAR_TASK drops the
        // existing task, so the tapped screen starts fresh.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The request code is the low 32 bits of the clock. PendingIntents made at different
        // milliseconds therefore stay separate and keep their own extras, such as ccUser.
        // FLAG_ONE_SHOT lets each one be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                (int) System.currentTimeMillis() /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);


        Uri sound;
        NotificationCompat.Builder notificationBuilder = null;
        NotificationManager notificationManager = null;
        NotificationChannel androidChannel = null;

        try {
            // Panic tasks get the first channel and the bundled raw sound. Every other type uses
            // the second channel with the system default notification sound.
            if ("panicTask".equals(type)) {
                sound = Uri.parse(
                        ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.robotkonak);
                CHANNEL_ID = getString(R.string.notification_channel_id);
            } else {
                sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                CHANNEL_ID = getString(R.string.notification_channel_id2);
            }


            // Devices before Oreo have no channels, so the sound is set on the builder itself.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) { //kurang dari oreo
                notificationBuilder = new NotificationCompat.Builder(this)
                        .setWhen(System.currentTimeMillis())
                        .setLargeIcon(largeIcon)
                        .setSmallIcon(R.drawable.ic_notifications_none_white_24dp)
                        .setContentTitle(title)
                        .setContentText(comment)
                        .setTicker(comment)
                        .setSound(sound)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true);
                notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // Adding a random value from 1000 to 9998 to the truncated clock gives each post a
                // new id, so notifications stack instead of replacing one another. The int sum may
                // wrap to a negative value.
                notificationManager.notify(generateRandom() + (int) System.currentTimeMillis() /* ID of notification */, notificationBuilder.build());

            } else {
                // IMPORTANCE_HIGH lets notifications on this channel make sound and show as
                // heads-up.
                int importance = NotificationManager.IMPORTANCE_HIGH;


                // On Oreo and later the sound comes from the channel, not the builder. Once a
                // channel id exists, later createNotificationChannel calls do not change its sound
                // or importance.
                // A channel needs a name: a message without a title names it after the app.
                androidChannel = new NotificationChannel(CHANNEL_ID,
                        TextUtils.isEmpty(title) ? getString(R.string.app_name) : title, importance);
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                        .build();

                // The channel description is taken from this message's body.
                androidChannel.setSound(sound, audioAttributes);
                androidChannel.setDescription(comment);

                notificationBuilder = new NotificationCompat.Builder(this)
                        .setWhen(System.currentTimeMillis())
                        .setLargeIcon(largeIcon)
                        .setSmallIcon(R.drawable.ic_notifications_none_white_24dp)
                        .setContentTitle(title)
                        .setContentText(comment)
                        .setTicker(comment)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true);
                notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


                // This runs on every message of this kind, and the channel must be registered
                // before notify posts to CHANNEL_ID.
                notificationManager.createNotificationChannel(androidChannel);
                notificationBuilder.setChannelId(CHANNEL_ID);

                notificationManager.notify(generateRandom() + (int) System.currentTimeMillis() /* ID of notification */, notificationBuilder.build());

            }

        } catch (Exception e) {
            // A failure while building or posting is only printed. Control still reaches the
            // broadcast below.
            e.printStackTrace();
        }


        // Sent after every message, whether or not the notification was posted, so receivers in
        // this process registered for "update" can refresh.
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(getBaseContext());

        Intent broadCastintent = new Intent("update");

        broadcaster.sendBroadcast(broadCastintent);
    }

    /**
     * nextInt(8999) yields 0 to 8998, so the result lies in 1000 to 9998. For example, a draw of 0
     * gives 1000.
     */
    public int generateRandom(){
        Random rand = new Random();
        return rand.nextInt(9999 - 1000) + 1000;
    }


    @Override
    public void onNewToken(String token) {
        Log.e(TAG, "Refreshed token: " + token);
        // This is the same preferences file that sendNotification reads login_status from. commit
        // writes synchronously and returns a success flag, which is not checked here.
        SharedPreferences prefs = getSharedPreferences(getString(R.string.jatanras), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("fcmToken", token);
        editor.commit();


    }
}
