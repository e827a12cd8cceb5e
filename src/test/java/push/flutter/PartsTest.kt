package push.flutter

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.*
import app.platform.ChannelHandler
import bridges.Dispatcher
import collections.Pool
import common.*
import dart.DartMessenger
import di.InstanceProvider
import embedding.ChannelDelegate
import flow.ValueCollector
import flows.*
import fragments.RegistryEntry
import imaging.*
import input.HostView
import io.flutter.embedding.engine.FlutterJNI
import java.io.File
import keys.*
import kotlin.coroutines.*
import layout.*
import mapping.KeyMapper
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.ShadowLog
import recycler.UpdateOp
import refs.SharedReference
import scheduling.*
import storage.*
import session.TabCallback
import tabs.*
import transforms.FlowTransform
import window.LayoutInfo
import work.Node
import wrappers.ChannelWrapper

@RunWith(RobolectricTestRunner::class)
class PartsTest {
    val c = RuntimeEnvironment.getApplication()
    val out = ArrayList<Any?>()

    @Test fun fileLock() {
        val l = ChannelHandler.acquireFileLock(c)!!
        assertNull(ChannelHandler.acquireFileLock(c))
        l.releaseFileLock()
        ChannelHandler.acquireFileLock(c)!!.releaseFileLock()
    }

    @Test fun cache() {
        val m = HashMap<Any, SharedReference?>()
        val h = ChannelHandler(1, object : MemoryCache {
            override fun get(key: ImageCacheKey) = m[key]
            override fun cache(key: Any, reference: SharedReference?) = reference.also { m[key] = it }
        }, object : CacheTracker {
            override fun onCacheHit(key: ImageCacheKey) { out += "hit" }
            override fun onCacheMiss(key: ImageCacheKey) { out += "miss" }
            override fun onCachePut(key: Any) { out += "put" }
        })
        val k = ImageCacheKey(); val r = SharedReference()
        assertNull(h.get(k)); assertSame(r, h.cache(k, r)); assertSame(r, h.get(k))
        assertEquals(listOf("miss", "put", "hit"), out)
    }

    @Test fun visitFile() {
        val d = c.cacheDir
        for (n in listOf("a.cnt", "b.tmp", "c")) File(d, n).createNewFile()
        val h = ChannelHandler(DiskStorage())
        d.listFiles()!!.forEach(h::visitFile)
        assertEquals(listOf(StorageEntry(File(d, "a.cnt"), "a")), h.secondary)
    }

    @Test fun collect() {
        val t = FlowTransform { v, s -> s.value = (s.value ?: 0) as Int + v as Int; s.value }
        val h = ChannelHandler(1, SharedHandler(1, listOf(1, 2, 3), null), t)
        val v = object : ValueCollector { override suspend fun emit(value: Any?) { out += value } }
        suspend { h.collect(v); h.collect(v) }.startCoroutine(Continuation(EmptyCoroutineContext) {})
        val src = object : FlowSource {
            override fun collect(sink: FlowSink, continuation: Continuation<Any?>) =
                listOf(1, 2).forEach { sink.emit(it, continuation) }
        }
        val sink = object : FlowSink { override fun emit(value: Any?, continuation: Continuation<Any?>) = out.add(value) }
        assertEquals(Unit, PushPlugin(src, KeyMapper { v, _ -> "k$v" }, prefs.StoreOptions(), 1).collect(sink, Continuation(EmptyCoroutineContext) {}))
        assertEquals(listOf(1, 3, 6, 1, 3, 6, "k1", "k2"), out)
    }

    @Test fun fragments() {
        val p = PushPlugin(7)
        for (i in 0..1) {
            val m = PushPlugin(7)
            m.secondary = object : Registry(6) { override fun entries() = super.entries().also { out += i } }
            (p.secondary as Registry).add(RegistryEntry(m))
        }
        (p.secondary as Registry).add(null)
        p.propagateAttach(true); p.propagateDetach(true); p.propagateDetach(false)
        assertEquals(listOf(0, 1, 0, 1), out)
        assertFalse(PushPlugin.isLoggingEnabled(Log.DEBUG))
        ShadowLog.setLoggable("FragmentManager", Log.DEBUG)
        assertTrue(PushPlugin.isLoggingEnabled(Log.DEBUG))
    }

