package layout

import android.app.Activity
import java.util.function.Consumer
import window.LayoutInfo

/** Gives [activity]'s layout info to [consumer]; [lastInfo] is the last one given. */
class LayoutListener(
    val activity: Activity,
    val consumer: Consumer<LayoutInfo>,
    var lastInfo: LayoutInfo? = null,
)
