package app.platform

import access.ReflectionAccessor
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.util.Log
import android.util.SparseIntArray
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import audio.BufferingListener
import audio.CompletionListener
import audio.ErrorListener
import audio.PlayerWrapper
import audio.PreparedListener
import audio.SeekCompleteListener
import audio.WrappedPlayer
import bridge.FontCallback
import bridge.MessageChannel
import buffers.BufferFactory
import buffers.TreeMapConstructor
import channels.CallHandler
import channels.CallResult
import channels.IncomingHandler
import channels.JsonCallCodec
import channels.MessageHandler
import channels.MethodCall
import channels.NamedMethodChannel
import channels.StandardCallCodec
import com.huawei.hms.support.api.PendingResultImpl
import common.SharedCallback
import common.SharedHandler
import compat.ViewCompatHelper
import dev.fluttercommunity.plus.share.SharePlusPendingIntent
import embedding.ChannelDelegate
import engine.MessageReply
import engine.Messenger
import executors.HandlerExecutor
import extras.CreationParams
import fallback.UnsafeConstructor
import files.FileTreeVisitor
import files.StorageHolder
import flow.DataFlow
import flow.TransformingCollector
import flow.ValueCollector
import fonts.CallbackTask
import fonts.FailureTask
import fonts.ResourceChain
import fonts.TypefaceResult
import hmsclient.ResultCallback
import imaging.CacheTracker
import imaging.ConcurrentMapFactory
import imaging.ContextModule
import imaging.IndexedHandler
import imaging.MemoryCache
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.lang.reflect.ParameterizedType
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.nio.channels.OverlappingFileLockException
import java.util.ArrayList
import java.util.EnumSet
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Queue
import java.util.SortedMap
import java.util.SortedSet
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.ConcurrentNavigableMap
import java.util.concurrent.atomic.AtomicBoolean
import keyboard.CharacterCombiner
import keyboard.KeyResponder
import keyboard.KeyboardHost
import keys.ImageCacheKey
import keys.SortedSetFactory
import keys.TreeMapFactory
import loaders.DefaultLoader
import maps.LinkedHashMapFactory
import modules.Module
import org.json.JSONException
import org.json.JSONObject
import playback.AudioContextSettings
import pools.ListFactory
import pools.PoolDefaults
import reflect.InstanceFactory
import reflect.TypeUtils
import refs.SharedReference
import replies.ReplyAdapter
import results.ShareResultManager
import rpc.RpcClient
import rpc.RpcExecutor
import rpc.RpcResultContinuation
import runtime.ObjectHolder
import services.ServiceHandle
import sets.SetFactory
import share.Sharer
import sources.AudioSource
import storage.DiskStorage
import storage.StorageEntry
import stores.ModelStore
import support.KeyHandledCallback
import support.SkipListMapFactory
import tasks.CompletionSource
import tasks.PendingTask
import tasks.TaskCompleteListener
import tasks.TaskContinuation
import textinput.TextInputHost
import tokens.TypeReference
import transforms.FlowTransform

/** Multi-purpose handler; which members are meaningful depends on [kind]. */
class ChannelHandler : TaskContinuation, TaskCompleteListener, MemoryCache, DataFlow, CallHandler, KeyResponder, PlayerWrapper, ResultCallback, FileTreeVisitor, MessageHandler, ServiceHandle {

    /**
     * Each constructor stores a different value here, and that value decides which interface
     * methods can be called. Those methods cast primary and secondary to the types their
     * constructor stored, so calling a method meant for another kind throws ClassCastException.
     */
    val kind: Int
    /**
     * primary and secondary hold the collaborators for the current kind. The constructors do not
     * agree on which argument goes into which field, so check the constructor for a kind before
     * reading either field.
     */
    var primary: Any? = null
    var secondary: Any? = null

