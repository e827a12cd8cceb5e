package textinput

import android.text.Editable
import android.text.Selection
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.EditorInfo
import app.platform.ChannelHandler
import channels.JsonCallCodec
import channels.Messenger
import channels.NamedMethodChannel

/**
 * The IME connection of text-input [client]: [d] is the edited text, [e] the editor's settings.
 * Editor actions go to Dart as "TextInputClient.performAction" on flutter/textinput, and the edited
 * state as "TextInputClient.updateEditingState" when a batch edit ends.
 */
class EditingConnection(
    view: View,
    messenger: Messenger,
    private val client: Int,
    @JvmField val d: Editable,
    @JvmField val e: EditorInfo
) : BaseInputConnection(view, true) {
    private val channel = NamedMethodChannel(messenger, "flutter/textinput", JsonCallCodec.INSTANCE)

    override fun getEditable(): Editable = d

    /** Moves the cursor one character left or right; with shift it extends the selection. */
    fun d(left: Boolean, shift: Boolean): Boolean {
        val end = Selection.getSelectionEnd(d)
        val to = if (left) maxOf(TextUtils.getOffsetBefore(d, end), 0) else minOf(TextUtils.getOffsetAfter(d, end), d.length)
        return move(to, shift)
    }

    /** Moves the cursor to the same column of the line above or below (or to the text's end). */
    fun e(up: Boolean, shift: Boolean): Boolean {
        val text = d.toString()
        val end = Selection.getSelectionEnd(d)
        val lineStart = text.lastIndexOf('\n', end - 1) + 1
        val column = end - lineStart
        val to = if (up) {
            if (lineStart == 0) 0 else minOf(text.lastIndexOf('\n', lineStart - 2) + 1 + column, lineStart - 1)
        } else {
            val next = text.indexOf('\n', end)
            val nextEnd = if (next < 0) -1 else text.indexOf('\n', next + 1)
            if (next < 0) text.length else minOf(next + 1 + column, if (nextEnd < 0) text.length else nextEnd)
        }
        return move(to, shift)
    }

    private fun move(to: Int, shift: Boolean): Boolean {
        val start = Selection.getSelectionStart(d)
        val end = Selection.getSelectionEnd(d)
        if (start < 0 || end < 0) return false
        setSelection(if (start == end && !shift) to else start, to)
        return true
    }

    override fun endBatchEdit(): Boolean {
        val state = ChannelHandler.buildSelectionMap(
            Selection.getSelectionStart(d), Selection.getSelectionEnd(d),
            getComposingSpanStart(d), getComposingSpanEnd(d), d.toString()
        )
        channel.invokeMethod("TextInputClient.updateEditingState", listOf(client, state), null)
        return super.endBatchEdit()
    }

    override fun performEditorAction(actionCode: Int): Boolean {
        val action = ACTIONS.getOrElse(actionCode) { "done" }
        channel.invokeMethod("TextInputClient.performAction", listOf(client, "TextInputAction.$action"), null)
        return true
    }

    companion object {
        /** Flutter's names of the IME_ACTION_* codes 0..7. */
        val ACTIONS = listOf("unspecified", "newline", "go", "search", "send", "next", "done", "previous")
    }
}
