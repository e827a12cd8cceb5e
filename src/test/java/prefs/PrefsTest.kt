/*
 * Checks the shared preferences API exposed by PushPlugin, both through direct calls and over the
 * pigeon channel on MainActivity's messenger. PrefsOptions picks the file: null means the
 * package's default preferences file, and a name means the file with that name. Lists are stored
 * either in the platform encoding written by setStringList or as a prefixed JSON string, and
 * getStringListType tells the two apart.
 */
package prefs

import app.platform.MainActivity
import channels.StandardCodec
import codec.ListCodec
import dart.DartMessenger
import io.flutter.embedding.engine.FlutterJNI
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import prefs.ListEncoding.*
import push.flutter.PushPlugin

@RunWith(RobolectricTestRunner::class)
class PrefsTest {
    val ctx = RuntimeEnvironment.getApplication()
    val api = PushPlugin(DartMessenger(FlutterJNI()), ctx, ListCodec())
    val d = PrefsOptions(null)
    val n = PrefsOptions("named")
    val lp = PrefsHelper.LIST_PREFIX

    @Test
    fun p1Types() {
        for (o in listOf(d, n)) {
            api.setString("s", "x" + o.fileName, o)
            api.setBool("b", false, o)
            // 1 shl 40 is 1099511627776, beyond Int range, so ints are kept as Long and round-trip
            // exactly.
            api.setInt("i", 1L shl 40, o)
            api.setDouble("f", 1.5, o)
            assertEquals(listOf("x" + o.fileName, false, 1L shl 40, 1.5),
                listOf(api.getString("s", o), api.getBool("b", o), api.getInt("i", o), api.getDouble("f", o)))
            // Missing keys give null for every type.
            assertEquals(List(4) { null },
                listOf(api.getString("-", o), api.getBool("-", o), api.getInt("-", o), api.getDouble("-", o)))
        }
        // x plus a null file name is xnull, which lands in the package's default file, while the
        // named option writes to the file of that name.
        assertEquals(listOf("xnull", "xnamed"), listOf(ctx.packageName + "_preferences", "named")
            .map { ctx.getSharedPreferences(it, 0).getString("s", null) })
    }

    @Test
    fun p2Lists() {
        api.setStringList("l", listOf("a", "b"), d)
        assertEquals(listOf("a", "b"), api.getStringList("l", d))
        // The value is stored raw and already carries the list prefix.
        api.setEncodedStringList("j", "$lp![]", d)
        api.setString("u", "", d)
        val j = api.getStringListType("j", d)!!
        assertEquals(listOf("$lp![]", JSON_ENCODED), listOf(j.jsonEncodedValue, j.type))
        assertEquals(PLATFORM_ENCODED, api.getStringListType("l", d)!!.type)
        // A plain string, even an empty one, matches neither encoding.
        assertEquals(UNEXPECTED_STRING, api.getStringListType("u", d)!!.type)
        assertNull(api.getStringListType("-", d))
    }

    @Test
    fun p3AllowList() {
        api.setString("a", "x", d)
        api.setDouble("b", 2.0, d)
        api.setStringList("c", listOf("y"), d)
        // With a null allow list every entry is returned, and lists are decoded back to lists.
        assertEquals(mapOf("a" to "x", "b" to 2.0, "c" to listOf("y")), api.getAll(null, d))
        assertEquals(mapOf("a" to "x"), api.getAll(listOf("a"), d))
        assertEquals(setOf("a", "b", "c"), api.getKeys(null, d).toSet())
        assertEquals(listOf("b"), api.getKeys(listOf("b"), d))
        // clear with an allow list removes only those keys; with null it removes all of them.
        api.clear(listOf("a"), d)
        assertEquals(setOf("b", "c"), api.getKeys(null, d).toSet())
        api.clear(null, d)
        assertEquals(0, api.getKeys(null, d).size)
    }

    @Test
    fun p4Messenger() {
        val m = Robolectric.buildActivity(MainActivity::class.java).setup().get().messenger
        val c = StandardCodec.INSTANCE
        fun call(method: String, vararg args: Any?): List<*> {
            var r: Any? = null
            m.handleMessageFromDart(
                "dev.flutter.pigeon.shared_preferences_android.SharedPreferencesAsyncApi.$method.shared_preferences",
                c.encodeMessage(args.toList() + listOf(listOf("f")))
            ) { r = c.decodeMessage(it) }
            // Pigeon replies are lists holding the value first, or the error details on failure.
            return r as List<*>
        }
        call("setBool", "b", true)
        call("setString", "s", "x")
        call("setInt", "i", 7)
        call("setDouble", "d", 0.5)
        call("setStringList", "l", listOf("a"))
        call("setEncodedStringList", "j", "$lp![]")
        val gets = listOf("getBool", "getString", "getInt", "getDouble", "getStringList", "getStringListType")
        // Ints come back as Long, and the list type of the JSON-prefixed value arrives as the
        // number 0.
        assertEquals(listOf(true, "x", 7L, 0.5, listOf("a"), listOf("$lp![]", 0)),
            gets.mapIndexed { k, g -> call(g, "bsidlj"[k] + "")[0] })
        ctx.getSharedPreferences("f", 0).edit().putFloat("x", 0.25f).commit()
        // A float written outside the API is read back as the Double 0.25.
        assertEquals(mapOf("b" to true, "j" to "$lp![]", "x" to 0.25), call("getAll", listOf("b", "j", "x"))[0])
        call("clear", listOf("b", "s", "i", "d", "x"))
        assertEquals(setOf("l", "j"), (call("getKeys", null)[0] as List<*>).toSet())
        // After clear, the file keeps only l and j.
        assertEquals(2, ctx.getSharedPreferences("f", 0).all.size)
        // Reading a string as a double fails, and the error list starts with the exception class
        // name.
        assertEquals("ClassCastException", call("getDouble", "j")[0])
    }

    @Test
    fun storedForms() {
        ctx.getSharedPreferences("named", 0).edit().putInt("i", 5)
            .putString("j", "$lp![]").putString("m", "$lp[\"a\",1,null,\"b\"]").commit()
        assertEquals(5L, api.getInt("i", n))
        // getStringList does not return the prefixed JSON form.
        assertNull(api.getStringList("j", n))
        // Only the string elements are kept, so 1 and null are dropped.
        assertEquals(listOf("a", "b"), api.getStringList("m", n))
    }
}
