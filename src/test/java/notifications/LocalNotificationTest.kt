/*
 * Tests PushPlugin's local notifications against Robolectric's NotificationManager and
 * AlarmManager shadows: posting, channel naming, action buttons, styles, scheduling, repeats and
 * cancelling. Requests are Bundles built by b(), which always sets message to m. Results land in a
 * Rec, which keeps either the success value or an error's code followed by its message. Scheduled
 * notifications are saved as JSON in shared preferences under their id, and firing their alarm
 * posts the saved notification and removes its entry.
 */
package notifications

import android.app.AlarmManager
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Looper
import channels.MethodResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import push.flutter.PushPlugin

@RunWith(RobolectricTestRunner::class)
class LocalNotificationTest {
    /**
     * Keeps only the last outcome; notImplemented leaves it unchanged.
     */
    class Rec : MethodResult {
        var r: Any? = null
        override fun success(a: Any?) { r = a }
        override fun error(c: String, m: String?, d: Any?) { r = "$c $m" }
        override fun notImplemented() {}
    }

    val ctx = RuntimeEnvironment.getApplication()
    val p = PushPlugin(ctx)
    val nm = p.getNotificationManager()!!
    val snm = shadowOf(nm)
    val am = shadowOf(ctx.getSystemService(AlarmManager::class.java))
    val prefs = ctx.getSharedPreferences("huawei_hms_flutter_push", 0)
    fun n(i: Int) = snm.getNotification(i)
    /**
     * This is the default channel base; PushPlugin appends a sound part and a vibration duration,
     * as channelIds traces.
     */
    val ch = "huawei-hms-flutter-push-channel-id-4"

    fun b(id: Any?, vararg kv: Pair<String, Any>) = Bundle().apply {
        // A null id leaves the key out, which is how the missing-id error is triggered.
        id?.let { putString("id", "$it") }
        putString("message", "m")
        // Doubles and booleans keep their types, and everything else, including Int, is stored as
        // a string, so number 3 arrives as the text 3.
        for ((k, v) in kv) when (v) { is Double -> putDouble(k, v); is Boolean -> putBoolean(k, v); else -> putString(k, "$v") }
    }

    /**
     * Passing null instead of a Rec sends with no result object.
     */
    fun send(x: Bundle, r: Rec? = Rec()) = r.also { p.sendNotification(x, null, null, it) }

    @Test fun show() {
        val r = send(b(1, "title" to "T", "subText" to "S", "number" to 3, "color" to "#ff0000", "group" to "g", "ticker" to "k", "tag" to "t"))
        // With a tag, the notification is stored under both tag and id, so the untagged lookup
        // n(1) finds nothing.
        val t = snm.getNotification("t", 1)
        val e = t.extras
        // #ff0000 parses to -65536, the ARGB int 0xFFFF0000; the channel id uses the default sound
        // and a 250 ms vibration.
        assertEquals(listOf("T", "m", "S", 3, -65536, "g", "k", "$ch-default-250"),
            listOf("title", "text", "subText").map { e.getString("android.$it") } + listOf(t.number, t.color, t.group, t.tickerText, t.channelId))
        assertNull(n(1))
        // On success, the result is the notification as JSON.
        assertEquals("T", JSONObject("${r!!.r}").getString("title"))
        assertEquals("-1 Notification Message is required", send(b(2).apply { remove("message") })!!.r)
        assertEquals("-1 Notification ID is null", send(b(null))!!.r)
        // Only the first notification was posted, because both failures returned errors before
        // posting.
        assertEquals(1, snm.size())
    }

    @Test fun channelIds() {
        // Each case changes one option from the default-250 channel id. No sound drops the sound
        // part, and a sound file contributes its name without the extension. No vibration drops
        // the duration, and a zero duration falls back to 250. An explicit channelId is used as
        // given.
        val cases = listOf(
            ("playSound" to false) to "$ch-250", ("soundName" to "alert.mp3") to "$ch-alert-250",
            ("vibrate" to false) to "$ch-default", ("vibrateDuration" to 0.0) to "$ch-default-250",
            ("vibrateDuration" to 500.0) to "$ch-default-500", ("channelId" to "mine") to "mine")
        for ((i, c) in cases.withIndex()) {
            send(b(i, c.first))
            assertEquals(c.second, n(i).channelId)
        }
        // The silent channel has no sound; the named sound resolves to a resource URI of the
        // package.
        assertEquals(listOf(null, "android.resource://app.platform/0"), listOf("$ch-250", "$ch-alert-250").map { nm.getNotificationChannel(it).sound?.toString() })
        // Vibration patterns start with a 0 ms delay, followed by the duration when vibration is
        // on.
        assertEquals(listOf(listOf(0L), listOf(0L, 500L)), listOf("$ch-default", "$ch-default-500").map { nm.getNotificationChannel(it).vibrationPattern.toList() })
    }

