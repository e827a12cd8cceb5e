package input

import android.content.Context
import android.view.KeyEvent
import android.view.View
import channels.Messenger
import push.flutter.PushPlugin
import textinput.TextInputHost

/** The view that shows the app's Flutter UI: its key events go to the keyboard manager first. */
class HostView(context: Context, @JvmField val binaryMessenger: Messenger) : View(context), KeyEventHost {
    @JvmField
    val textInputPlugin = TextInputHost()
    @JvmField
    val keyboardManager = PushPlugin(this)

    init {
        isFocusable = true
        isFocusableInTouchMode = true
    }

    override fun dispatchKeyEvent(event: KeyEvent) = keyboardManager.handleKeyEvent(event) || super.dispatchKeyEvent(event)
}
