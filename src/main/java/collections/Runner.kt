package collections

import push.flutter.PushPlugin

class Runner(val kind: Int, val owner: PushPlugin)
