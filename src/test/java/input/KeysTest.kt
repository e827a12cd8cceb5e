/*
 * Checks keyboard handling of MainActivity's host view on Robolectric. Key events go to Dart as
 * JSON on flutter/keyevent and as standard messages on another channel. Only after every reply
 * says not handled does the event reach the view's own listener or the text input client. Tests
 * read outgoing traffic from messenger.jni.sent and answer through each entry's reply. The typing
 * test sets a text input client over flutter/textinput and follows the editing state it reports
 * back.
 */
package input

import android.view.KeyEvent
import android.view.KeyEvent.*
import android.view.inputmethod.EditorInfo
import app.platform.MainActivity
import channels.JsonCallCodec
import channels.JsonCodec
import channels.MethodCall
import channels.StandardCodec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class KeysTest {
    private val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * The list is shared, so tests capture its size before an action and look only at the entries
     * added after it.
     */
    private val sent = a.messenger.jni.sent
    private val seen = ArrayList<Int>()

    /** Dispatches a key down to the HostView and answers "not handled" as Dart on every new message. */
    private fun press(code: Int, meta: Int = 0) {
        val n = sent.size
        a.hostView.dispatchKeyEvent(KeyEvent(0, 0, ACTION_DOWN, code, 0, meta))
        sent.drop(n).forEach { (ch, _, r) ->
            val k = ch == "flutter/keyevent"
            // Each responder expects its own codec: JSON with handled set to false on
            // flutter/keyevent, and a standard-coded false elsewhere.
            r!!.reply(if (k) JsonCodec.INSTANCE.encodeMessage(mapOf("handled" to false)) else StandardCodec.INSTANCE.encodeMessage(false))
        }
    }

    @Test
    fun k1ChannelHandlerSendsKeyEventAndPassesAnswer() {
        val k = ChannelKeyResponder(a.messenger)
        k.handleEvent(KeyEvent(ACTION_DOWN, KEYCODE_A)) { seen.add(if (it) 1 else 0) }
        val (ch, msg, r) = sent.last()
        val m = JsonCodec.INSTANCE.decodeMessage(msg) as Map<*, *>
        // KEYCODE_A is 29 on Android; the message also carries the keymap name and the typed
        // character.
        assertEquals(listOf("flutter/keyevent", "keydown", "android", 29, "a"), listOf(ch, m["type"], m["keymap"], m["keyCode"], m["character"]))
        r!!.reply(JsonCodec.INSTANCE.encodeMessage(mapOf("handled" to true)))
        val n = sent.size
        // An event built from a character string is answered false at once and sends nothing.
        k.handleEvent(KeyEvent(0, "ab", 0, 0)) { seen.add(if (it) 1 else 0) }
        assertEquals(listOf(1, 0), seen)
        assertEquals(n, sent.size)
    }

    @Test
    fun k2UnhandledEventReachesRootViewAndReturnsFalse() {
        a.hostView.setOnKeyListener { _, code, _ -> seen.add(code); false }
        press(KEYCODE_A)
        // One key down sends two messages, one per responder.
        assertEquals(2, sent.size)
        assertEquals(listOf(KEYCODE_A), seen)
        a.hostView.isFocusable = false
        press(KEYCODE_B)
        // With the view not focusable, the unhandled key never reaches the listener, and the
        // manager logs one line instead.
        assertTrue(ShadowLog.getLogsForTag("KeyboardManager").single().msg.contains("consumed before"))
        assertEquals(listOf(KEYCODE_A), seen)
        // No entries remain in secondary after both presses are answered.
        assertEquals(0, (a.hostView.keyboardManager.secondary as Set<*>).size)
    }

    @Test
    fun k3TypingArrowsAndEnter() {
        val c = JsonCallCodec.INSTANCE
        fun dart(method: String, vararg args: Any) =
            a.messenger.handleMessageFromDart("flutter/textinput", c.encodeMethodCall(MethodCall(method, args.toList()))) {}
        fun last() = c.decodeMethodCall(sent.last().second).let { listOf(it.method, it.arguments) }
        fun client(id: Int, type: String) {
            dart("TextInput.setClient", id, mapOf("inputType" to mapOf("name" to type), "inputAction" to "TextInputAction.send"))
            a.hostView.onCreateInputConnection(EditorInfo())
        }
        client(1, "TextInputType.text")
        for (k in listOf(KEYCODE_H, KEYCODE_E, KEYCODE_Y, KEYCODE_DPAD_LEFT)) press(k)
        // Trace: typing gives hey with the cursor at 3, left moves it to 2, shift-left selects e
        // between 1 and 2, and x replaces it, giving hxy with the cursor at 2.
        press(KEYCODE_DPAD_LEFT, META_SHIFT_ON or META_SHIFT_LEFT_ON)
        press(KEYCODE_X)
        val state = mapOf("text" to "hxy", "selectionBase" to 2, "selectionExtent" to 2, "composingBase" to -1, "composingExtent" to -1)
        assertEquals(listOf("TextInputClient.updateEditingState", listOf(1, state)), last())
        // In a single-line field, Enter performs the client's input action instead of inserting
        // text.
        press(KEYCODE_ENTER)
        assertEquals(listOf("TextInputClient.performAction", listOf(1, "TextInputAction.send")), last())
        client(2, "TextInputType.multiline")
        press(KEYCODE_ENTER)
        // In a multiline field, Enter inserts a newline and leaves the cursor after it at 1.
        assertEquals(listOf(2, "\n", 1), (last()[1] as List<*>).let { listOf(it[0], (it[1] as Map<*, *>)["text"], (it[1] as Map<*, *>)["selectionBase"]) })
        dart("TextInput.clearClient")
        val n = sent.size
        press(KEYCODE_A)
        // After clearClient, keys no longer produce text input updates.
        assertTrue(sent.drop(n).none { it.first == "flutter/textinput" })
    }
}
