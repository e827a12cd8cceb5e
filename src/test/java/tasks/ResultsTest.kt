/*
 * Robolectric tests for callback-style handlers: delivering an IPC result to a pending result,
 * posting a result callback to the main looper, choosing URLs from a query response or a cache,
 * clearing bookkeeping when a task completes, resending an RPC request, and converting a bundle to
 * JSON. The done helper supplies already-finished tasks, and listeners run inline through
 * Runnable::run, so their effects can be checked right after a task completes.
 */
package tasks

import android.os.Bundle
import android.os.Looper.getMainLooper
import app.platform.ChannelHandler
import callbacks.PendingRegistry
import com.huawei.hms.core.aidl.i_2
import com.huawei.hms.framework.network.grs.IQueryUrlsCallBack
import com.huawei.hms.support.api.PendingResultImpl
import com.huawei.hms.support.api.client.*
import common.SharedHandler
import grsmodel.GrsResponse
import handlers.CallbackHandler
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import push.flutter.PushPlugin
import rpc.RpcClient
import java.util.concurrent.*
import java.util.concurrent.TimeUnit.*
import java.util.concurrent.atomic.AtomicBoolean

@RunWith(RobolectricTestRunner::class)
class ResultsTest {
    /**
     * A task already completed with v, so then and any listeners see its result at once.
     */
    private fun done(v: Any?) = CompletionSource().apply { setResult(v) }.task

    @Test
    fun resultUnlessDropped() {
        val e = i_2()
        for (drop in listOf(false, true)) {
            val p = PendingResultImpl<Any, Any>()
            ChannelHandler(9, AtomicBoolean(drop), p).onResult(7, e)
            // The latch is counted down in both cases; await with a zero timeout returns true only
            // when the count is already zero.
            assertTrue(PendingResultImpl.a(p).await(0, SECONDS))
            // With the drop flag set, no result is stored, so b fails its not-null check;
            // otherwise the result carries the entity passed to onResult.
            if (drop) assertThrows(IllegalStateException::class.java) { PendingResultImpl.b(p) }
            else assertSame(e, PendingResultImpl.b(p).entity)
        }
    }

    @Test
    fun resultPostedToHandler() {
        val p = PendingResultImpl<Any, Any>()
        var got: Result? = null
        PushPlugin(p, CallbackHandler(), ResultCallback<Result> { got = it }).onResult(3, null)
        assertNull(got)
        // The callback is posted to the main looper, so it runs only once the looper is idled.
        shadowOf(getMainLooper()).idle()
        assertSame(PendingResultImpl.b(p), got)
    }

    @Test
    fun grsUrls() {
        val got = ArrayList<Any>()
        val cb = object : IQueryUrlsCallBack {
            override fun onCallBackSuccess(urls: Map<String, String>) { got.add(urls) }
            override fun onCallBackFail(code: Int) { got.add(code) }
        }
        val old = mapOf("ROOT" to "b")
        fun grs(cached: Map<String, String>) = PushPlugin(cached, "push", cb, 0)
        grs(old).onResponse(GrsResponse("""{"push":{"ROOT":"a"}}"""))
        grs(old).onResponse(GrsResponse("""{"other":{}}"""))
        grs(mapOf()).run { onResponse(GrsResponse(null)); onRequestFailed() }
        // Traced: the push entry gives its map; a response without push falls back to the cached
        // map; a null body with an empty cache reports -5, and a failed request reports -3.
        assertEquals(listOf(mapOf("ROOT" to "a"), old, -5, -3), got)
    }

    @Test
    fun completeDropsPending() {
        val timer = Executors.newSingleThreadScheduledExecutor()
        val timeout = timer.schedule({}, 1, MINUTES)
        val reg = PendingRegistry()
        val src = CompletionSource()
        reg.pending["7"] = src
        val shared = SharedHandler(17)
        val map = shared.payload as HashMap<Any?, Any?>
        map[src] = 7
        // Runnable::run runs both listeners inside setResult; the first removes key "7" from the
        // registry and cancels the timeout, and the second removes src from the shared map.
        src.task.addOnCompleteListener(Runnable::run, PushPlugin("7", reg, timeout, 0))
        src.task.addOnCompleteListener(Runnable::run, ChannelHandler(shared, src, 0, false))
        src.setResult(null)
        assertTrue(reg.pending.isEmpty() && map.isEmpty() && timeout.isCancelled)
        // Shutting the timer down stops its thread once the test ends.
        timer.shutdown()
    }

    @Test
    fun rpcRetry() {
        val request = Bundle()
        val sent = ArrayList<Bundle>()
        val h = ChannelHandler(3, RpcClient { sent.add(it); done(sent) }, request)
        // A bundle with a google.messenger entry makes then resend the stored request through the
        // client and return the client's task, whose result is sent.
        assertSame(sent, (h.then(done(Bundle().apply { putString("google.messenger", "m") })) as Task).getResult())
        val plain = done(Bundle())
        val failed = CompletionSource().apply { setException(Exception()) }.task
        // A bundle without that key and a failed task are returned as they are, so the request is
        // sent only once.
        assertSame(plain, h.then(plain))
        assertSame(failed, h.then(failed))
        assertEquals(listOf(request), sent)
    }

    @Test
    fun bundleToJson() {
        // A null bundle gives an empty JSON object, and a map whose key is not a String fails with
        // ClassCastException.
        assertEquals("{}", ChannelHandler.bundleToJson(null).toString())
        assertThrows(ClassCastException::class.java) { ChannelHandler.bundleToJson(linkedMapOf<Any, Any>(1 to "x")) }
    }
}
