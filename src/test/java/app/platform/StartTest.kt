/*
 * Launches MainActivity through Robolectric's full setup lifecycle and checks that it has a host
 * view. It also checks that a PushPlugin built on the test application reports MainActivity as its
 * main activity class.
 */
package app.platform

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import push.flutter.PushPlugin

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherStartsMainActivity() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNotNull(activity.hostView)
        assertEquals(MainActivity::class.java, PushPlugin(RuntimeEnvironment.getApplication()).getMainActivityClass())
    }
}