    @Test fun actionButtons() {
        send(b(1, "actions" to "[\"Yes\",\"No\"]"))
        val a = n(1).actions
        assertEquals(listOf("Yes", "No"), a.map { it.title })
        for ((i, x) in a.withIndex()) {
            val intent = shadowOf(x.actionIntent).savedIntent
            // Each button's PendingIntent targets the actions receiver with an action name ending
            // in the button's index.
            assertEquals("com.huawei.hms.flutter.push.receiver.local.HmsLocalNotificationActionsReceiver" to "app.platform.ACTION_$i", intent.component!!.className to intent.action)
        }
        // Malformed actions JSON is reported with an error code starting with 3, and nothing is
        // posted.
        assertEquals("3", send(b(2, "actions" to "[x"))!!.r.toString().take(1))
        assertNull(n(2))
        send(b(3, "actions" to "[x"), null)
        // Without a result object, the same parse failure still posts the notification, only
        // without buttons.
        assertNull(n(3).actions)
    }

    @Test fun styles() {
        val bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        // With a big picture and a large icon, the notification uses BigPictureStyle and copies
        // the title and message into the big title and the summary.
        p.sendNotification(b(1, "title" to "T"), bmp, bmp, null)
        send(b(2, "bigText" to "long"))
        val e = n(1).extras
        assertEquals(listOf("android.app.Notification\$BigPictureStyle", "T", "m", true, true),
            listOf(e.getString("android.template"), e.getString("android.title.big"), e.getString("android.summaryText"),
                e.containsKey("android.pictureIcon"), n(1).getLargeIcon() != null))
        val t = n(2).extras
        // A bigText value selects BigTextStyle.
        assertEquals("android.app.Notification\$BigTextStyle" to "long", t.getString("android.template") to t.getString("android.bigText"))
    }

    @Test fun scheduleAndFire() {
        val at = System.currentTimeMillis() + 60000.0
        val json = p.scheduleNotification(b(1, "fireDate" to at, "title" to "S"), Rec())
        // scheduleNotification returns the saved JSON, which is stored in preferences under the
        // id.
        assertEquals(json, prefs.getString("1", null))
        val alarm = am.peekNextScheduledAlarm()!!
        // Type 0 is RTC_WAKEUP; the trigger time is fireDate truncated to a long, and the alarm
        // targets ScheduledReceiver.
        assertEquals(listOf(0, at.toLong(), "receivers.ScheduledReceiver"), listOf(alarm.type, alarm.triggerAtTime, shadowOf(alarm.operation).savedIntent.component!!.className))
        // A missing fireDate makes the call return an empty string and report the error.
        assertEquals(" -1 FireDate is null", Rec().let { p.scheduleNotification(b(2), it) + " " + it.r })
        assertEquals("x", JSONObject(p.scheduleNotification(b("x", "fireDate" to at), Rec())).getString("id"))
        assertEquals(listOf(1, true), listOf(am.scheduledAlarms.size, prefs.contains("x")))
        // Firing the alarm and draining the looper posts the saved notification and deletes its
        // preference entry.
        am.fireAlarm(alarm)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("S", n(1).extras.getString("android.title"))
        assertNull(prefs.getString("1", null))
    }

    @Test fun repeatTypes() {
        // Maps each type to its expected interval; zero means no alarm, as for the uppercase
        // CUSTOM_TIME and for year.
        val types = mapOf("minute" to 60000L, "hour" to 3600000L, "day" to 86400000L, "week" to 604800000L, "custom_time" to 5000L, "CUSTOM_TIME" to 0L, "year" to 0L)
        // Index 4 is custom_time, the only type given a repeatTime of 5000 ms.
        for ((i, t) in types.keys.withIndex()) p.scheduleRepeat(b(i, "repeatType" to t, "fireDate" to 1e6, "repeatTime" to if (i == 4) 5000.0 else 0.0))
        // With fireDate 1000000, each trigger is that time plus its interval; minute, for example,
        // gives 1060000.
        assertEquals(types.values.filter { it > 0 }.map { 1000000 + it }.sorted(), am.scheduledAlarms.map { it.triggerAtTime }.sorted())
    }

    @Test fun dontNotifyInForeground() {
        val r = send(b(1, "dontNotifyInForeground" to true, "repeatType" to "hour", "fireDate" to 1e6))
        // Nothing is shown and the result stays null, but the hourly repeat is still scheduled at
        // 1000000 plus 3600000, which is 4600000.
        assertEquals("[0, null, 4600000]", "" + listOf(snm.size(), r!!.r, am.peekNextScheduledAlarm()?.triggerAtTime))
    }

    @Test fun cancelAll() {
        send(b(1))
        for (i in 1..2) p.scheduleNotification(b(i, "fireDate" to 9e12), null)
        prefs.edit().putString("push_background_message_callback", "c").commit()
        p.cancelAllNotifications()
        // Cancelling removes shown notifications, all alarms and saved schedules, but keeps the
        // background callback key in the same preferences.
        assertEquals(listOf(0, 0, setOf("push_background_message_callback")), listOf(snm.size(), am.scheduledAlarms.size, prefs.all.keys))
    }

    @Test fun createChannel() {
        PushPlugin.createChannel(nm, "c", null, null, null, 3, null)
        PushPlugin.createChannel(nm, "c", "other", "d", null, 5, null)
        val c = nm.getNotificationChannel("c")
        // A missing name and description fall back to defaults, and the second call with the same
        // id does not change them.
        assertEquals(listOf("huawei-hms-flutter-push-channel", "Huawei HMS Push", 3, null), listOf(c.name, c.description, c.importance, c.sound))
    }
}
