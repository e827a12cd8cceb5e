/*
 * Robolectric unit tests that each build a ChannelHandler or PushPlugin through a different
 * constructor and check the role that constructor selects: file locking and storage scanning,
 * cache hit and miss reporting, flow collection, attach and detach propagation, item pooling,
 * bundle building and remote notification, layout updates, list unlinking, scheduler creation and
 * owner wiring. Each test records what its callbacks see in the shared got list, then compares
 * that list with the expected order.
 */
package push.flutter

import android.view.View
import androidx.recyclerview.widget.*
import app.platform.ChannelHandler
import common.*
import di.InstanceProvider as IP
import keys.*
import kotlin.coroutines.*
import layout.*
import org.junit.*
import org.junit.Assert.*
import org.robolectric.*
import refs.SharedReference as SR
import window.LayoutInfo as LI

@org.junit.runner.RunWith(RobolectricTestRunner::class)
class PartsTest {
    val c = RuntimeEnvironment.getApplication()
    /**
     * JUnit 4 makes a new PartsTest for every test method, so got starts empty in each test.
     */
    val got = ArrayList<Any?>()

    @Test fun storage() {
        val l = ChannelHandler.acquireFileLock(c)!!
        // While the first lock is held, a second acquire gives null; once it is released, the lock
        // can be taken again.
        assertNull(ChannelHandler.acquireFileLock(c))
        l.releaseFileLock(); ChannelHandler.acquireFileLock(c)!!.releaseFileLock()
        val h = ChannelHandler(storage.DiskStorage())
        // Only the .cnt file is kept, paired with its name minus the extension, so b.tmp leaves
        // secondary unchanged.
        for (n in listOf("a.cnt", "b.tmp")) h.visitFile(java.io.File(n))
        assertEquals(listOf(storage.StorageEntry(java.io.File("a.cnt"), "a")), h.secondary)
    }

    @Test fun cache() {
        val k = ImageCacheKey()
        val o = object : imaging.MemoryCache, imaging.CacheTracker {
            // The backing cache only has an entry after a put was recorded, so the first lookup
            // misses and the second one hits.
            override fun get(key: ImageCacheKey) = SR().takeIf { 2 in got }
            override fun cache(key: Any, reference: SR?) = reference
            override fun onCacheHit(key: ImageCacheKey) { got += 1 }
            override fun onCacheMiss(key: ImageCacheKey) { got += 0 }
            override fun onCachePut(key: Any) { got += 2 }
        }
        // Traced: get misses and records 0, cache records 2, and the next get finds the reference
        // and records 1.
        val h = ChannelHandler(1, o, o); assertNull(h.get(k)); h.cache(k, null)
        assertNotNull(h.get(k)); assertEquals(listOf(0, 2, 1), got)
    }

    @Test fun collect() {
        val k = Continuation<Any?>(EmptyCoroutineContext) {}
        val t = transforms.FlowTransform { v, _ -> v as Int * 3 }
        // The transform triples 1 and 2 into 3 and 6; the final assertion shows both arrive within
        // startCoroutine, before the next line runs.
        suspend { ChannelHandler(1, SharedHandler(1, listOf(1, 2), null), t).collect { got += it } }.startCoroutine(k)
        val f = flows.FlowSource { s, _ -> s.emit(4, k) }
        // The source emits 4, the key mapper turns it into "k4", and only that mapped value
        // reaches the collector.
        PushPlugin(f, mapping.KeyMapper { v, _ -> "k$v" }, prefs.StoreOptions(), 1).collect({ v, _ -> got.add(v) }, k)
        assertEquals(listOf(3, 6, "k4"), got)
    }

    @Test fun fragments() {
        val p = PushPlugin(7)
        for (i in 0..1) (p.secondary as Registry).add(fragments.RegistryEntry(PushPlugin(7).apply {
            secondary = object : Registry(6) { override fun entries() = super.entries().also { got += i } }
        }))
        // Each propagation walks the two children in the order they were added and reads each
        // child's registry entries once, giving 0, 1 for attach and 0, 1 again for detach.
        p.propagateAttach(true); p.propagateDetach(true); assertEquals(listOf(0, 1, 0, 1), got)
    }

