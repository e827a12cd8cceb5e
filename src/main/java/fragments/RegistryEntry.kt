package fragments

import push.flutter.PushPlugin

/** A registry entry; [manager] is its child fragment manager (a kind-7 PushPlugin). */
class RegistryEntry(val manager: PushPlugin)
