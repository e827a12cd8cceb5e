/*
 * A focusable View that routes key events through a keyboard manager and opens IME connections for
 * the active text-input client. The keyboard manager may claim an event before the View's default
 * dispatch runs. onCreateInputConnection reads the client's configuration map, fills EditorInfo
 * from it, and stores the new EditingConnection on the text-input host.
 */
package input

import android.content.Context
import android.text.InputType
import android.text.Selection
import android.text.SpannableStringBuilder
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import channels.Messenger
import push.flutter.PushPlugin
import textinput.EditingConnection
import textinput.TextInputHost

/** The view that shows the app's Flutter UI: its key events go to the keyboard manager first. */
class HostView(context: Context, @JvmField val binaryMessenger: Messenger) : View(context), KeyEventHost {
    @JvmField
    val textInputPlugin = TextInputHost(this)
    @JvmField
    val keyboardManager = PushPlugin(this)

    init {
        // Both flags are needed for the view to take focus, and so to receive key events and an
        // IME.
        isFocusable = true
        isFocusableInTouchMode = true
    }

    /**
     * When handleKeyEvent returns true, the default View dispatch never sees the event.
     */
    override fun dispatchKeyEvent(event: KeyEvent) = keyboardManager.handleKeyEvent(event) || super.dispatchKeyEvent(event)

    /**
     * The IME treats this view as an editor only while a client is attached.
     */
    override fun onCheckIsTextEditor() = textInputPlugin.client != null

    /**
     * Opens the editing connection of the current text-input client, with its configuration's
     * input type ("TextInputType.multiline" is multi-line text) and IME action.
     */
    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        val (client, configuration) = textInputPlugin.client ?: return null
        // The configuration is a loosely typed map, and missing or wrongly typed entries fall back
        // to single-line text.
        val multiline = (configuration["inputType"] as? Map<*, *>)?.get("name") == "TextInputType.multiline"
        outAttrs.inputType = InputType.TYPE_CLASS_TEXT or if (multiline) InputType.TYPE_TEXT_FLAG_MULTI_LINE else 0
        val action = (configuration["inputAction"] as? String)?.removePrefix("TextInputAction.")
        // indexOf gives -1 for a missing or unlisted action, and maxOf turns that into 0.
        outAttrs.imeOptions = maxOf(EditingConnection.ACTIONS.indexOf(action), 0)
        val text = SpannableStringBuilder()
        Selection.setSelection(text, 0)
        return EditingConnection(this, binaryMessenger, client, text, outAttrs).also { textInputPlugin.inputConnection = it }
    }
}
