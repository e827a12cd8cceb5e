/*
 * Robolectric tests of styled attributes, font loading, typeface results, the decoder chain, type
 * adapters, allocation and toString. Each test builds a ChannelHandler or PushPlugin from a
 * different kind of constructor argument and checks what it produces. Probe is the class whose
 * allocation is checked against its constructor.
 */
package app.platform

import android.R.attr.background
import android.R.attr.text
import android.R.attr.textColor
import android.content.res.Resources.NotFoundException
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper.getMainLooper
import fonts.ResourceChain
import fonts.TypefaceResult
import java.util.*
import java.util.concurrent.*
import kotlin.reflect.javaType
import kotlin.reflect.typeOf
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import push.flutter.PushPlugin

/**
 * made is true whenever the constructor runs, so a Probe whose made reads false was allocated
 * without running it.
 */
private class Probe(val n: Int) { val made = true }

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    /**
     * The Robolectric application context, shared by all tests.
     */
    private val ctx = RuntimeEnvironment.getApplication()

    /**
     * textColor and background are color references and text is a string resource, so result
     * indexes 0, 1 and 2 follow the array order.
     */
    private fun styled() = PushPlugin.obtainStyled(
        ctx, Robolectric.buildAttributeSet().addAttribute(textColor, "@android:color/primary_text_dark")
            .addAttribute(background, "@android:color/black").addAttribute(text, "@string/app_name").build(),
        intArrayOf(textColor, background, text), 0
    )

    @Test
    fun r1Styled() {
        val p = styled()
        assertEquals(ctx.getColor(android.R.color.primary_text_dark), p.getColorStateList(0)!!.defaultColor)
        assertEquals(Color.BLACK, (p.getDrawable(1) as ColorDrawable).color)
        p.recycle()
        // A recycled typed array must not be read again, and the test requires a RuntimeException
        // here.
        assertThrows(RuntimeException::class.java) { p.getDrawable(1) }
    }

    @Test
    fun r2GetFont() {
        val p = styled()
        var failed = 0
        val cb = object : callbacks.FontCallback {
            override fun onFontRetrieved(t: Typeface) = fail()
            override fun onFailed() { failed++ }
        }
        // Index 1 holds a color, not a font, so getFont throws. Indexes 2 and 0 return null, and
        // failed ends at 2 across the three calls.
        assertThrows(NotFoundException::class.java) { p.getFont(1, 0, cb) }
        assertNull(p.getFont(2, 0, cb))
        assertNull(p.getFont(0, 0, cb))
        assertEquals(2, failed)
    }

    @Test
    fun r3TypefaceResult() {
        val got = ArrayList<Any?>()
        val h = ChannelHandler(0, object : bridge.FontCallback {
            override fun onTypefaceRetrieved(t: Typeface?) { got.add(t) }
            override fun onTypefaceRequestFailed(r: Int) { got.add(r) }
        }, executors.HandlerExecutor(Handler(getMainLooper())))
        // Both results go through the HandlerExecutor, so nothing arrives until the main looper is
        // idled. Code 0 delivers the typeface, and -3 reports the failure code.
        h.onTypefaceResult(TypefaceResult(0, Typeface.DEFAULT))
        h.onTypefaceResult(TypefaceResult(-3, null))
        assertEquals(0, got.size)
        shadowOf(getMainLooper()).idle()
        assertEquals(listOf(Typeface.DEFAULT, -3), got)
    }

    @Test
    fun r4DecoderChain() {
        val h = ChannelHandler(ctx)
        val d = h.primary as ResourceChain
        // The primary chain's only path is the app's source directory.
        assertEquals(listOf(ctx.applicationInfo.sourceDir), d.paths)
        val m = h.buildDecoderChain().modules
        assertEquals(6, m.size)
        // Module 1 is a ContextModule that shares the same primary chain and has flags 5.
        assertEquals(5, (m[1] as imaging.ContextModule).apply { assertSame(d, chain) }.flags)
    }

    @OptIn(ExperimentalStdlibApi::class)
    @Test
    fun r5TypeAdapters() {
        val h = ChannelHandler(HashMap<Any, Any>())
        assertEquals(
            "IndexedHandler:ArrayList ListFactory:ArrayList SetFactory:LinkedHashSet SortedSetFactory:TreeSet " +
                "DefaultLoader:ArrayDeque ChannelDelegate:RegularEnumSet TreeMapFactory:LinkedHashMap " +
                "LinkedHashMapFactory:LinkedHashMap TreeMapConstructor:TreeMap ConcurrentMapFactory:ConcurrentHashMap " +
                "SkipListMapFactory:ConcurrentSkipListMap PushPlugin:Probe",
            listOf(
                typeOf<ArrayList<Int>>(), typeOf<List<Int>>(), typeOf<Set<Int>>(), typeOf<SortedSet<Int>>(),
                typeOf<Queue<Int>>(), typeOf<EnumSet<TimeUnit>>(), typeOf<Map<String, Int>>(),
                typeOf<Map<Int, Int>>(), typeOf<SortedMap<Int, Int>>(), typeOf<ConcurrentMap<Int, Int>>(),
                typeOf<ConcurrentNavigableMap<Int, Int>>(), typeOf<Probe>()
            ).joinToString(" ") {
                // Each type maps to a factory. The joined string records the factory class and the
                // instance class, and assertNotSame checks that each construct call gives a fresh
                // object. For example, SortedMap gives TreeMap, while Probe falls to PushPlugin.
                val f = h.createTypeAdapter(tokens.TypeReference(it.javaType))
                val a = f.construct()!!
                assertNotSame(a, f.construct())
                f.javaClass.simpleName + ":" + a.javaClass.simpleName
            }
        )
        // A factory registered for Probe in the map is returned as is, rather than a new one being
        // built.
        val made = PushPlugin(Probe::class.java, Probe::class.java)
        val registered = ChannelHandler(hashMapOf(Probe::class.java to made))
        assertSame(made, registered.createTypeAdapter(tokens.TypeReference(Probe::class.java)))
    }

    @Test
    fun r6Construct() {
        val p = PushPlugin(Probe::class.java, Probe::class.java)
        // made reads false, so the Probe was created without running its constructor or field
        // initializers.
        assertFalse((p.construct() as Probe).made)
        // An interface cannot be allocated, and the exception message must name it.
        val e = assertThrows(RuntimeException::class.java) { PushPlugin(List::class.java, List::class.java).construct() }
        assertTrue(e.message!!.contains("for interface java.util.List."))
    }

    @Test
    fun r7ToString() {
        // Over a map, ChannelHandler prints as the map. Over a StringBuilder, addValue records
        // value-name pairs, and toString prints them in braces after the class name, null
        // included.
        assertEquals("{a=1}", ChannelHandler(hashMapOf("a" to 1)).toString())
        val h = ChannelHandler(StringBuilder())
        h.addValue(1, "a")
        h.addValue(null, "b")
        assertEquals("StringBuilder{a=1, b=null}", "$h")
    }
}
