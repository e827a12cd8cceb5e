// Stand-in for io.flutter.plugins.firebase.messaging.a_2: the background service handle given to the kind-24 executor.
package io.flutter.plugins.firebase.messaging

class a_2
