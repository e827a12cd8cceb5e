// Stand-in for Flutter's AccessibilityBridge.Action (obfuscated as f): a semantics action.
package io.flutter.view

enum class f { TAP, LONG_PRESS }