    @Test fun lists() {
        val p = PushPlugin(events.EventConfig()); val ops = ArrayList(List(3) { recycler.UpdateOp() })
        // releaseItems empties the given list and hands its three ops to the pool in primary, so
        // three acquires all succeed.
        p.releaseItems(ops); assertEquals(0, ops.size)
        repeat(3) { assertNotNull((p.primary as collections.Pool).acquire()) }
        val w = wrappers.ChannelWrapper(null)
        w.target = RecyclerView(c).apply { layoutManager = LinearLayoutManager(c); addView(View(c)) }
        // q reads its children from the wrapped RecyclerView, which holds the one added View.
        val q = PushPlugin(w); assertNotNull(q.getChildAt(0))
        assertEquals(1, q.getChildCount()); assertEquals("0, hidden list:0", "$q")
    }

    @Test fun tabs() {
        // With a null second argument, the bundle holds two entries.
        assertEquals(2, PushPlugin(1, null, 3, 9).toBundle().size())
        val u = android.net.Uri.EMPTY; val s = tabs.TabServiceProxy { _, x, _, _ -> got.add(x) }
        // The proxy's second parameter receives the Uri, so got ends as just [u].
        PushPlugin(s, object : session.TabCallback {}, null, 9).notifyRemote(u, got); assertEquals(listOf(u), got)
    }

    @Test fun layout() {
        val a = android.app.Activity(); val d = LayoutComponent(); val i = LI(listOf(1))
        d.listeners += LayoutListener(a, got::add); val p = PushPlugin(bridges.Dispatcher(19, d))
        // The second update carries a LayoutInfo with equal content and is not delivered, so the
        // listener sees i once.
        p.updateLayoutInfo(a, i); p.updateLayoutInfo(a, LI(listOf(1))); assertEquals(listOf(i), got)
    }

    @Test fun unlink() {
        val n = List(4) { work.Node() }
        n.zipWithNext { a, b -> a.next = b; b.previous = a }
        val p = PushPlugin(null, n[0], n[3], 1)
        // Unlinking the middle, head and tail nodes in turn leaves n[2] as both head (secondary)
        // and tail (tertiary); removing it then empties both.
        p.unlink(n[1]); p.unlink(n[0]); p.unlink(n[3]); assertSame(n[2], p.secondary); assertSame(n[2], p.tertiary)
        p.unlink(n[2]); assertNull(p.secondary ?: p.tertiary)
    }

    @Test fun scheduler() {
        val p = PushPlugin(IP(c), IP(object : EventStore {}), IP(scheduling.ScheduleConfig()), 1)
        // Each get builds a new JobScheduler rather than returning a cached one.
        assertNotSame(p.get() as scheduling.JobScheduler, p.get())
    }

    @Test fun roles() {
        val l = SharedCallback(24, null); val d = embedding.ChannelDelegate(0, null)
        val i = c.getSystemService(android.view.inputmethod.InputMethodManager::class.java)!!
        // The constructor stores the new handler as l's owner.
        assertSame(ChannelHandler(View(c), i, l), l.owner)
        // Here the delegate's target becomes a SharedCallback owned by the new handler.
        assertSame(ChannelHandler(textinput.TextInputHost(View(c)), d), (d.target as SharedCallback).owner)
        // The remaining constructions only have to complete without throwing.
        PushPlugin(setOf(1), null, "n"); PushPlugin(KeyHandler(wrappers.ChannelWrapper(null)))
        PushPlugin(io.flutter.plugins.firebase.messaging.a_2()); ChannelHandler(7)
        ChannelHandler(buffers.BufferFactory(), fonts.ResourceChain(0, false)); ChannelHandler(files.StorageHolder())
        ChannelHandler(stores.ModelStore(), object : androidx.lifecycle.ViewModelProvider.Factory {}, extras.CreationParams())
    }
}
