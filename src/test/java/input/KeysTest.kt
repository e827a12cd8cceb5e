package input

import android.text.Selection
import android.text.SpannableStringBuilder
import android.view.KeyEvent
import android.view.KeyEvent.*
import android.view.inputmethod.EditorInfo
import app.platform.ChannelHandler
import app.platform.MainActivity
import channels.JsonCallCodec
import channels.JsonCodec
import channels.StandardCodec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import textinput.EditingConnection

@RunWith(RobolectricTestRunner::class)
class KeysTest {
    private val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val sent = a.messenger.jni.sent
    private val seen = ArrayList<Int>()

    /** Dispatches a key down to the HostView and answers "not handled" as Dart on every new message. */
    private fun press(code: Int, meta: Int = 0) {
        val n = sent.size
        a.hostView.dispatchKeyEvent(KeyEvent(0, 0, ACTION_DOWN, code, 0, meta))
        sent.drop(n).forEach { (ch, _, r) ->
            val k = ch == "flutter/keyevent"
            r!!.reply(if (k) JsonCodec.INSTANCE.encodeMessage(mapOf("handled" to false)) else StandardCodec.INSTANCE.encodeMessage(false))
        }
    }

    @Test
    fun k1ChannelHandlerSendsKeyEventAndPassesAnswer() {
        val k = ChannelKeyResponder(a.messenger)
        k.handleEvent(KeyEvent(ACTION_DOWN, KEYCODE_A)) { seen.add(if (it) 1 else 0) }
        val (ch, msg, r) = sent.last()
        val m = JsonCodec.INSTANCE.decodeMessage(msg) as Map<*, *>
        assertEquals(listOf("flutter/keyevent", "keydown", "android", 29, "a"), listOf(ch, m["type"], m["keymap"], m["keyCode"], m["character"]))
        r!!.reply(JsonCodec.INSTANCE.encodeMessage(mapOf("handled" to true)))
        val n = sent.size
        k.handleEvent(KeyEvent(0, "ab", 0, 0)) { seen.add(if (it) 1 else 0) }
        assertEquals(listOf(1, 0), seen)
        assertEquals(n, sent.size)
    }

    @Test
    fun k2UnhandledEventReachesRootViewAndReturnsFalse() {
        a.hostView.setOnKeyListener { _, code, _ -> seen.add(code); false }
        press(KEYCODE_A)
        assertEquals(2, sent.size)
        assertEquals(listOf(KEYCODE_A), seen)
        a.hostView.isFocusable = false
        press(KEYCODE_B)
        assertTrue(ShadowLog.getLogsForTag("KeyboardManager").single().msg.contains("consumed before"))
        assertEquals(listOf(KEYCODE_A), seen)
        assertEquals(0, (a.hostView.keyboardManager.secondary as Set<*>).size)
    }

    @Test
    fun k3TypingArrowsAndEnter() {
        val text = SpannableStringBuilder("hello world")
        val info = EditorInfo().apply { imeOptions = EditorInfo.IME_ACTION_SEND }
        a.hostView.textInputPlugin.j = EditingConnection(a.hostView, a.messenger, 1, text, info)
        Selection.setSelection(text, 5, 2)
        press(KEYCODE_X)
        assertEquals("hex world 3 3", "$text ${Selection.getSelectionStart(text)} ${Selection.getSelectionEnd(text)}")
        press(KEYCODE_DPAD_RIGHT)
        press(KEYCODE_DPAD_LEFT, META_SHIFT_ON or META_SHIFT_LEFT_ON)
        assertEquals(listOf(4, 3), listOf(Selection.getSelectionStart(text), Selection.getSelectionEnd(text)))
        press(KEYCODE_ENTER)
        val call = JsonCallCodec.INSTANCE.decodeMethodCall(sent.last().second)
        assertEquals(listOf("TextInputClient.performAction", listOf(1, "TextInputAction.send")), listOf(call.method, call.arguments))
        val n = sent.size
        info.inputType = EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE
        press(KEYCODE_ENTER)
        assertEquals(n + 2, sent.size)
        assertEquals(mapOf("text" to "t", "selectionBase" to 1, "selectionExtent" to 0, "composingBase" to -1, "composingExtent" to -1),
            ChannelHandler.buildSelectionMap(1, 0, -1, -1, "t"))
    }
}