    @Test fun lists() {
        val p = PushPlugin(events.EventConfig())
        val ops = arrayListOf(UpdateOp(), UpdateOp(), UpdateOp())
        val all = ops.toSet()
        (p.tertiary as ArrayList<Any>).addAll(ops)
        assertEquals(4, p.checkListItems(4, 1))
        p.releaseItems(ops)
        assertTrue(ops.isEmpty())
        assertEquals(all, List(3) { (p.primary as Pool).acquire() }.toSet())
        val rv = RecyclerView(c)
        rv.layoutManager = LinearLayoutManager(c)
        val v = View(c)
        rv.addView(v); rv.addView(View(c))
        val w = ChannelWrapper(null)
        w.target = rv
        val q = PushPlugin(w)
        assertSame(v, q.getChildAt(0)); assertEquals(2, q.getChildCount())
        assertEquals("0, hidden list:0", q.toString())
    }

    @Test fun tabs() {
        val b = PushPlugin(1, null, 3, 9).toBundle()
        assertEquals(listOf(1, 3), b.keySet().map(b::getInt).sorted())
        val cb = object : TabCallback {}
        val u = Uri.parse("https://example.com")
        PushPlugin(TabServiceProxy(object : TabService {
            override fun mayLaunchUrl(callback: TabCallback, url: Uri, extras: Bundle, otherLikelyBundles: List<*>?) =
                out.add(listOf(callback, url, otherLikelyBundles))
        }), cb, null, 9).notifyRemote(u, arrayListOf<Any>())
        assertEquals(listOf(listOf(cb, u, listOf<Any>())), out)
    }

    @Test fun layoutInfo() {
        val a = Activity()
        val lc = LayoutComponent()
        lc.listeners += LayoutListener(a, { out += it })
        lc.listeners += LayoutListener(Activity(), { out += it })
        val p = PushPlugin(Dispatcher(19, lc))
        p.updateLayoutInfo(a, LayoutInfo(listOf(1))); p.updateLayoutInfo(a, LayoutInfo(listOf(1)))
        assertEquals(listOf(LayoutInfo(listOf(1))), out)
        assertSame(out[0], lc.listeners[0].lastInfo)
    }

    @Test fun unlink() {
        val n = List(4) { Node() }
        for (i in 0..2) { n[i].next = n[i + 1]; n[i + 1].previous = n[i] }
        val p = PushPlugin(null, n[0], n[3], 1)
        p.unlink(n[1]); assertSame(n[2], n[0].next); assertSame(n[0], n[2].previous)
        p.unlink(n[0]); assertSame(n[2], p.secondary); assertNull(n[2].previous)
        p.unlink(n[3]); assertSame(n[2], p.tertiary); assertNull(n[2].next)
        p.unlink(n[2]); assertNull(p.secondary); assertNull(p.tertiary)
    }

    @Test fun scheduler() {
        val s = object : EventStore {}
        val p = PushPlugin(InstanceProvider(c), InstanceProvider(s), InstanceProvider(ScheduleConfig()), 1)
        val j = p.get() as JobScheduler
        assertNotSame(j, p.get()); assertSame(s, j.eventStore); assertSame(c, j.context)
    }

    @Test fun constructorRoles() {
        val l2 = SharedCallback(24, null)
        val h = ChannelHandler(View(c), c.getSystemService(InputMethodManager::class.java)!!, l2)
        assertSame(h, l2.owner)
        val d = ChannelDelegate(0, null)
        assertSame(ChannelHandler(textinput.TextInputHost(), d), (d.target as SharedCallback).owner)
        val m = DartMessenger(FlutterJNI())
        PushPlugin(c); PushPlugin(setOf(1), null, "n"); PushPlugin(7); PushPlugin(KeyHandler(ChannelWrapper(m)))
        PushPlugin(9); HostView(c, m); PushPlugin(m, FlutterJNI()); PushPlugin(17); PushPlugin(Dispatcher(19, null))
        PushPlugin(io.flutter.plugins.firebase.messaging.a_2()); ChannelHandler(7)
        ChannelHandler(buffers.BufferFactory(), fonts.ResourceChain(0, false))
        ChannelHandler(stores.ModelStore(), object : androidx.lifecycle.G_2 {}, extras.CreationParams())
        ChannelHandler(files.StorageHolder())
    }
}
