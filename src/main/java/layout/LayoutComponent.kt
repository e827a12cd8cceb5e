/*
 * Holds layout listeners in a copy-on-write list, so an iteration sees a snapshot even while
 * others add or remove listeners.
 */
package layout

import java.util.concurrent.CopyOnWriteArrayList

class LayoutComponent {
    val listeners = CopyOnWriteArrayList<LayoutListener>()
}