    companion object {
        /**
         * Holds the kind 0 instance that getInstance creates on its first call and returns on
         * every later call.
         */
        @JvmField
        var instance: ChannelHandler? = null

        @JvmField
        var sharedInstance: KeyboardHost? = null

        /**
         * For example, buildSelectionMap(2, 2, 0, 0, "hi") returns a map with text "hi",
         * selectionBase 2, selectionExtent 2, composingBase 0 and composingExtent 0.
         */
        fun buildSelectionMap(selectionBase: Int, selectionExtent: Int, composingBase: Int, composingExtent: Int, text: String): HashMap<String, Any> {
            val hashMap = HashMap<String, Any>()
            hashMap["text"] = text
            hashMap["selectionBase"] = selectionBase
            hashMap["selectionExtent"] = selectionExtent
            hashMap["composingBase"] = composingBase
            hashMap["composingExtent"] = composingExtent
            return hashMap
        }

        /**
         * Each key is cast to String, and a non-String key throws ClassCastException, which is not
         * caught here. A JSONException stops the copy at the failing entry and is logged, so the
         * result keeps the entries put before it. A null bundle gives an empty object.
         */
        fun bundleToJson(bundle: LinkedHashMap<*, *>?): JSONObject {
            val json = JSONObject()
            if (bundle != null) {
                try {
                    for (key in bundle.keys) {
                        json.put(key as String, bundle[key])
                    }
                } catch (e: JSONException) {
                    SdkLog.error("hmsSdk", "Exception occured when transferring bundle to json")
                }
            }
            return json
        }

        /**
         * The first check skips the lock once the instance exists. The second check, inside the
         * lock, stops two threads that both saw null from each creating an instance.
         */
        fun getInstance(): ChannelHandler {
            if (instance == null) {
                synchronized(ChannelHandler::class.java) {
                    if (instance == null) {
                        instance = ChannelHandler(0)
                    }
                }
            }
            return instance!!
        }

        /**
         * Creates the lock file under filesDir if it is absent and holds an exclusive lock on it,
         * so only one process at a time gets past this call. On success it returns a kind 28
         * handler whose primary is the lock and whose secondary is the channel, and
         * releaseFileLock reads them in that layout. Callers must treat null as "no lock held".
         */
        fun acquireFileLock(context: Context): ChannelHandler? {
            var channel: FileChannel? = null
            var lock: FileLock? = null
            try {
                val lockFile = File(context.filesDir, "generatefid.lock")
                channel = RandomAccessFile(lockFile, "rw").channel
                // Blocks until the lock is granted. Asking again from this JVM while the lock is
                // already held throws OverlappingFileLockException.
                lock = channel.lock()
                return ChannelHandler(28, channel, lock)
            } catch (e: Throwable) {
                // Only IOException, Error and OverlappingFileLockException are logged and turned
                // into a null result. Any other throwable is rethrown to the caller.
                if (e !is IOException && e !is Error && e !is OverlappingFileLockException) {
                    throw e
                }
                Log.e("CrossProcessLock", "encountered error while creating and acquiring the lock, ignoring", e)
                // The lock is released before the channel is closed. A failure in either step is
                // ignored so the other step still runs.
                if (lock != null) {
                    try {
                        lock.release()
                    } catch (ignored: IOException) {
                    }
                }
                if (channel != null) {
                    try {
                        channel.close()
                    } catch (ignored: IOException) {
                    }
                }
                return null
            }
        }
    }

    /**
     * Kind 7 pairs a new SparseIntArray in secondary with the pool defaults in primary. Every
     * other kind, including the 0 that getInstance uses, gets a plain Object in primary and leaves
     * secondary null.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            7 -> {
                val defaults = PoolDefaults.DEFAULT
                this.secondary = SparseIntArray()
                this.primary = defaults
            }

            else -> this.primary = Any()
        }
    }

    /**
     * obj1 goes to secondary and obj2 to primary, the reverse of the four-argument constructor.
     * acquireFileLock relies on this by passing (channel, lock) so that primary ends up holding
     * the lock.
     */
    constructor(kind: Int, obj1: Any?, obj2: Any?) {
        this.kind = kind
        this.secondary = obj1
        this.primary = obj2
    }

    /**
     * Sets only kind; primary and secondary stay null and flag is not stored.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    /**
     * Here obj1 goes to primary and obj2 to secondary.
     */
    constructor(obj1: Any?, obj2: Any?, kind: Int, flag: Boolean) {
        this.kind = kind
        this.primary = obj1
        this.secondary = obj2
    }

    /**
     * Kind 6 is a string builder: toString prints the target's simple class name followed by the
     * entries added with addValue.
     */
    constructor(target: Any?) {
        this.kind = 6
        this.primary = target
        this.secondary = ArrayList<Any>()
    }

