// Stand-in for Flutter's AccessibilityBridge: only its Action enum, a semantics action.
package io.flutter.view

class AccessibilityBridge {
    /**
     * Only two actions here; Flutter's enum also has scroll, focus and other actions.
     */
    enum class Action { TAP, LONG_PRESS }
}
