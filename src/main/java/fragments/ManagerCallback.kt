package fragments

import push.flutter.PushPlugin

class ManagerCallback(val kind: Int, val owner: PushPlugin)
