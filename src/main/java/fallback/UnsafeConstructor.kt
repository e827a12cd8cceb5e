package fallback

/** `UnsafeConstructor(rawType, type)` is PushPlugin's kind 2: it allocates without running a constructor. */
typealias UnsafeConstructor = push.flutter.PushPlugin