    /**
     * Kind 15 wraps a new MediaPlayer. Its prepared, completion, seek, error and buffering events
     * are forwarded to the given player, and its audio attributes are set before any data source
     * is attached.
     */
    constructor(player: WrappedPlayer) {
        this.kind = 15
        this.secondary = player
        val mediaPlayer = MediaPlayer()
        mediaPlayer.setOnPreparedListener(PreparedListener(player))
        mediaPlayer.setOnCompletionListener(CompletionListener(player))
        mediaPlayer.setOnSeekCompleteListener(SeekCompleteListener(player))
        mediaPlayer.setOnErrorListener(ErrorListener(player))
        mediaPlayer.setOnBufferingUpdateListener(BufferingListener(player))
        mediaPlayer.setAudioAttributes(player.audioContext.buildAttributes())
        this.primary = mediaPlayer
    }

    /**
     * Kind 12 serves onMethodCall: the sharer does the sharing, and the manager tracks the one
     * result that is still pending.
     */
    constructor(sharer: Sharer, manager: ShareResultManager) {
        this.kind = 12
        this.secondary = sharer
        this.primary = manager
    }

    /**
     * Makes the delegate's target a callback that points back to this handler, so anything the
     * delegate sends to its target now reaches this instance.
     */
    constructor(host: TextInputHost, delegate: ChannelDelegate) {
        this.kind = 25
        this.secondary = host
        this.primary = delegate
        delegate.target = SharedCallback(24, this)
    }

    constructor(factory: BufferFactory, pooledByteStreams: ResourceChain) {
        this.kind = 13
        this.secondary = factory
        this.primary = pooledByteStreams
    }

    /**
     * Kind 18 keeps the context and a decoder chain seeded with the application's source path.
     * buildDecoderChain reads both fields later.
     */
    constructor(context: Context) {
        this.kind = 18
        this.secondary = context
        val decoder = ResourceChain(5, false)
        this.primary = decoder
        decoder.addPath(context.applicationInfo.sourceDir)
    }

    /**
     * Kind 14 answers key events in handleEvent. The combiner is kept in primary, and the
     * delegate, whose target is used as the key event channel, is kept in secondary.
     */
    constructor(delegate: ChannelDelegate) {
        this.kind = 14
        this.primary = CharacterCombiner(0, 0.toByte())
        this.secondary = delegate
    }

