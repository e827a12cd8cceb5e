/*
 * Drives the audio player wrapper against Robolectric's MediaPlayer shadow, and drives the share
 * channel handler both directly and through MainActivity's messenger as Dart would. Player tests
 * register fake media info, prepare, then advance the main looper so that the prepared,
 * seek-complete and completion callbacks run before anything is asserted. Share tests record every
 * reply in got, so the order of calls on the channel decides what each assertion reads.
 */
package audio

import android.content.Intent
import android.content.Intent.*
import android.media.*
import android.os.Looper.getMainLooper
import app.platform.ChannelHandler
import app.platform.MainActivity
import channels.*
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadows.*
import org.robolectric.shadows.ShadowMediaPlayer.State.*
import org.robolectric.shadows.util.DataSource
import playback.AudioContextSettings
import results.ShareResultManager
import share.Sharer
import java.time.Duration

/** As on a device, a non-zero speed starts the player. */
@Implements(MediaPlayer::class)
class RatePlayer : ShadowMediaPlayer() {
    private var params = PlaybackParams()
    @Implementation protected fun getPlaybackParams() = params
    /**
     * Params are stored before start() is called, so getPlaybackParams matches what the wrapper
     * set; a zero speed is stored without starting the player.
     */
    @Implementation protected fun setPlaybackParams(p: PlaybackParams) { params = p; if (p.speed != 0f) start() }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RatePlayer::class])
class AudioShareTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Collects replies in arrival order: success values as they are, error codes, and 0 for
     * notImplemented, so one list can be compared against mixed outcomes.
     */
    private val got = ArrayList<Any?>()
    private val r = object : MethodResult {
        override fun success(v: Any?) { got.add(v) }
        override fun error(c: String, m: String?, d: Any?) { got.add(c) }
        override fun notImplemented() { got.add(0) }
    }
    private val share = ChannelHandler(Sharer(app), ShareResultManager())

    /**
     * Advances the main looper by ms milliseconds and runs the tasks due by then; with 0 it runs
     * only what is already due, which is enough to deliver the shadow's callbacks.
     */
    private fun idle(ms: Long = 0) = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Every player test uses this wrapper with rate 1.5, so the speed asserted after pause comes
     * from here.
     */
    private val w = WrappedPlayer(PlayerOwner(app), playbackRate = 1.5f)

    private fun play(path: String, ms: Int) = ChannelHandler(w).apply {
        // MediaInfo(ms, 0) gives the shadow a duration of ms and no preparation delay;
        // liveAndWakeLock passes -1 for a source without a length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(ms, 0))
        setSource { it.setDataSource(path) }
        prepare()
        // Idling lets the prepared callback run, so the player is ready when the helper returns.
        idle()
    }

    @Test
    fun playsSource() {
        val h = play("a.mp3", 500)
        val mp = h.primary as MediaPlayer
        val s = shadowOf(mp)
        h.start()
        assertEquals(STARTED, s.state)
        h.pause()
        h.seekTo(200)
        h.setLooping(true)
        h.setVolume(0.5f, 0.25f)
        idle()
        // A right volume of 0.25 shows that the two setVolume arguments reach left and right
        // separately; position 200 comes from the seek made while paused.
        assertEquals(listOf(PAUSED, 1.5f, 200, 500, true, true, true, 0.25f), listOf(s.state, mp.playbackParams.speed, h.getCurrentPosition(), h.getDuration(), w.prepared, w.seekCompleted, mp.isLooping, s.rightVolume))
        h.setLooping(false)
        h.start()
        // Position 200 plus 300 ms of playback reaches the 500 ms duration, so the shadow fires
        // completion.
        idle(300)
        assertTrue(w.completed)
        h.release()
        assertEquals(END, s.state)
    }

    @Test
    fun liveAndWakeLock() {
        val h = play("live", -1)
        // A negative duration gives a null duration from the handler and marks the source as live.
        assertTrue(h.getDuration() == null && h.isLiveStream())
        h.updateContext(AudioContextSettings(stayAwake = true))
        assertNotNull(ShadowPowerManager.getLatestWakeLock())
    }

    @Test
    fun a2SharesFromDart() {
        val act = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val c = StandardCallCodec.INSTANCE
        // Encodes the call as Dart would and records either the decoded success value or, when the
        // envelope is an error, its code.
        fun dart(method: String, args: Map<String, Any>) = act.messenger.handleMessageFromDart(
            "dev.fluttercommunity.plus/share", c.encodeMethodCall(MethodCall(method, args))
        ) { got.add(try { c.decodeEnvelope(it!!) } catch (e: ChannelException) { e.code }) }
        fun chooser() = shadowOf(act).nextStartedActivityForResult.intent
        dart("share", mapOf("text" to "hi", "subject" to "sub"))
        var send = chooser().getParcelableExtra<Intent>(EXTRA_INTENT)!!
        assertEquals(listOf("hi", "sub"), listOf(send.getStringExtra(EXTRA_TEXT), send.getStringExtra(EXTRA_SUBJECT)))
        dart("shareFiles", mapOf("paths" to listOf("/d/a.png", "/d/b.jpg"), "mimeTypes" to listOf("image/png", "image/jpeg")))
        // The first share has not been answered yet, so the only entry is the error code returned
        // to the overlapping shareFiles call.
        assertEquals(listOf("dev.fluttercommunity.plus/share/unavailable"), got)
        val sheet = chooser()
        send = sheet.getParcelableExtra<Intent>(EXTRA_INTENT)!!
        assertEquals(listOf(ACTION_SEND_MULTIPLE, "image/*"), listOf(send.action, send.type))
        // File paths become content URIs of the app's file provider under its root segment,
        // keeping the full path after it.
        assertEquals("content://app.platform.fileprovider/root/d/b.jpg", send.getParcelableArrayListExtra<android.net.Uri>(EXTRA_STREAM)!![1].toString())
        val target = Intent().putExtra(EXTRA_CHOSEN_COMPONENT, android.content.ComponentName("com.mail", "com.mail.Send"))
        // Firing the chooser's result IntentSender with a chosen component and then delivering
        // RESULT_OK completes the pending share; the reply is the flattened component name.
        sheet.getParcelableExtra<android.content.IntentSender>(EXTRA_CHOOSER_RESULT_INTENT_SENDER)!!.sendIntent(act, 0, target, null, null)
        idle()
        shadowOf(act).receiveResult(sheet, android.app.Activity.RESULT_OK, null)
        assertEquals("com.mail/com.mail.Send", got.last())
        // A share without text is answered with the error code Share failed.
        dart("share", mapOf("subject" to "s"))
        assertEquals("Share failed", got.last())
    }

    @Test
    fun shareFailures() {
        share.onMethodCall(MethodCall("share", mapOf("subject" to "s")), r)
        share.onMethodCall(MethodCall("print", mapOf<String, Any>()), r)
        assertEquals(listOf("Share failed", 0), got)
        // Arguments that are not a map throw instead of producing an error reply.
        assertThrows(IllegalArgumentException::class.java) { share.onMethodCall(MethodCall("share", "hi"), r) }
    }
}
