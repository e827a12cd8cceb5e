package audio

import android.content.Intent
import android.content.Intent.*
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.net.Uri
import android.os.Looper.getMainLooper
import app.platform.ChannelHandler
import channels.MethodCall
import channels.MethodResult
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.ShadowMediaPlayer.State.*
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.shadows.util.DataSource
import playback.AudioContextSettings
import results.ShareResultManager
import share.Sharer
import java.time.Duration

/** Adds what a device does and the shadow lacks: a non-zero speed starts a prepared or paused player. */
@Implements(MediaPlayer::class)
class RatePlayer : ShadowMediaPlayer() {
    private var params = PlaybackParams()
    @Implementation protected fun getPlaybackParams() = params
    @Implementation protected fun setPlaybackParams(p: PlaybackParams) { params = p; if (p.speed != 0f) start() }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RatePlayer::class])
class AudioShareTest {
    private val app = RuntimeEnvironment.getApplication()
    private val answers = ArrayList<Any?>()
    private val result = object : MethodResult {
        override fun success(result: Any?) { answers.add(result) }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answers.add(errorCode) }
        override fun notImplemented() { answers.add("none") }
    }

    private fun player(path: String, ms: Int, w: WrappedPlayer): ChannelHandler {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), MediaInfo(ms, 0))
        return ChannelHandler(w).apply { setSource { it.setDataSource(path) }; prepare(); idle(0) }
    }

    private fun idle(ms: Long) = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun playsSource() {
        val w = WrappedPlayer(PlayerOwner(app), playbackRate = 1.5f)
        val h = player("a.mp3", 500, w)
        val mp = h.primary as MediaPlayer
        val s = shadowOf(mp)
        assertTrue(w.prepared)
        h.start()
        assertEquals(1.5f, mp.playbackParams.speed)
        assertEquals(STARTED, s.state)
        h.pause()
        h.seekTo(200)
        idle(0)
        assertEquals(listOf(PAUSED, 200, 500, true), listOf(s.state, h.getCurrentPosition(), h.getDuration(), w.seekCompleted))
        h.setLooping(true)
        assertTrue(mp.isLooping)
        h.setLooping(false)
        h.setVolume(0.5f, 0.25f)
        assertEquals(0.25f, s.rightVolume)
        h.start()
        idle(300)
        assertTrue(w.completed)
        h.release()
        assertEquals(END, s.state)
    }

    @Test
    fun liveStreamAndWakeLock() {
        val h = player("live", -1, WrappedPlayer(PlayerOwner(app)))
        assertNull(h.getDuration())
        assertTrue(h.isLiveStream())
        h.updateContext(AudioContextSettings())
        assertNull(ShadowPowerManager.getLatestWakeLock())
        h.updateContext(AudioContextSettings(stayAwake = true))
        assertNotNull(ShadowPowerManager.getLatestWakeLock())
    }

    private fun chosen(): Intent {
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(ACTION_CHOOSER, chooser.action)
        return chooser.getParcelableExtra(EXTRA_INTENT)!!
    }

    @Test
    fun sharesTextThenFiles() {
        val h = ChannelHandler(Sharer(app), ShareResultManager())
        h.onMethodCall(MethodCall("share", mapOf("text" to "hi", "subject" to "sub")), result)
        var send = chosen()
        assertEquals(listOf("hi", "sub"), listOf(send.getStringExtra(EXTRA_TEXT), send.getStringExtra(EXTRA_SUBJECT)))
        assertTrue(answers.isEmpty())
        val files = mapOf("paths" to listOf("/d/a.png", "/d/b.jpg"), "mimeTypes" to listOf("image/png", "image/jpeg"))
        h.onMethodCall(MethodCall("shareFiles", files), result)
        assertEquals(listOf("dev.fluttercommunity.plus/share/unavailable"), answers)
        send = chosen()
        assertEquals(listOf(ACTION_SEND_MULTIPLE, "image/*"), listOf(send.action, send.type))
        assertEquals(Uri.parse("file:///d/b.jpg"), send.getParcelableArrayListExtra<Uri>(EXTRA_STREAM)!![1])
    }

    @Test
    fun shareFailures() {
        val h = ChannelHandler(Sharer(app), ShareResultManager())
        h.onMethodCall(MethodCall("share", mapOf("subject" to "no text")), result)
        h.onMethodCall(MethodCall("print", mapOf<String, Any>()), result)
        assertEquals(listOf("Share failed", "none"), answers)
        assertThrows(IllegalArgumentException::class.java) { h.onMethodCall(MethodCall("share", "hi"), result) }
    }
}