    /**
     * The extra view setup runs only on API 33 (TIRAMISU) and above. Setting callback.owner links
     * the given callback back to this handler.
     */
    constructor(view: View, imm: InputMethodManager, callback: SharedCallback) {
        this.kind = 24
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ViewCompatHelper.configureView(view)
        }
        this.primary = view
        this.secondary = imm
        callback.owner = this
    }

    constructor(holder: StorageHolder) {
        this.kind = 19
        val handler = SharedHandler(17)
        this.secondary = holder
        this.primary = handler
    }

    /**
     * The store argument is not kept. Only the factory and the default extras are stored.
     */
    constructor(store: ModelStore, factory: ViewModelProvider.Factory, defaultCreationExtras: CreationParams) {
        this.kind = 16
        this.secondary = factory
        this.primary = defaultCreationExtras
    }

    /**
     * Kind 2 backs createTypeAdapter: the map holds registered factories, and the accessor opens
     * constructors that are not accessible. toString prints the map.
     */
    constructor(map: HashMap<*, *>) {
        this.kind = 2
        this.primary = ReflectionAccessor.INSTANCE
        this.secondary = map
    }

    /** Registers a JSON method channel on [messenger]; the channel name depends on [kind]. */
    constructor(messenger: Messenger, kind: Int) {
        this.kind = kind
        // Only 22 selects the text input channel. Every other value selects the localization
        // channel. Both use the JSON codec and keep the channel in secondary.
        when (kind) {
            22 -> {
                val handler = ChannelDelegate(22, this)
                val channel = NamedMethodChannel(messenger, "flutter/textinput", JsonCallCodec.INSTANCE)
                this.secondary = channel
                channel.setHandler(handler)
            }

            else -> {
                val handler = SharedCallback(17, this)
                val channel = NamedMethodChannel(messenger, "flutter/localization", JsonCallCodec.INSTANCE)
                this.secondary = channel
                channel.setHandler(handler)
            }
        }
    }

    /**
     * The channel is not stored and primary stays null. Only its handler is wired here, using the
     * standard codec rather than JSON.
     */
    constructor(messenger: Messenger, packageManager: PackageManager) {
        this.kind = 21
        val handler = IndexedHandler(16, this)
        this.secondary = packageManager
        val channel = NamedMethodChannel(messenger, "flutter/processtext", StandardCallCodec.INSTANCE)
        channel.setHandler(handler)
    }

    /**
     * Kind 29 backs the file-tree visitor methods: visitFile appends the matching entries to the
     * list in secondary.
     */
    constructor(storage: DiskStorage) {
        this.kind = 29
        this.primary = storage
        this.secondary = ArrayList<Any>()
    }

    /**
     * The media methods from here down apply only to kind 15, where primary is the MediaPlayer
     * built by the player constructor.
     */
    override fun pause() { (primary as MediaPlayer).pause() }

    override fun setLooping(looping: Boolean) { (primary as MediaPlayer).isLooping = looping }

    /**
     * When the task finishes, this handler's completion source is removed from the map held in the
     * payload of the shared handler in primary, so the map no longer tracks it.
     */
    override fun onComplete(task: PendingTask) {
        ((primary as SharedHandler).payload as MutableMap<Any?, Any?>).remove(secondary as CompletionSource)
    }

    /**
     * The lookup goes to the wrapped cache in secondary. Every call records either a hit or a miss
     * on the tracker, and the reference is returned as found, so a miss returns null.
     */
    override fun get(key: ImageCacheKey): SharedReference? {
        val tracker = primary as CacheTracker
        val reference = (secondary as MemoryCache).get(key)
        if (reference == null) {
            tracker.onCacheMiss(key)
            return reference
        }
        tracker.onCacheHit(key)
        return reference
    }

    override fun stop() { (primary as MediaPlayer).stop() }

    /**
     * The result is stored only while the flag in secondary is false. countDown runs on the object
     * returned for the pending result in both cases, so any thread waiting on it is released even
     * when the result is dropped.
     */
    override fun onResult(code: Int, entity: com.huawei.hms.core.aidl.i_2?) {
        val pendingResult = primary as PendingResultImpl<*, *>
        if (!(secondary as AtomicBoolean).get()) {
            PendingResultImpl.a(pendingResult, code, entity)
        }
        PendingResultImpl.a(pendingResult).countDown()
    }

    /**
     * Each collect call builds a new ObjectHolder, so two collections of the same flow do not
     * share transform state. Values from the upstream in secondary pass through the transform in
     * primary before reaching the collector.
     */
    override suspend fun collect(collector: ValueCollector) {
        val holder = ObjectHolder()
        (secondary as SharedHandler).collect(TransformingCollector(holder, collector, primary as FlowTransform))
    }

    /**
     * MediaPlayer reports -1 when no duration is available, for example for a stream. That case
     * becomes null, which isLiveStream treats as live.
     */
    override fun getDuration(): Int? {
        val duration = (primary as MediaPlayer).duration
        return if (duration == -1) null else duration
    }

    /**
     * The put is recorded on the tracker before the entry is stored in the wrapped cache.
     */
    override fun cache(key: Any, reference: SharedReference?): SharedReference? {
        (primary as CacheTracker).onCachePut(key)
        return (secondary as MemoryCache).cache(key, reference)
    }

    /**
     * prepareAsync returns at once. Readiness is reported later through the PreparedListener
     * installed by the constructor.
     */
    override fun prepare() { (primary as MediaPlayer).prepareAsync() }

    /**
     * Any action other than ACTION_DOWN and ACTION_UP, such as ACTION_MULTIPLE, is reported
     * unhandled at once, without going through the combiner or the channel.
     */
    override fun handleEvent(event: KeyEvent, onKeyEventHandledCallback: KeyHandledCallback) {
        // The combiner runs on both down and up events, and its result is sent as the character
        // field. The caller's callback is reached through two reply adapters, so the channel's
        // reply decides whether the event counts as handled.
        val action = event.action
        if (action == KeyEvent.ACTION_DOWN || action == KeyEvent.ACTION_UP) {
            val character = (primary as CharacterCombiner).applyCombiningCharacter(event.unicodeChar)
            val pressed = action == KeyEvent.ACTION_DOWN
            val delegate = secondary as ChannelDelegate
            val keyEventCallback = ReplyAdapter(4, onKeyEventHandledCallback)
            // This works only for kind 14, whose delegate target must be a MessageChannel.
            val keyEventChannel = delegate.target as MessageChannel
            val arguments = HashMap<String, Any>()
            arguments["type"] = if (pressed) "keydown" else "keyup"
            arguments["keymap"] = "android"
            arguments["flags"] = event.flags
            // getUnicodeChar(0) gives the code point with no meta keys applied, while unicodeChar
            // applies the current meta state. For example, Shift+A gives plainCodePoint 97 ('a')
            // and codePoint 65 ('A').
            arguments["plainCodePoint"] = event.getUnicodeChar(0)
            arguments["codePoint"] = event.unicodeChar
            arguments["keyCode"] = event.keyCode
            arguments["scanCode"] = event.scanCode
            arguments["metaState"] = event.metaState
            arguments["character"] = character.toString()
            arguments["source"] = event.source
            arguments["deviceId"] = event.deviceId
            arguments["repeatCount"] = event.repeatCount
            keyEventChannel.send(arguments, ReplyAdapter(7, keyEventCallback))
        } else {
            onKeyEventHandledCallback.onKeyEventHandled(false)
        }
    }

    /**
     * A failed task, or a successful one whose result is null or lacks the key, is returned
     * unchanged. Only a result bundle containing that key causes the request in primary to be sent
     * through the client, with its result mapped on the RPC executor.
     */
    override fun then(task: PendingTask): Any {
        val rpc = secondary as RpcClient
        val request = primary as Bundle
        if (!task.isSuccessful()) return task
        val bundle = task.getResult() as Bundle?
        if (bundle != null && bundle.containsKey("google.messenger")) {
            return rpc.sendRequest(request)
                .continueWith(RpcExecutor.INSTANCE, RpcResultContinuation.INSTANCE)
        }
        return task
    }

    /**
     * The player is reset first because MediaPlayer accepts a new data source only from the idle
     * state. Without the reset, switching sources on a prepared player would throw.
     */
    override fun setSource(source: AudioSource) {
        reset()
        source.setForMediaPlayer(primary as MediaPlayer)
    }

    /**
     * Directories need no work; only visitFile collects entries.
     */
    override fun preVisitDirectory(file: File) {}

    override fun postVisitDirectory(file: File) {}

    /**
     * Both an unknown duration (null) and a zero duration count as live. For example, a stream
     * that reports -1 becomes null here and returns true.
     */
    override fun isLiveStream(): Boolean {
        val duration = getDuration()
        return duration == null || duration == 0
    }

    /**
     * Setting a non-zero speed on a prepared or paused MediaPlayer also starts playback, which
     * start relies on.
     */
    override fun setRate(speed: Float) {
        val mediaPlayer = primary as MediaPlayer
        mediaPlayer.playbackParams = mediaPlayer.playbackParams.setSpeed(speed)
    }

    override fun seekTo(msec: Int) { (primary as MediaPlayer).seekTo(msec) }

    /**
     * The message is decoded with the channel's own codec and handed to the handler together with
     * a reply wrapper. A RuntimeException from decoding or handling is logged under the channel
     * name and answered with a null reply, so the sender is not left waiting.
     */
    override fun onMessage(message: ByteBuffer?, reply: MessageReply) {
        val channel = primary as MessageChannel
        try {
            (secondary as IncomingHandler).handle(
                channel.codec.decodeMessage(message),
                SharedHandler(this, reply, 21, false)
            )
        } catch (e: RuntimeException) {
            Log.e("BasicMessageChannel#" + channel.name, "Failed to handle message", e)
            reply.reply(null)
        }
    }

    /**
     * The player is reset before it is released, so it leaves its current playback state first.
     */
    override fun release() {
        val mediaPlayer = primary as MediaPlayer
        mediaPlayer.reset()
        mediaPlayer.release()
    }

    override fun reset() { (primary as MediaPlayer).reset() }

    /**
     * Only files whose info is found and has the ".cnt" type are collected, each with its resource
     * id. A null info skips the file.
     */
    override fun visitFile(file: File) {
        val fileInfo = DiskStorage.getFileInfo(file, primary as DiskStorage)
        if (fileInfo != null && fileInfo.type === ".cnt") {
            (secondary as ArrayList<Any>).add(StorageEntry(file, fileInfo.resourceId))
        }
    }

    /**
     * Playback starts by reapplying the stored rate instead of calling MediaPlayer.start, so a
     * resumed player keeps its speed.
     */
    override fun start() { setRate((secondary as WrappedPlayer).playbackRate) }

    /**
     * The application context is used so the wake lock does not hold on to an activity.
     */
    override fun updateContext(audioPlayerContext: AudioContextSettings) {
        val mediaPlayer = primary as MediaPlayer
        // The attributes are updated every time. The wake mode is set only when stayAwake is true
        // and is never cleared here.
        mediaPlayer.setAudioAttributes(audioPlayerContext.buildAttributes())
        if (audioPlayerContext.stayAwake) {
            mediaPlayer.setWakeMode(
                (secondary as WrappedPlayer).ref.context.applicationContext,
                PowerManager.PARTIAL_WAKE_LOCK
            )
        }
    }

    /**
     * For kind 6, a Foo target with addValue(1, "a") and then addValue(null, "b") prints "Foo{a=1,
     * b=null}". The separator is left off after the last entry.
     */
    override fun toString(): String {
        return when (kind) {
            2 -> (secondary as HashMap<*, *>).toString()
            6 -> {
                val sb = StringBuilder(100)
                sb.append(primary!!::class.java.simpleName).append('{')
                val arrayList = secondary as ArrayList<*>
                for (i in 0..<arrayList.size) {
                    sb.append(arrayList[i] as String)
                    if (i < arrayList.size - 1) {
                        sb.append(", ")
                    }
                }
                sb.append('}').toString()
            }

            else -> super.toString()
        }
    }

    override fun setVolume(left: Float, right: Float) {
        (primary as MediaPlayer).setVolume(left, right)
    }

    override fun getCurrentPosition(): Int? { return (primary as MediaPlayer).currentPosition }

    /**
     * Produces "name=value" in insertion order, and a null value prints as "null". This is
     * meaningful only for kind 6, whose secondary is the list.
     */
    fun addValue(value: Any?, name: String) {
        val entry = name + "=" + value
        (secondary as ArrayList<Any?>).add(entry)
    }

    /**
     * Result code 0 means success and posts the typeface callback. Any other code posts the
     * failure with that code. Both go through the executor, so the callback runs where the
     * executor runs its tasks rather than on the calling thread.
     */
    fun onTypefaceResult(result: TypefaceResult) {
        val executor = primary as HandlerExecutor
        val callback = secondary as FontCallback
        val resultCode = result.resultCode
        if (resultCode == 0) {
            val typeface = result.typeface
            executor.execute(CallbackTask(0, callback, typeface))
        } else {
            executor.execute(FailureTask(callback, resultCode))
        }
    }

    override fun onMethodCall(call: MethodCall, result: CallResult) {
        val sharer = secondary as Sharer
        val manager = primary as ShareResultManager

        // Non-map arguments throw before the stored pending result is touched.
        if (call.arguments !is Map<*, *>) {
            throw IllegalArgumentException("Map arguments expected")
        }

        // If the flag was true, no earlier call is waiting and the new result is stored directly.
        // Otherwise the earlier result is answered with the unavailable string before being
        // replaced, so one result at most is left waiting.
        val updated = manager.isCalledBack.compareAndSet(true, false)
        if (updated) {
            SharePlusPendingIntent.a = ""
            manager.isCalledBack.set(false)
            manager.callback = result
        } else {
            manager.callback?.success("dev.fluttercommunity.plus/share/unavailable")
            SharePlusPendingIntent.a = ""
            manager.isCalledBack.set(false)
            manager.callback = result
        }

        try {
            when (call.method) {
                "shareFiles" -> {
                    // A missing paths argument throws NullPointerException, which the catch below
                    // reports as "Share failed".
                    val paths = call.argument("paths")!!
                    val mimeTypes = call.argument("mimeTypes") as List<*>?
                    val text = call.argument("text") as String?
                    val subject = call.argument("subject") as String?
                    sharer.shareFiles(paths as List<Any?>, mimeTypes, text, subject)
                }

                "shareUri" -> {
                    val uri = call.argument("uri")
                    // A shared URI is passed with a null subject.
                    sharer.share(uri as String, null)
                }

                "share" -> {
                    val text = call.argument("text")
                    sharer.share(text as String, call.argument("subject") as String?)
                }

                else -> result.notImplemented()
            }
        } catch (t: Throwable) {
            // After any failure the stored result is cleared and the flag set back to true, so the
            // next call does not answer this already failed result.
            manager.isCalledBack.set(true)
            manager.callback = null
            result.error("Share failed", t.message, t)
        }
    }

    /**
     * For kind 28 only. The lock is released before its channel is closed, and an IOException from
     * either step is logged rather than rethrown.
     */
    fun releaseFileLock() {
        try {
            (primary as FileLock).release()
            (secondary as FileChannel).close()
        } catch (e: IOException) {
            Log.e("CrossProcessLock", "encountered error while releasing, ignoring", e)
        }
    }

    /**
     * For kind 18. Each call builds a new chain of six modules around the stored context and base
     * decoder.
     */
    fun buildDecoderChain(): ResourceChain {
        val loader = DefaultLoader()

        val context = secondary as Context
        val decoder = primary as ResourceChain
        val contextModule = ContextModule()
        contextModule.context = context
        contextModule.chain = decoder
        // The flags are read while holding the decoder's monitor, so the read is ordered with
        // other code that synchronizes on it. The module keeps this snapshot and does not see
        // later changes to the flags.
        val flags = synchronized(decoder) {
            decoder.flags
        }
        contextModule.flags = flags

        val chain = arrayOf<Module>(
            loader,
            contextModule,
            SortedSetFactory(),
            SetFactory(0),
            DefaultLoader(),
            SharedHandler(16, context, decoder)
        )

        return ResourceChain(*chain)
    }

    /**
     * A factory registered in the map for the type or its raw type wins, then a declared no-arg
     * constructor, which is made accessible if needed. Otherwise a factory is chosen by the most
     * specific interface first, since a SortedSet is also a Set and a ConcurrentNavigableMap is
     * also a ConcurrentMap and a SortedMap.
     */
    fun createTypeAdapter(typeToken: TypeReference): InstanceFactory {
        val type = typeToken.type
        val rawType = typeToken.rawType
        val cached = secondary as HashMap<Any?, Any?>

        // A factory registered for the full type beats one registered for the raw type. For
        // example, a factory for List<String> is used ahead of one for List.
        if (cached[type] != null || cached[rawType] != null) {
            return (cached[type] ?: cached[rawType]) as InstanceFactory
        }

        var defaultConstructor: IndexedHandler? = null
        try {
            // NoSuchMethodException means there is no no-arg constructor, and the search moves on
            // to the interface checks.
            val ctor = rawType.getDeclaredConstructor()
            if (!ctor.isAccessible) (primary as ReflectionAccessor).makeAccessible(ctor)
            defaultConstructor = IndexedHandler(1, ctor)
        } catch (e: NoSuchMethodException) {
        }

        defaultConstructor?.let { return it }

        var adapter: InstanceFactory? = null

        // Any collection type gets a factory from this branch. EnumSet is given the full type
        // rather than the raw one, and a collection matching none of the set or queue checks gets
        // ListFactory.
        if (MutableCollection::class.java.isAssignableFrom(rawType)) {
            adapter = when {
                SortedSet::class.java.isAssignableFrom(rawType) -> SortedSetFactory()
                EnumSet::class.java.isAssignableFrom(rawType) -> ChannelDelegate(1, type)
                MutableSet::class.java.isAssignableFrom(rawType) -> SetFactory(0)
                Queue::class.java.isAssignableFrom(rawType) -> DefaultLoader()
                else -> ListFactory()
            }
        } else if (MutableMap::class.java.isAssignableFrom(rawType)) {
            adapter = when {
                ConcurrentNavigableMap::class.java.isAssignableFrom(rawType) -> SkipListMapFactory()
                ConcurrentMap::class.java.isAssignableFrom(rawType) -> ConcurrentMapFactory()
                SortedMap::class.java.isAssignableFrom(rawType) -> TreeMapConstructor()
                // A parameterized map whose key type is not a String gets LinkedHashMapFactory.
                // For example, Map<Int, String> gets LinkedHashMapFactory, while Map<String, Int>
                // or a raw Map gets TreeMapFactory.
                type is ParameterizedType &&
                        !String::class.java.isAssignableFrom(
                            TypeUtils.getRawType(TypeUtils.canonicalize(type.actualTypeArguments[0]))
                        ) -> LinkedHashMapFactory()
                else -> TreeMapFactory()
            }
        }

        // The fallback is reached only for types that are neither collections nor maps, have no
        // registered factory and have no no-arg constructor.
        return adapter ?: UnsafeConstructor(rawType, type)
    }

    fun lookupSession(modelClass: Class<*>, key: String): ViewModel {
        throw NullPointerException()
    }

}
