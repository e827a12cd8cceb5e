/*
 * Keeps the edited text in an Editable and talks to Dart over flutter/textinput with the JSON call
 * codec. The arrow-key handlers compute a target offset and share move, which either places the
 * caret or moves the selection end. endBatchEdit sends the full editing state tagged with client,
 * and performEditorAction sends the named action. Both calls pass a null result, so no reply is
 * awaited.
 */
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
 * The IME connection of text-input [client]: [text] is the edited text, [editorInfo] the editor's settings.
 * Editor actions go to Dart as "TextInputClient.performAction" on flutter/textinput, and the edited
 * state as "TextInputClient.updateEditingState" when a batch edit ends.
 */
class EditingConnection(
    view: View,
    messenger: Messenger,
    private val client: Int,
    private val text: Editable,
    @JvmField val editorInfo: EditorInfo
) : BaseInputConnection(view, true) {
    private val channel = NamedMethodChannel(messenger, "flutter/textinput", JsonCallCodec.INSTANCE)

    override fun getEditable(): Editable = text

    /** Moves the cursor one character left or right; with shift it extends the selection. */
    fun handleHorizontalMovement(left: Boolean, shift: Boolean): Boolean {
        val end = Selection.getSelectionEnd(text)
        // getOffsetBefore and getOffsetAfter step over whole characters, such as surrogate pairs,
        // and the clamps keep the offset within 0..length.
        val to = if (left) maxOf(TextUtils.getOffsetBefore(text, end), 0) else minOf(TextUtils.getOffsetAfter(text, end), text.length)
        return move(to, shift)
    }

    /** Moves the cursor to the same column of the line above or below (or to the text's end). */
    fun handleVerticalMovement(up: Boolean, shift: Boolean): Boolean {
        val string = text.toString()
        val end = Selection.getSelectionEnd(text)
        // lastIndexOf returns -1 when no newline comes before, so lineStart is 0 on the first
        // line. With end 0 the search starts at -1 and also gives 0.
        val lineStart = string.lastIndexOf('\n', end - 1) + 1
        val column = end - lineStart
        val to = if (up) {
            // Example: in "ab\ncdef" with the caret at 6, lineStart is 3 and column is 3. Going up
            // finds no earlier newline and clamps 0 + 3 to 2, the end of "ab". From the first
            // line, up goes to 0.
            if (lineStart == 0) 0 else minOf(string.lastIndexOf('\n', lineStart - 2) + 1 + column, lineStart - 1)
        } else {
            val next = string.indexOf('\n', end)
            val nextEnd = if (next < 0) -1 else string.indexOf('\n', next + 1)
            // Example: going down from offset 1 of "ab\ncd", next is 2 and there is no later
            // newline, so the target is min(4, 5) = 4. On the last line, down goes to the end of
            // the text.
            if (next < 0) string.length else minOf(next + 1 + column, if (nextEnd < 0) string.length else nextEnd)
        }
        return move(to, shift)
    }

    private fun move(to: Int, shift: Boolean): Boolean {
        val start = Selection.getSelectionStart(text)
        val end = Selection.getSelectionEnd(text)
        if (start < 0 || end < 0) return false
        // A collapsed selection without shift just moves the caret. In every other case start
        // stays as the anchor and only the end goes to the target.
        setSelection(if (start == end && !shift) to else start, to)
        return true
    }

    override fun endBatchEdit(): Boolean {
        val state = ChannelHandler.buildSelectionMap(
            Selection.getSelectionStart(text), Selection.getSelectionEnd(text),
            getComposingSpanStart(text), getComposingSpanEnd(text), text.toString()
        )
        // Sent at every batch end, changed or not. The composing bounds are -1 when there is no
        // composing span.
        channel.invokeMethod("TextInputClient.updateEditingState", listOf(client, state), null)
        return super.endBatchEdit()
    }

    override fun performEditorAction(actionCode: Int): Boolean {
        // Codes outside 0..7 fall back to "done". For example, IME_ACTION_SEND (4) is sent as
        // "TextInputAction.send".
        val action = ACTIONS.getOrElse(actionCode) { "done" }
        channel.invokeMethod("TextInputClient.performAction", listOf(client, "TextInputAction.$action"), null)
        return true
    }

    companion object {
        /** Flutter's names of the IME_ACTION_* codes 0..7. */
        val ACTIONS = listOf("unspecified", "newline", "go", "search", "send", "next", "done", "previous")
    }
}
