/*
 * Drives JatanrasFirebaseMessagingService with hand-built message intents and inspects the
 * notification each one posts. The checks cover its text, the screen its tap opens, and its
 * channel and sound. Which screen opens depends on the message type and on the stored
 * login_status. The last test checks that both token services write fcmToken, the value
 * LoginActivity sends at sign-in.
 */
package com.example.calvinsantoso.policetrackingdummy

import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.content.LocalBroadcastManager
import com.example.calvinsantoso.policetrackingdummy.firebase.JatanrasFirebaseInstanceIDService
import com.example.calvinsantoso.policetrackingdummy.firebase.JatanrasFirebaseMessagingService
import com.google.firebase.iid.FirebaseInstanceId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class FirebaseMessagingTest : AppTest() {

    private val manager get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val notifications get() = shadowOf(manager)

    /**
     * The default intent carries the data fields of a chat push; ccUser arrives as the string
     * "102".
     */
    private fun push(type: String?, intent: Intent = Intent("com.google.firebase.MESSAGING_EVENT").putExtra("title", "Budi")
            .putExtra("body", "Halo").putExtra("type", type).putExtra("ccUser", "102").putExtra("ccName", "budi")): Notification {
        // Only the notifications posted by this push are returned, and single() fails if it posted
        // none or more than one.
        val before = notifications.allNotifications
        // One startCommand delivers the intent once, as a received message would be.
        Robolectric.buildService(JatanrasFirebaseMessagingService::class.java, intent).create().startCommand(0, 1)
        return (notifications.allNotifications - before).single()
    }

    /**
     * The intent that tapping the notification would launch.
     */
    private fun opens(n: Notification) = shadowOf(n.contentIntent).savedIntent

    @Test
    fun aChatPushNotifiesAndOpensTheChat() {
        // A stored session is needed here; the last check of the next test shows that without one
        // the tap opens LoginActivity.
        pref.edit().putBoolean("login_status", true).commit()
        var updates = 0
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { updates++ }
        }, IntentFilter("update"))
        val n = push("chat")
        assertEquals("Budi", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Halo", n.extras.getString(Notification.EXTRA_TEXT))
        val open = opens(n)
        assertEquals(PesanActivity::class.java.name, open.component!!.className)
        // The string "102" is expected back as an int extra.
        assertEquals(102, open.getIntExtra("ccUser", 0))
        // ccName becomes the chat screen's title extra.
        assertEquals("budi", open.getStringExtra("title"))
        // Local broadcasts are delivered through the main looper, so waitUntil runs it until the
        // single "update" arrives.
        waitUntil { updates == 1 }
    }

    @Test
    fun theTypeAndTheSessionPickScreenAndSound() {
        pref.edit().putBoolean("login_status", true).commit()
        val panic = push("panicTask")
        assertEquals(MainActivity::class.java.name, opens(panic).component!!.className)
        assertEquals("taskFragment", opens(panic).getStringExtra("menuFragment"))
        assertEquals(app.getString(R.string.notification_channel_id), panic.channelId)
        val sound = manager.getNotificationChannel(panic.channelId)!!.sound.toString()
        // The panic channel's sound URI is expected to end with the robotkonak raw resource id.
        assertTrue(sound.endsWith("/" + R.raw.robotkonak))

        val other = push("news")
        assertEquals(MainActivity::class.java.name, opens(other).component!!.className)
        assertNull(opens(other).getStringExtra("menuFragment"))
        // Other types carry no menuFragment and post to a channel different from the panic one.
        assertFalse(other.channelId == panic.channelId)

        pref.edit().putBoolean("login_status", false).commit()
        // With login_status false, the chat type opens LoginActivity instead of its usual screen.
        assertEquals(LoginActivity::class.java.name, opens(push("chat")).component!!.className)
    }

    @Test
    fun messagesWithoutATypeOrDataOpenMain() {
        pref.edit().putBoolean("login_status", true).commit()
        assertEquals(MainActivity::class.java.name, opens(push(null)).component!!.className)

        // A notification-only message carries its text under the gcm.notification keys instead of
        // title and body.
        val plain = push(null, Intent("com.google.firebase.MESSAGING_EVENT")
            .putExtra("gcm.notification.title", "Info").putExtra("gcm.notification.body", "Apel pagi"))
        assertEquals("Info", plain.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Apel pagi", plain.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(MainActivity::class.java.name, opens(plain).component!!.className)
    }

    @Test
    fun newTokensAreStoredAsFcmToken() {
        // A NEW_TOKEN event stores its token extra under fcmToken.
        Robolectric.buildService(JatanrasFirebaseMessagingService::class.java,
            Intent("com.google.firebase.NEW_TOKEN").putExtra("token", "fcm-1")).create().startCommand(0, 1)
        assertEquals("fcm-1", pref.getString("fcmToken", null))
        Robolectric.buildService(JatanrasFirebaseInstanceIDService::class.java,
            Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1)
        // The instance-id service overwrites fcmToken with Firebase's current token, so whichever
        // service runs last decides what LoginActivity sends.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), pref.getString("fcmToken", null))
    }
}
