package fragments

import push.flutter.PushPlugin

class ManagerListener(val kind: Int, val owner: PushPlugin)
