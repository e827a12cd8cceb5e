/*
 * Implements several unrelated roles in one class: posting, scheduling and cancelling local
 * notifications; a key-value preferences API; key-event routing to an input connection; an
 * event-channel listen/cancel protocol; background message delivery; styled-attribute lookups; and
 * reflective object allocation. Each constructor sets `kind` and fills the three untyped slots
 * `primary`, `secondary` and `tertiary` with the objects one role needs. Each method casts those
 * slots to the types its role expects, so a method only works on an instance built by the matching
 * constructor; otherwise the cast throws ClassCastException. Shared state lives only in these
 * slots and in the companion's lazily created `instance`. Some methods call each other:
 * sendNotification validates through hasInvalidArguments, posts, then calls scheduleRepeat, which
 * reschedules through scheduleNotification and buildAlarmIntent.
 */
package push.flutter

import aidl.ResultListener
import android.app.Activity
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.RemoteException
import android.text.InputType
import android.text.Selection
import android.text.format.DateUtils
import android.util.AttributeSet
import android.util.Log
import android.util.Pair
import android.util.SparseArray
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.core.graphics.drawable.IconCompat
import androidx.recyclerview.widget.RecyclerView
import app.AppContext
import apputil.AppState
import auth.AuthDefaults
import background.IsolateStarter
import bridges.Dispatcher
import bundles.BundleUtil
import callbacks.FontCallback
import callbacks.PendingRegistry
import channels.BinaryMessageHandler
import channels.EventChannel
import channels.Messenger
import channels.MethodCall
import channels.MethodCallHandler
import channels.MethodInvoker
import channels.MethodResult
import channels.StandardCodec
import channels.StreamHandler
import channels.StreamSink
import codec.ListCodec
import collections.Pool
import com.huawei.hms.flutter.push.receiver.local.HmsLocalNotificationActionsReceiver
import com.huawei.hms.framework.common.Logger
import com.huawei.hms.framework.common.StringUtils
import com.huawei.hms.framework.network.grs.IQueryUrlsCallBack
import com.huawei.hms.support.api.PendingResultImpl
import com.huawei.hms.support.api.client.Result
import com.huawei.hms.support.api.client.ResultCallback
import common.EventStore
import common.Registry
import compat.ResourceCompat
import config.LoaderConfig
import convert.MessageMaps
import dart.BinaryReply
import dart.DartMessenger
import di.InstanceProvider
import encoders.EncoderContext
import encoding.Encoder
import encoding.EncodingException
import encoding.ObjectEncoder
import events.EventConfig
import events.ResponseState
import flows.FlowSink
import flows.FlowSource
import flows.MappingSink
import fragments.KeyCallback
import grs.UrlCallback
import grsmodel.GrsResponse
import handlers.CallbackHandler
import helpers.Helpers
import inject.Factory
import input.ChannelKeyResponder
import input.HostView
import input.KeyEventHost
import input.KeyResponder
import input.SimpleMap
import io.flutter.embedding.engine.FlutterJNI
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService
import io.flutter.view.AccessibilityBridge
import io.flutter.view.FlutterCallbackInformation
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectStreamClass
import java.io.Serializable
import java.lang.reflect.Type
import java.nio.ByteBuffer
import java.util.AbstractMap
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.locks.ReentrantLock
import keys.KeyHandler
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import latches.LatchReply
import layout.LayoutComponent
import lists.Container
import loader.Loader
import mapping.KeyMapper
import messaging.BasicChannel
import messaging.MessageData
import model.NotificationAttributes
import notifications.ActionBuilder
import notifications.NotificationBuilder
import notifications.NotificationStyle
import notifications.PictureStyle
import notifications.TextStyle
import org.json.JSONArray
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParserException
import prefs.ListEncoding
import prefs.ListResult
import prefs.PrefsAsyncApi
import prefs.PrefsHelper
import prefs.PrefsOptions
import prefs.StoreOptions
import providers.Provider
import receivers.ScheduledReceiver
import recycler.Bucket
import recycler.UpdateOp
import reflection.ConstructorIdAllocator
import reflection.InstanceAllocator
import reflection.ObjectCreator
import reflection.StreamAllocator
import reflection.UnsafeAllocator
import reflection.UnsupportedAllocator
import replies.ResultReply
import scheduling.JobScheduler
import scheduling.RunnableTask
import scheduling.ScheduleConfig
import session.TabCallback
import tabs.TabService
import tabs.TabServiceProxy
import tasks.OnCompleteListener
import tasks.Task
import text.TextUtil
import threads.NamedThreadFactory
import typeface.TypefaceLoader
import util.Options
import window.LayoutInfo
import work.Node
import work.WorkSettings
import wrappers.ChannelWrapper

/**
 * A single type that implements many callback and API interfaces; which of its overrides can run
 * depends on the constructor used, since each override reads the slots with its own fixed casts.
 */
class PushPlugin : Factory,
    ObjectCreator,
    OnCompleteListener,
    UrlCallback,
    BinaryMessageHandler,
    ResultListener,
    MethodCallHandler,
    PrefsAsyncApi,
    FlowSource {
    // Selects which role this instance plays.
    @JvmField
    val kind: Int
    /**
     * First slot. Its meaning depends on the constructor: for example the log tag string for kind
     * 0, the TypedArray for kind 20, the StreamHandler for kind 18, the allocator for kind 2.
     */
    @JvmField
    var primary: Any? = null
    /**
     * Second slot. Examples: the Context for kinds 0 and 20, the active-sink reference for kind
     * 18, the redispatch set for kind 13, and the list head for unlink.
     */
    @JvmField
    var secondary: Any? = null
    /**
     * Third slot. Examples: the notification SharedPreferences for kind 0, the ListCodec for kind
     * 28, the key host for kind 13, and the list tail for unlink; getFont also fills it lazily
     * with a TypedValue.
     */
    @JvmField
    var tertiary: Any? = null

    /**
     * Builds the broadcast PendingIntent that fires a stored notification. It uses the parsed id
     * as the request code and a fixed action, so a bundle that holds only the same id rebuilds a
     * matching PendingIntent. cancelAllNotifications relies on this to cancel alarms. Example: id
     * "42" gives request code 42.
     */
    fun buildAlarmIntent(bundle: Bundle): PendingIntent? {
        val applicationContext = secondary as Context
        try {
            // A missing or non-numeric id makes parseInt throw NumberFormatException; the catch
            // below logs it and the method returns null, so callers must check for null.
            val notificationId = Integer.parseInt(bundle.getString("id"))
            val intent = Intent(applicationContext, ScheduledReceiver::class.java)
            intent.setAction("LOCAL_NOTIFICATION_ACTION")
            intent.putExtra("notificationId", notificationId)
            // The whole bundle travels as extras. Extras play no part in PendingIntent matching,
            // so they do not affect cancellation.
            intent.putExtras(bundle)
            return PendingIntent.getBroadcast(
                applicationContext, notificationId, intent,
                PendingIntent.FLAG_IMMUTABLE
            )
        } catch (exception: Exception) {
            Log.e(
                primary as String,
                "-1",
                exception
            )
            return null
        }
    }

    /**
     * Treats every stored key, except the two background-handler keys, as a notification id. For
     * each one it deletes the stored entry, cancels its alarm and removes the posted notification.
     */
    fun cancelAllNotifications() {
        val sharedPreferences = tertiary as SharedPreferences
        for (key in sharedPreferences.getAll().keys) {
            // These two keys hold background callback data in the same preferences file, so they
            // must survive a cancel-all.
            if (key != "push_background_message_callback" && key != "push_background_message_handler") {
                if (sharedPreferences.contains(key)) {
                    val editor = sharedPreferences.edit()
                    editor.remove(key)
                    editor.apply()
                }
                // The manager is fetched again for each key; a null manager makes the `!!` below
                // throw, and that throw is caught and logged.
                val manager = getNotificationManager()
                val bundle = Bundle()
                bundle.putString("id", key)
                // A non-numeric key yields a null PendingIntent, so no alarm is cancelled for it;
                // parseInt below then fails and is only logged.
                val alarmIntent = buildAlarmIntent(bundle)
                if (alarmIntent != null) {
                    ((secondary as Context).getSystemService(Context.ALARM_SERVICE) as AlarmManager)
                        .cancel(
                            alarmIntent
                        )
                }
                try {
                    manager!!.cancel(Integer.parseInt(key))
                } catch (exception: Exception) {
                    Log.e(primary as String, "-1", exception)
                }
            }
        }
    }

    /**
     * Resolves the app's launcher activity class by name. A package without a launch intent makes
     * the `!!` throw NullPointerException, which is not caught here. Only a class that cannot be
     * loaded returns null.
     */
    fun getMainActivityClass(): Class<*>? {
        val applicationContext = secondary as Context
        val packageName: String = applicationContext.getPackageName()
        val className: String = applicationContext.getPackageManager()
            .getLaunchIntentForPackage(packageName)!!.getComponent()!!.getClassName()
        try {
            return Class.forName(className)
        } catch (exception: ClassNotFoundException) {
            Log.e(
                primary as String,
                "Class not found",
                exception
            )
            return null
        }
    }

    /**
     * Chooses the preferences file for every preferences-API call. A null file name selects
     * "<package>_preferences" (for example "com.example.app_preferences"); otherwise it uses the
     * given name. Both are opened in private mode.
     */
    fun getPreferences(options: PrefsOptions): SharedPreferences {
        val context = secondary as Context
        val fileName: String? = options.fileName
        if (fileName == null) {
            return context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
        }
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
    }

    /**
     * Forwards attach to each non-null registry entry only when `enabled` is true; with false it
     * does nothing at all.
     */
    fun propagateAttach(enabled: Boolean) {
        for (entry in (secondary as Registry).entries()) {
            if (entry != null && enabled) {
                entry.manager.propagateAttach(true)
            }
        }
    }

    /**
     * Mirror of propagateAttach: with false nothing is forwarded, and the entries always receive
     * true.
     */
    fun propagateDetach(enabled: Boolean) {
        for (entry in (secondary as Registry).entries()) {
            if (entry != null && enabled) {
                entry.manager.propagateDetach(true)
            }
        }
    }

    /**
     * Casts each list element from `start` to the end to UpdateOp, so a foreign element throws
     * ClassCastException. The returned value is always the `index` passed in.
     */
    fun checkListItems(index: Int, start: Int): Int {
        val ops = tertiary as ArrayList<*>
        val size: Int = ops.size
        var position = start
        while (position < size) {
            ops[position] as UpdateOp
            position++
        }
        return index
    }

    /**
     * Forwards a semantics action to the FlutterJNI held in secondary; only the kind 16
     * constructor stores it there.
     */
    fun dispatchSemanticsAction(id: Int, action: AccessibilityBridge.Action?) {
        (secondary as FlutterJNI).dispatchSemanticsAction(id, action)
    }

    /**
     * Same as dispatchSemanticsAction, but also carries an argument object through to the JNI
     * call.
     */
    fun dispatchSemanticsActionWithArgs(
        id: Int,
        action: AccessibilityBridge.Action?,
        serializable: Serializable?
    ) {
        (secondary as FlutterJNI).dispatchSemanticsAction(
            id,
            action,
            serializable
        )
    }

    /**
     * Looks up an encoder by the value's exact runtime class in the map in primary. A subclass
     * with no entry of its own therefore gets no encoder, and the method throws EncodingException.
     */
    @Throws(IOException::class)
    fun encodeMessage(value: Any, byteArrayOutputStream: ByteArrayOutputStream) {
        val encoders = primary as HashMap<*, *>
        // The context receives the output stream, both maps and the fallback encoder from
        // tertiary, so the chosen encoder can write into the same stream.
        val context = EncoderContext(
            byteArrayOutputStream, encoders,
            secondary as HashMap<*, *>, tertiary as ObjectEncoder
        )
        val encoder: Encoder? = encoders[value.javaClass] as ObjectEncoder?
        if (encoder == null) {
            throw EncodingException("No encoder for " + value.javaClass.toString())
        }
        encoder.encode(value, context)
    }

    /**
     * Delivers one background push message to Dart through the method invoker in secondary. If
     * tertiary is null, the message is logged and dropped.
     */
    fun handleBackgroundMessage(intent: Intent, countDownLatch: CountDownLatch?) {
        if (tertiary == null) {
            Log.i(
                "FLTFireBGExecutor",
                "A background message could not be handled in Dart as no onBackgroundMessage handler has been registered."
            )
            return
        }
        // When a latch is given, it is wrapped in a LatchReply and passed as the reply to
        // invokeMethod; with no latch the reply is null.
        val latchReply: LatchReply? = if (countDownLatch != null) LatchReply(countDownLatch, 1) else null
        val byteArrayExtra: ByteArray? = intent.getByteArrayExtra("notification")
        if (byteArrayExtra != null) {
            val parcel: Parcel = Parcel.obtain()
            try {
                // The intent carries the message as raw parcel bytes. After unmarshall the read
                // position sits at the end, so it must be reset to 0 before the object can be read
                // back.
                parcel.unmarshall(byteArrayExtra, 0, byteArrayExtra.size)
                parcel.setDataPosition(0)
                val message = MessageMaps.toMap(MessageData.CREATOR.createFromParcel(parcel))
                val invoker = secondary as MethodInvoker
                val arguments: AbstractMap<String, Any> = SimpleMap(0)
                // The user callback handle comes from its own preferences file; 0 is sent when
                // none was stored.
                arguments["userCallbackHandle"] = AppContext.context.getSharedPreferences(
                    "io.flutter.firebase.messaging.callback",
                    Context.MODE_PRIVATE
                ).getLong("user_callback_handle", 0L)
                arguments["message"] = message
                invoker.invokeMethod("MessagingBackground#onMessage", arguments, latchReply)
            } finally {
                // The parcel goes back to the pool even if decoding or the invoke throws.
                parcel.recycle()
            }
            return
        }
        // Reached only when the intent lacks the byte array; nothing is sent to Dart.
        Log.e("FLTFireBGExecutor", "RemoteMessage byte array not found in Intent.")
    }

    /**
     * A non-zero resource id is resolved through the Context first, so theme-aware color lists
     * win. The TypedArray's own value is the fallback for an inline color, a zero id, or a null
     * lookup.
     */
    fun getColorStateList(index: Int): ColorStateList? {
        val attributes = primary as TypedArray
        if (attributes.hasValue(index)) {
            val resourceId = attributes.getResourceId(index, 0)
            if (resourceId != 0) {
                val context = secondary as Context
                val colorStateList = context.getColorStateList(resourceId)
                if (colorStateList != null) {
                    return colorStateList
                }
            }
        }
        return attributes.getColorStateList(index)
    }

    /**
     * Same order as getColorStateList: a referenced drawable is loaded through ResourceCompat with
     * the Context; only inline values or a zero id fall back to the TypedArray.
     */
    fun getDrawable(index: Int): Drawable? {
        val attributes = primary as TypedArray
        if (attributes.hasValue(index)) {
            val resourceId = attributes.getResourceId(index, 0)
            if (resourceId != 0) {
                return ResourceCompat.getDrawable(secondary as Context, resourceId)
            }
        }
        return attributes.getDrawable(index)
    }

    /**
     * Loads a font resource and also reports it through the callback. The return value is
     * synchronous, but success is posted to the main looper, so the callback runs later. A zero
     * resource id or a restricted context returns null without touching the callback.
     */
    fun getFont(index: Int, style: Int, callback: FontCallback): Typeface? {
        val resourceId = (primary as TypedArray).getResourceId(index, 0)
        var typeface: Typeface? = null
        if (resourceId != 0) {
            // The TypedValue is created once and reused in tertiary on later calls, so this path
            // expects tertiary to be unused by the kind 20 role.
            if (tertiary == null) {
                tertiary = TypedValue()
            }
            val context = secondary as Context
            val value = tertiary as TypedValue
            if (!context.isRestricted()) {
                val resources = context.getResources()
                resources.getValue(resourceId, value, true)
                val string: CharSequence? = value.string
                // A resource without a string path is not a font file; the exception leaves this
                // method uncaught.
                if (string == null) {
                    throw Resources.NotFoundException(
                        "Resource \"" + resources.getResourceName(resourceId) + "\" ("
                                + Integer.toHexString(resourceId) + ") is not a Font: " + value
                    )
                }
                val path = string.toString()
                // Only paths under "res/" are loaded; any other path fails the callback and
                // returns null.
                if (!path.startsWith("res/")) {
                    callback.onFailed()
                } else {
                    val assetCookie = value.assetCookie
                    val cache = TypefaceLoader.cache
                    // The cache key combines resources, id, path, cookie and style, so the same
                    // font requested in two styles is cached twice.
                    val cached = cache.get(
                        TypefaceLoader.cacheKey(resources, resourceId, path, assetCookie, style)
                    ) as Typeface?
                    if (cached != null) {
                        Handler(Looper.getMainLooper()).post(RunnableTask(10, callback, cached))
                        typeface = cached
                    } else {
                        try {
                            // An XML path is a font family. It is parsed and handed to
                            // createFromFamily, which takes over both the return value and the
                            // callback.
                            if (path.lowercase(Locale.getDefault()).endsWith(".xml")) {
                                val family = Helpers.parseFontFamily(resources.getXml(resourceId), resources)
                                if (family == null) {
                                    Log.e("ResourcesCompat", "Failed to find font-family tag")
                                    callback.onFailed()
                                    return typeface
                                }
                                return TypefaceLoader.createFromFamily(
                                    context, family, resources, resourceId, path,
                                    value.assetCookie, style, callback
                                )
                            }
                            val cookie = value.assetCookie
                            val loaded = TypefaceLoader.impl.createFromResources(context, resources, resourceId, path, style)
                            // Only a successful load is cached, so a failed resource is retried on
                            // the next call.
                            if (loaded != null) {
                                cache.put(TypefaceLoader.cacheKey(resources, resourceId, path, cookie, style), loaded)
                            }
                            if (loaded != null) {
                                Handler(Looper.getMainLooper()).post(RunnableTask(10, callback, loaded))
                            } else {
                                callback.onFailed()
                            }
                            return loaded
                        } catch (exception: XmlPullParserException) {
                            Log.e("ResourcesCompat", "Failed to parse xml resource " + path, exception)
                        } catch (exception: IOException) {
                            Log.e("ResourcesCompat", "Failed to read xml resource " + path, exception)
                        }
                        callback.onFailed()
                    }
                }
                return typeface
            }
        }
        return null
    }

    /**
     * Reads the RecyclerView inside the wrapper stored by the kind 12 constructor; the index is
     * passed straight through.
     */
    fun getChildAt(index: Int): View? {
        return ((primary as ChannelWrapper).target as RecyclerView).getChildAt(index)
    }

    fun getChildCount(): Int {
        return ((primary as ChannelWrapper).target as RecyclerView).getChildCount()
    }

    /**
     * Entry point for hardware keys. An event found in the redispatch set is one this class sent
     * back into the view tree, so it is removed and false is returned to let normal dispatch
     * handle it. Any other event is claimed by returning true.
     */
    fun handleKeyEvent(event: KeyEvent): Boolean {
        val responders = primary as Array<KeyResponder>
        val removed = (secondary as HashSet<KeyEvent>).remove(event)
        if (removed) {
            return false
        }
        if (responders.size > 0) {
            // All responders share one KeyCallback for this event, and each gets a fresh
            // ResponseState that starts unhandled.
            val callback = KeyCallback(this, event)
            for (responder in responders) {
                val state = ResponseState()
                state.callback = callback
                state.handled = false
                responder.handleEvent(event, state)
            }
            return true
        }
        // With no responders, the event goes straight to the fallback path in redispatchKeyEvent.
        redispatchKeyEvent(event)
        return true
    }

    /**
     * Validates only when a result is given, checking in order: launcher activity, "message",
     * "id", then "fireDate" for SCHEDULED mode. It reports the first failure and returns true.
     * With a null result it returns false without checking, as on scheduleRepeat's path.
     */
    fun hasInvalidArguments(bundle: Bundle, result: MethodResult?, mode: String): Boolean {
        if (result != null) {
            if (getMainActivityClass() == null) {
                result.error("-1", "No activity class", "")
                return true
            }
            if (bundle.getString("message") == null) {
                result.error("-1", "Notification Message is required", "")
                return true
            }
            if (bundle.getString("id") == null) {
                result.error("-1", "Notification ID is null", "")
                return true
            }
            // getDouble returns 0.0 for a missing key, so both a missing date and an explicit 0
            // count as absent.
            if (mode == "SCHEDULED" && bundle.getDouble("fireDate") == 0.0) {
                result.error("-1", "FireDate is null", "")
                return true
            }
        }
        return false
    }

    /**
     * Builds and posts one notification from the bundle and replies with its attributes as JSON.
     * It also creates the channel when missing, removes any stored scheduled entry for the same
     * id, and finally schedules the next repeat.
     */
    fun sendNotification(bundle: Bundle, largeIcon: Bitmap?, bigPicture: Bitmap?, reply: ResultReply?) {
        val preferences = tertiary as SharedPreferences
        val context = secondary as Context
        if (hasInvalidArguments(bundle, reply, "NOW")) {
            return
        }
        try {
            val title = Helpers.title(bundle, context)
            val priority = Helpers.priority(bundle)
            val importance = Helpers.importance(bundle)
            val visibility = Helpers.visibility(bundle)
            // The derived channel id grows with importance, then sound name (O and later), then
            // vibration duration. With importance 4, no sound name and default vibration on O:
            // "<prefix>-4-default-250". A channel's sound and vibration are fixed once created, so
            // each combination needs its own channel.
            var channelId = "huawei-hms-flutter-push-channel-id-" + importance
            val builder = NotificationBuilder(context, "")
            val notification = builder.notification
            builder.channelId = channelId
            builder.contentTitle = NotificationBuilder.limitLength(title)
            notification.tickerText = NotificationBuilder.limitLength(BundleUtil.getString("ticker", bundle))
            builder.setVisibility(visibility)
            builder.setPriority(priority)
            builder.setFlag(Notification.FLAG_AUTO_CANCEL, bundle.getBoolean("autoCancel", true))
            builder.setOnlyAlertOnce(bundle.getBoolean("onlyAlertOnce", false))
            val sdkInt = Build.VERSION.SDK_INT
            builder.setShowWhen(bundle.getBoolean("showWhen", true))
            // On O and later, default lights and the show-lights flag are set directly on the
            // notification object.
            if (sdkInt >= Build.VERSION_CODES.O) {
                notification.defaults = Notification.DEFAULT_LIGHTS
                notification.flags = notification.flags or Notification.FLAG_SHOW_LIGHTS
            }
            val group = BundleUtil.getString("group", bundle)
            if (group != null) {
                builder.setGroup(group)
            }
            // Applied when the key is present, even if it is false, so an explicit false is passed
            // through.
            if (BundleUtil.has("groupSummary", bundle) || BundleUtil.getBoolean("groupSummary", bundle)) {
                builder.setGroupSummary(BundleUtil.getBoolean("groupSummary", bundle))
            }
            val message = Helpers.message(bundle, context)
            builder.contentText = NotificationBuilder.limitLength(message)
            val subText = BundleUtil.getString("subText", bundle)
            if (subText != null) {
                builder.subText = NotificationBuilder.limitLength(subText)
            }
            var bigText = BundleUtil.getString("bigText", bundle)
            // Without "bigText", the expanded text style repeats the main message.
            if (bigText == null) {
                bigText = message
            }
            val number = BundleUtil.getString("number", bundle)
            if (number != null) {
                // A non-numeric "number" throws NumberFormatException, an
                // IllegalArgumentException, so the outer catch reports it instead of posting.
                builder.setNumber(Integer.parseInt(number))
            }
            builder.setSmallIcon(Helpers.smallIcon(bundle, context))
            val largeIconBitmap = Helpers.largeIcon(bundle, context, largeIcon)
            if (largeIconBitmap != null) {
                builder.setLargeIcon(largeIconBitmap)
            }
            val style: NotificationStyle
            // A big picture selects the picture style with title and summary; otherwise the
            // big-text style shows bigText.
            if (bigPicture != null) {
                val pictureStyle = PictureStyle()
                style = pictureStyle
                pictureStyle.picture = IconCompat.createWithBitmap(bigPicture)
                style.title = NotificationBuilder.limitLength(title)
                style.summary = NotificationBuilder.limitLength(message)
                style.summaryEnabled = true
            } else {
                val textStyle = TextStyle(0)
                textStyle.text = NotificationBuilder.limitLength(bigText)
                style = textStyle
            }
            builder.setStyle(style)
            val activityClass = getMainActivityClass()
            // Tapping opens the launcher activity with the whole bundle under "notification";
            // SINGLE_TOP reuses an instance already on top.
            val intent = Intent(context, activityClass)
            intent.setAction("LOCAL_NOTIFICATION_ACTION")
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.putExtra("notification", bundle)
            val soundUri: Uri?
            if (BundleUtil.has("playSound", bundle) && !BundleUtil.getBoolean("playSound", bundle)) {
                soundUri = null
            } else {
                var defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                var soundName = BundleUtil.getString("soundName", bundle)
                if (soundName != null) {
                    // "default", in any letter case, keeps the system notification sound; any
                    // other name is looked up as a raw resource.
                    if (!"default".equals(soundName, ignoreCase = true)) {
                        // If the name is not found as given and has an extension, the extension is
                        // dropped and the lookup retried: "beep.mp3" becomes "beep".
                        if (context.getResources().getIdentifier(soundName, "raw", context.getPackageName()) == 0
                            && soundName.contains(".")
                        ) {
                            soundName = soundName.substring(0, soundName.lastIndexOf('.'))
                        }
                        val identifier = context.getResources().getIdentifier(soundName, "raw", context.getPackageName())
                        defaultUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + identifier)
                    }
                } else {
                    soundName = "default"
                }
                if (sdkInt >= Build.VERSION_CODES.O) {
                    channelId = channelId + "-" + soundName
                }
                builder.setSound(defaultUri)
                soundUri = defaultUri
            }
            // On O and later, the sound belongs to the channel, so the builder's sound is cleared;
            // below O it stays unless sound was turned off.
            if (soundUri == null || sdkInt >= Build.VERSION_CODES.O) {
                builder.setSound(null)
            }
            // Same present-or-true rule as groupSummary.
            if (BundleUtil.has("ongoing", bundle) || BundleUtil.getBoolean("ongoing", bundle)) {
                builder.setOngoing(BundleUtil.getBoolean("ongoing", bundle))
            }
            builder.prepare()
            val color = BundleUtil.getString("color", bundle)
            if (color != null) {
                // An unparseable color throws IllegalArgumentException and is reported by the
                // outer catch.
                builder.setColor(Color.parseColor(color))
            }
            val notificationId = Integer.parseInt(BundleUtil.getString("id", bundle))
            // The notification id doubles as the request code, so the tap intent of each
            // notification id gets its own PendingIntent.
            val contentIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_IMMUTABLE)
            val manager = getNotificationManager()
            val noVibration = longArrayOf(0L)
            val vibration: LongArray
            // Vibration is off only for an explicit false and yields the pattern {0}, with no
            // channel suffix. Otherwise a missing or 0 duration gives 250 ms; "vibrateDuration"
            // 500 gives pattern {0, 500} and suffix "-500".
            if (BundleUtil.has("vibrate", bundle) && !BundleUtil.getBoolean("vibrate", bundle)) {
                vibration = noVibration
            } else {
                val hasDuration = BundleUtil.has("vibrateDuration", bundle)
                var duration = 250L
                val requested: Long = if (hasDuration) BundleUtil.getVibrateDuration(bundle) else 250L
                if (requested != 0L) {
                    duration = requested
                }
                channelId = channelId + "-" + duration
                val pattern = longArrayOf(0L, duration)
                builder.setVibrate(pattern)
                vibration = pattern
            }
            if (sdkInt >= Build.VERSION_CODES.O) {
                val shortcutId = BundleUtil.getString("shortcutId", bundle)
                if (shortcutId != null) {
                    builder.setShortcutId(shortcutId)
                }
            }
            val requestedChannelId = BundleUtil.getString("channelId", bundle)
            // A caller-supplied "channelId" replaces the derived one. If that channel already
            // exists, createChannel leaves it as it is, so its stored sound and vibration apply.
            val finalChannelId: String = requestedChannelId ?: channelId
            createChannel(
                manager, finalChannelId, BundleUtil.getString("channelName", bundle),
                BundleUtil.getString("channelDescription", bundle), soundUri, importance, vibration
            )
            builder.channelId = finalChannelId
            builder.setContentIntent(contentIntent)

            var actions: JSONArray?
            try {
                // A malformed actions string stops the whole send when a reply exists; without a
                // reply, the actions are dropped and posting goes on.
                actions = if (BundleUtil.getString("actions", bundle) != null) JSONArray(BundleUtil.getString("actions", bundle)) else null
            } catch (exception: Exception) {
                if (reply != null) {
                    reply.error(TextUtil.errorCode(3), exception.message, exception.cause)
                    return
                }
                actions = null
            }
            if (actions != null) {
                var i = 0
                // Each action gets its own broadcast whose action string ends in the index. The
                // PendingIntents share the notification id as request code yet stay distinct. A
                // non-string element is skipped but still uses up its index.
                while (i < actions.length()) {
                    val action: String
                    try {
                        action = actions.getString(i)
                    } catch (exception: Exception) {
                        i++
                        continue
                    }
                    val actionIntent = Intent(context, HmsLocalNotificationActionsReceiver::class.java)
                    actionIntent.setAction(context.getPackageName() + ".ACTION_" + i)
                    actionIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    // The shared bundle's "action" key is overwritten on every pass, so each
                    // intent is given the current action name at the moment it is built.
                    bundle.putString("action", action)
                    actionIntent.putExtra("notification", bundle)
                    actionIntent.setPackage(context.getPackageName())
                    val broadcast = PendingIntent.getBroadcast(context, notificationId, actionIntent, PendingIntent.FLAG_IMMUTABLE)
                    val notificationAction = ActionBuilder(action, broadcast).build()
                    builder.actions.add(notificationAction)
                    i++
                }
            }

            val id = BundleUtil.getString("id", bundle)
            // A fired scheduled notification is no longer pending, so its stored JSON entry under
            // the same id is removed.
            if (preferences.getString(id, null) != null) {
                val editor = preferences.edit()
                editor.remove(BundleUtil.getString("id", bundle))
                editor.apply()
            }
            // Posting and the success reply are both skipped only when the app is in the
            // foreground and "dontNotifyInForeground" is true; the repeat is still scheduled.
            if (!(AppState.isInForeground(context) && BundleUtil.getBoolean("dontNotifyInForeground", bundle))) {
                val built = builder.build()
                built.defaults = built.defaults or Notification.DEFAULT_LIGHTS
                if (BundleUtil.has("tag", bundle)) {
                    manager!!.notify(BundleUtil.getString("tag", bundle), notificationId, built)
                } else {
                    manager!!.notify(notificationId, built)
                }
                if (reply != null) {
                    try {
                        // A failure to build the reply JSON is only logged; the notification stays
                        // posted.
                        reply.success(NotificationAttributes(bundle).toJson().toString())
                    } catch (exception: Exception) {
                        Log.d(primary as String, "Error while sending notification arguments")
                    }
                }
            }
            scheduleRepeat(bundle)
        } catch (exception: RuntimeException) {
            if (exception !is NullPointerException && exception !is IllegalArgumentException
                && exception !is IllegalStateException
            ) {
                throw exception
            }
            reply?.error(TextUtil.errorCode(3), exception.message, exception.cause)
        }
    }

    /**
     * Computes the next fire time from "repeatType" and writes it back into the bundle before
     * rescheduling. Example: "Hour" with fireDate 1,000,000 gives 4,600,000. A fireDate of 0
     * counts from now. "custom_time" with repeatTime 0 or less, an unknown type, or no type ends
     * the repeat.
     */
    fun scheduleRepeat(bundle: Bundle) {
        val repeatType = bundle.getString("repeatType")
        val repeatTime = bundle.getDouble("repeatTime").toLong()
        val nextFireDate: Long
        if (repeatType != null) {
            var fireDate = bundle.getDouble("fireDate").toLong()
            if (fireDate == 0L) {
                fireDate = Date().getTime()
            }
            // Lowercasing with a fixed English locale keeps type names such as "minute" stable
            // under locales with different case rules.
            nextFireDate = when (repeatType.lowercase(Locale.ENGLISH)) {
                "custom_time" -> if (repeatTime <= 0L) 0L else fireDate + repeatTime
                "minute" -> fireDate + DateUtils.MINUTE_IN_MILLIS
                "day" -> fireDate + DateUtils.DAY_IN_MILLIS
                "hour" -> fireDate + DateUtils.HOUR_IN_MILLIS
                "week" -> fireDate + DateUtils.WEEK_IN_MILLIS
                else -> 0L
            }
        } else {
            nextFireDate = 0L
        }
        if (nextFireDate == 0L) {
            return
        }
        bundle.putDouble("fireDate", nextFireDate.toDouble())
        // The null reply skips argument validation in scheduleNotification.
        scheduleNotification(bundle, null)
    }

    /**
     * Stores the notification's JSON under its id, then sets an exact wake-up alarm for
     * "fireDate". Invalid arguments return an empty string. Otherwise it returns the attributes
     * JSON, even when no alarm could be built.
     */
    fun scheduleNotification(bundle: Bundle, reply: ResultReply?): String {
        if (hasInvalidArguments(bundle, reply, "SCHEDULED")) {
            return ""
        }
        val attributes = NotificationAttributes(bundle)
        val editor = (tertiary as SharedPreferences).edit()
        val json = attributes.toJson().toString()
        editor.putString(attributes.id, json)
        editor.apply()
        val fireDate = bundle.getDouble("fireDate").toLong()
        val allowWhileIdle = BundleUtil.getBoolean("allowWhileIdle", bundle)
        // A past fire date is only logged; the alarm manager fires a past exact alarm right away,
        // so the notification still appears.
        if (Date().getTime() > fireDate) {
            Log.e(primary as String, "Scheduled time is earlier than now, fire immediately")
        }
        val alarmIntent = buildAlarmIntent(bundle)
        if (alarmIntent != null) {
            // allowWhileIdle picks the variant that can also fire during device idle (Doze); both
            // use wall-clock time in milliseconds.
            if (allowWhileIdle) {
                ((secondary as Context).getSystemService(Context.ALARM_SERVICE) as AlarmManager)
                    .setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, fireDate, alarmIntent)
            } else {
                ((secondary as Context).getSystemService(Context.ALARM_SERVICE) as AlarmManager)
                    .setExact(AlarmManager.RTC_WAKEUP, fireDate, alarmIntent)
            }
        }
        return NotificationAttributes(bundle).toJson().toString()
    }

    /**
     * Passes the URI and list to the tab service proxy with an empty bundle; a RemoteException is
     * dropped silently.
     */
    fun notifyRemote(uri: Uri, list: ArrayList<*>) {
        val bundle = Bundle()
        try {
            val service = primary as TabService
            val callback = secondary as TabCallback
            (service as TabServiceProxy).mayLaunchUrl(callback, uri, bundle, list)
        } catch (remoteException: RemoteException) {
        }
    }

    fun getNotificationManager(): NotificationManager? {
        return (secondary as Context).getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
    }

    /**
     * Fallback for keys no responder took. On key down, while the IME is accepting text and a
     * connection exists, it handles arrows, Enter in single-line fields, and printable characters
     * itself. An event not handled there goes to the root view, marked in the redispatch set. A
     * null host does nothing.
     */
    fun redispatchKeyEvent(event: KeyEvent) {
        val redispatched = secondary as HashSet<KeyEvent>
        val host = tertiary as KeyEventHost?
        if (host != null) {
            val view = host as HostView
            val textInput = view.textInputPlugin
            val acceptingText = textInput.ime.isAcceptingText()
            var handled = false
            if (acceptingText) {
                val connection = textInput.inputConnection
                if (connection != null) {
                    val editable = connection.editable
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                            // Shift state is passed on so that arrows extend the selection instead
                            // of only moving the cursor.
                            handled = connection.handleHorizontalMovement(true, event.isShiftPressed())
                        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            handled = connection.handleHorizontalMovement(false, event.isShiftPressed())
                        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                            handled = connection.handleVerticalMovement(true, event.isShiftPressed())
                        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                            handled = connection.handleVerticalMovement(false, event.isShiftPressed())
                        } else if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER)
                            && (connection.editorInfo.inputType and InputType.TYPE_TEXT_FLAG_MULTI_LINE) == 0
                        ) {
                            connection.performEditorAction(connection.editorInfo.imeOptions and EditorInfo.IME_MASK_ACTION)
                            handled = true
                        } else {
                            val selectionStart = Selection.getSelectionStart(editable)
                            val selectionEnd = Selection.getSelectionEnd(editable)
                            val unicodeChar = event.getUnicodeChar()
                            // getUnicodeChar returns 0 for non-printing keys, and a negative
                            // selection means there is none, so both skip insertion.
                            if (selectionStart >= 0 && selectionEnd >= 0 && unicodeChar != 0) {
                                val min = Math.min(selectionStart, selectionEnd)
                                val max = Math.max(selectionStart, selectionEnd)
                                // The edit is batched so the IME sees one change. Example: with
                                // selection 7..3 and key 'a', text 3..7 is deleted, 'a' is
                                // inserted at 3 and the cursor lands at 4.
                                connection.beginBatchEdit()
                                if (min != max) {
                                    editable.delete(min, max)
                                }
                                editable.insert(min, unicodeChar.toChar().toString())
                                val cursor = min + 1
                                connection.setSelection(cursor, cursor)
                                connection.endBatchEdit()
                                handled = true
                            }
                        }
                    }
                }
            }
            if (!handled) {
                // Marking the event first lets handleKeyEvent recognize its return trip and answer
                // false.
                redispatched.add(event)
                view.rootView.dispatchKeyEvent(event)
                // If the mark is still there after dispatch, the event never came back through
                // handleKeyEvent, because something earlier in the view tree consumed it.
                if (redispatched.remove(event)) {
                    Log.w("KeyboardManager", "A redispatched key event was consumed before reaching KeyboardManager")
                }
            }
        }
    }

    /**
     * Records the latest layout info for each activity and notifies only that activity's
     * listeners. Equal info returns early without notifying anyone. The weak map drops entries
     * once an activity is no longer referenced.
     */
    fun updateLayoutInfo(activity: Activity, info: LayoutInfo) {
        val infos = tertiary as WeakHashMap<Activity, LayoutInfo>
        val lock = secondary as ReentrantLock
        lock.lock()
        try {
            // The map check and update run under the lock; the listener calls below run after
            // unlock, so a listener never holds it.
            if (info.equals(infos.get(activity))) {
                return
            }
            infos.put(activity, info)
        } finally {
            lock.unlock()
        }
        for (listener in ((primary as Dispatcher).target as LayoutComponent).listeners) {
            if (!listener.activity.equals(activity)) {
                continue
            }
            listener.lastInfo = info
            listener.consumer.accept(info)
        }
    }

    // Removes the node from the doubly linked list held in secondary (head) and tertiary (tail).
    @Synchronized
    fun unlink(node: Node) {
        // Works for any position: the head (secondary) moves to the next node and the tail
        // (tertiary) to the previous one. Unlinking the only node leaves both null.
        val previous = node.previous
        val next = node.next
        if (previous != null) {
            previous.next = next
        }
        if (next != null) {
            next.previous = previous
        }
        // Clearing the node's own links detaches it fully, so it can be reinserted without stale
        // neighbours.
        node.previous = null
        node.next = null
        if (node === secondary) {
            secondary = next
        }
        if (node === tertiary) {
            tertiary = previous
        }
    }

    /**
     * Returns the list only for values written with the shorter marker prefix that setStringList
     * adds, minus values that carry the "!" variant. The stored string is decoded with the codec
     * in tertiary, and only String elements are kept. Anything else, or a missing key, returns
     * null.
     */
    override fun getStringList(key: String, options: PrefsOptions): ArrayList<*>? {
        val preferences: SharedPreferences = getPreferences(options)
        if (preferences.contains(key)) {
            // getString throws ClassCastException if a non-string value is stored under this key.
            val string: String = preferences.getString(key, "")!!
            if (string.startsWith("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu")
                && !string.startsWith("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu!")
            ) {
                val list = PrefsHelper.decode(
                    preferences.getString(key, ""),
                    tertiary as ListCodec
                ) as List<*>?
                if (list != null) {
                    val arrayList = ArrayList<Any?>()
                    for (next in list) {
                        if (next is String) {
                            arrayList.add(next)
                        }
                    }
                    return arrayList
                }
            }
        }
        return null
    }

    /**
     * Releases the styled attributes from obtainStyled; no other lookup may use this instance
     * after this call.
     */
    fun recycle() {
        (primary as TypedArray).recycle()
    }

    override fun setDouble(key: String, value: Double, options: PrefsOptions) {
        // Doubles are stored as strings behind their own marker prefix; 1.5 is stored as that
        // prefix followed by "1.5", and getDouble decodes it back.
        getPreferences(options).edit().putString(key, "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBEb3VibGUu" + value).apply()
    }

    /**
     * Returns every UpdateOp to the pool in primary, then empties the list, so the caller's list
     * holds no released items.
     */
    fun releaseItems(list: ArrayList<*>) {
        val size = list.size
        for (i in 0 until size) {
            val op = list[i] as UpdateOp
            (primary as Pool).release(op)
        }
        list.clear()
    }

    /**
     * When the task finishes, its key leaves the pending registry under the registry's own lock.
     * The timeout future is then cancelled without interrupting a running task.
     */
    override fun onComplete(task: Task) {
        val registry = secondary as PendingRegistry
        val key = primary as String
        val future: Future<*> = tertiary as ScheduledFuture<*>
        synchronized(registry.pending) {
            registry.pending.remove(key)
        }
        future.cancel(false)
    }

    /**
     * tertiary being non-null means the isolate was already started, so a second call only logs.
     * The start itself is posted to the main thread with the singleton's loader.
     */
    fun startBackgroundIsolate(callbackHandle: Long, registry: Registry) {
        if (tertiary != null) {
            Log.e("FLTFireBGExecutor", "Background isolate already started.")
            return
        }
        val loader = getInstance().primary as Loader
        val handler = Handler(Looper.getMainLooper())
        handler.post(IsolateStarter(this, loader, handler, registry, callbackHandle))
    }

    /**
     * When the server request fails, cached URLs, if any, are returned as a success; otherwise the
     * callback gets failure code -3. URLs are anonymized before they are logged.
     */
    override fun onRequestFailed() {
        val callback = tertiary as IQueryUrlsCallBack
        val serviceName = primary as String
        val cachedUrls = secondary as Map<String, String>
        if (!cachedUrls.isEmpty()) {
            Logger.i(
                "a", "GrsClientManager.ayncGetGrsUrls: Return [%s] Urls: %s", serviceName,
                StringUtils.anonymizeMessage(JSONObject(cachedUrls).toString())
            )
            callback.onCallBackSuccess(cachedUrls)
            return
        }
        Logger.i("a", "GrsClientManager.ayncGetGrsUrls\uff1aReturn [%s] Urls is Empty", serviceName)
        callback.onCallBackFail(-3)
    }

    /**
     * Puts in only the colors that were set; null slots leave their keys out of the bundle
     * entirely.
     */
    fun toBundle(): Bundle {
        val bundle = Bundle()
        val toolbarColor = primary as Int?
        if (toolbarColor != null) {
            bundle.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", toolbarColor)
        }
        val navigationBarColor = secondary as Int?
        if (navigationBarColor != null) {
            bundle.putInt("androidx.browser.customtabs.extra.NAVIGATION_BAR_COLOR", navigationBarColor)
        }
        val dividerColor = tertiary as Int?
        if (dividerColor != null) {
            bundle.putInt("androidx.browser.customtabs.extra.NAVIGATION_BAR_DIVIDER_COLOR", dividerColor)
        }
        return bundle
    }

    /**
     * setInt stores a long, but a value stored as an int makes getLong throw ClassCastException,
     * so it is read as int and widened.
     */
    override fun getInt(key: String, options: PrefsOptions): Long? {
        val preferences = getPreferences(options)
        if (preferences.contains(key)) {
            val value: Long = try {
                preferences.getLong(key, 0L)
            } catch (exception: ClassCastException) {
                preferences.getInt(key, 0).toLong()
            }
            return value
        }
        return null
    }

    /**
     * Hands the code and response to PendingResultImpl.a, reads the result back through
     * PendingResultImpl.b, and sends message 1 with the callback and result to the handler. The
     * callback therefore runs on the handler's looper.
     */
    override fun onResult(code: Int, response: com.huawei.hms.core.aidl.i_2?) {
        val pending = tertiary as PendingResultImpl<*, *>
        PendingResultImpl.a(pending, code, response)
        val handler: Handler = primary as CallbackHandler
        val callback = secondary as ResultCallback<*>
        val result: Result = PendingResultImpl.b(pending)
        handler.sendMessage(handler.obtainMessage(1, Pair(callback, result)))
    }

    /**
     * Collects the upstream source through a MappingSink built from the mapper and store options.
     * COROUTINE_SUSPENDED must be returned as is so the caller suspends; any finished result
     * becomes Unit.
     */
    override fun collect(sink: FlowSink, continuation: Continuation<Any?>): Any? {
        val result = (primary as FlowSource).collect(
            MappingSink(sink, secondary as KeyMapper, tertiary as StoreOptions),
            continuation
        )
        if (result === COROUTINE_SUSPENDED) {
            return result
        }
        return Unit
    }

    /**
     * Creates a new JobScheduler on every call from the three providers; nothing is cached.
     */
    override fun get(): Any {
        val context = (primary as Provider<*>).get() as Context
        val eventStore = (secondary as Provider<*>).get() as EventStore
        val config = (tertiary as InstanceProvider<*>).get() as ScheduleConfig
        return JobScheduler(context, eventStore, config)
    }

    /**
     * Returns the raw stored string, including any marker prefix; the contains check makes a
     * missing key return null rather than "".
     */
    override fun getString(key: String, options: PrefsOptions): String? {
        val preferences = getPreferences(options)
        if (preferences.contains(key)) {
            return preferences.getString(key, "")
        }
        return null
    }

    /**
     * Decodes every allowed, non-null entry with the codec in tertiary, so marked doubles and
     * lists come back as values rather than raw strings. A null allow list is passed on as null.
     */
    override fun getAll(allowList: List<String>?, options: PrefsOptions): Map<String, Any> {
        val all = getPreferences(options).getAll()
        val result = HashMap<String, Any>()
        for (entry in all.entries) {
            if (PrefsHelper.isAllowed(entry.key, entry.value, allowList?.toSet())) {
                val value = entry.value
                if (value != null) {
                    val key = entry.key
                    val decoded = PrefsHelper.decode(value, tertiary as ListCodec) as Any
                    result.put(key, decoded)
                }
            }
        }
        return result
    }

    /**
     * The default of true is never returned, because a missing key is caught by contains.
     */
    override fun getBool(key: String, options: PrefsOptions): Boolean? {
        val preferences = getPreferences(options)
        if (preferences.contains(key)) {
            return preferences.getBoolean(key, true)
        }
        return null
    }

    override fun setString(key: String, value: String, options: PrefsOptions) {
        getPreferences(options).edit().putString(key, value).apply()
    }

    /**
     * Lists the keys that pass the allow-list check, in the order getAll's map iterates them.
     */
    override fun getKeys(allowList: List<String>?, options: PrefsOptions): List<String> {
        val all = getPreferences(options).getAll()
        val filtered = LinkedHashMap<String, Any?>()
        for (entry in all.entries) {
            val key = entry.key
            if (PrefsHelper.isAllowed(key, entry.value, allowList?.toSet())) {
                filtered.put(entry.key, entry.value)
            }
        }
        return filtered.keys.toList()
    }

    /**
     * Stores the string exactly as given; no prefix is added here, unlike setStringList.
     */
    override fun setEncodedStringList(key: String, value: String, options: PrefsOptions) {
        getPreferences(options).edit().putString(key, value).apply()
    }

    /**
     * Prefers URLs parsed from the server response, then falls back to cached URLs; if both are
     * empty, the callback fails with code -5.
     */
    override fun onResponse(response: GrsResponse) {
        val cachedUrls = secondary as Map<String, String>
        val callback = tertiary as IQueryUrlsCallBack
        val body = response.body
        val serviceName = primary as String
        val urls = BasicChannel.parseUrls(body, serviceName)
        if (!urls.isEmpty()) {
            Logger.i(
                "a",
                "GrsClientManager.ayncGetGrsUrls: Get URL from Current Called GRS Server Return [%s] Urls: %s",
                serviceName,
                StringUtils.anonymizeMessage(JSONObject(urls).toString())
            )
            callback.onCallBackSuccess(urls)
            return
        }
        if (!cachedUrls.isEmpty()) {
            Logger.i(
                "a", "GrsClientManager.ayncGetGrsUrls: Return [%s][%s] Url: %s", serviceName,
                StringUtils.anonymizeMessage(JSONObject(cachedUrls).toString())
            )
            callback.onCallBackSuccess(cachedUrls)
            return
        }
        Logger.i("a", "GrsClientManager.ayncGetGrsUrls\uff1aReturn [%s] Urls is Empty", serviceName)
        callback.onCallBackFail(-5)
    }

    /**
     * Keys are collected first and then removed through one editor, so the map being read is never
     * changed during the loop, and one apply commits all removals.
     */
    override fun clear(allowList: List<String>?, options: PrefsOptions) {
        val preferences = getPreferences(options)
        val editor = preferences.edit()
        val all = preferences.getAll()
        val keys = ArrayList<String>()
        for (key in all.keys) {
            if (PrefsHelper.isAllowed(key, all.get(key), allowList?.toSet())) {
                keys.add(key)
            }
        }
        for (key in keys) {
            editor.remove(key)
        }
        editor.apply()
    }

    /**
     * Handles only the background "initialized" call. It sets the ready flag, replays each intent
     * queued in the service's static field m to handleBackgroundMessage on field n with no latch,
     * clears the queue and replies true. Every other method replies notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: MethodResult) {
        if (call.method == "MessagingBackground#initialized") {
            (primary as AtomicBoolean).set(true)
            Log.i("FLTFireMsgService", "FlutterFirebaseMessagingBackgroundService started!")
            val pending = FlutterFirebaseMessagingBackgroundService.m
            // Replay and clear run under the queue's lock, so an intent queued at the same moment
            // is not lost between them.
            synchronized(pending) {
                for (intent in pending) {
                    FlutterFirebaseMessagingBackgroundService.n.handleBackgroundMessage(intent, null)
                }
                FlutterFirebaseMessagingBackgroundService.m.clear()
            }
            result.success(true)
            return
        }
        result.notImplemented()
    }

    override fun getDouble(key: String, options: PrefsOptions): Double? {
        val preferences = getPreferences(options)
        if (preferences.contains(key)) {
            // The stored string must decode to a Double; a value written by another setter makes
            // this cast throw.
            return PrefsHelper.decode(preferences.getString(key, ""), tertiary as ListCodec) as Double
        }
        return null
    }

    override fun setBool(key: String, value: Boolean, options: PrefsOptions) {
        getPreferences(options).edit().putBoolean(key, value).apply()
    }

    /**
     * Runs the event-channel protocol. "listen" installs a new sink, first cancelling any active
     * stream, and replies success or an error. "cancel" closes the active stream or replies that
     * none exists. Any other method gets a null reply.
     */
    override fun onMessage(message: ByteBuffer?, reply: BinaryReply) {
        val activeSink = secondary as AtomicReference<StreamSink?>
        val handler = primary as StreamHandler
        val channel = tertiary as EventChannel
        val name = channel.name
        val codec = channel.codec
        val method = codec.decodeMethodCall(message).method
        if (method == "listen") {
            val sink = StreamSink(this)
            // getAndSet swaps in the new sink atomically, so a previous listener is cancelled
            // exactly once; a failure to cancel is logged and listening goes on.
            if (activeSink.getAndSet(sink) != null) {
                try {
                    handler.onCancel()
                } catch (exception: RuntimeException) {
                    Log.e("EventChannel#" + name, "Failed to close existing event stream", exception)
                }
            }
            try {
                handler.onListen(sink)
                reply.reply(codec.encodeSuccess(null))
            } catch (exception: RuntimeException) {
                // If onListen throws, the sink is cleared so that a later "cancel" reports no
                // active stream.
                activeSink.set(null)
                Log.e("EventChannel#" + name, "Failed to open event stream", exception)
                reply.reply(codec.encodeError("error", exception.message, null))
            }
        } else {
            if (method != "cancel") {
                reply.reply(null)
                return
            }
            if (activeSink.getAndSet(null) != null) {
                try {
                    handler.onCancel()
                    reply.reply(codec.encodeSuccess(null))
                } catch (exception: RuntimeException) {
                    Log.e("EventChannel#" + name, "Failed to close event stream", exception)
                    reply.reply(codec.encodeError("error", exception.message, null))
                }
            } else {
                reply.reply(codec.encodeError("error", "No active stream to cancel", null))
            }
        }
    }

    override fun setInt(key: String, value: Long, options: PrefsOptions) {
        getPreferences(options).edit().putLong(key, value).apply()
    }

    /**
     * Reports how a list value is encoded. The "!" variant must be tested first, since it also
     * starts with the shorter prefix. The "!" form returns the whole string as JSON_ENCODED, the
     * plain prefix PLATFORM_ENCODED, any other string UNEXPECTED_STRING, and a missing key null.
     */
    override fun getStringListType(key: String, options: PrefsOptions): ListResult? {
        val preferences = getPreferences(options)
        if (preferences.contains(key)) {
            val string: String = preferences.getString(key, "")!!
            if (string.startsWith("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu!")) {
                return ListResult(string, ListEncoding.JSON_ENCODED)
            }
            if (string.startsWith("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu")) {
                return ListResult(null, ListEncoding.PLATFORM_ENCODED)
            }
            return ListResult(null, ListEncoding.UNEXPECTED_STRING)
        }
        return null
    }

    override fun toString(): String {
        // Only kinds 7, 12 and 14 build their own text; every other kind uses the default object
        // text.
        when (kind) {
            7 -> {
                val sb: StringBuilder = StringBuilder(128)
                sb.append("FragmentManager{")
                sb.append(Integer.toHexString(System.identityHashCode(this)))
                sb.append(" in ")
                sb.append("null")
                sb.append("}}")
                return sb.toString()
            }

            // Shows the bucket's own text followed by the number of entries in the list held in
            // tertiary.
            12 -> return ((secondary as Bucket).toString()) + ", hidden list:" + (tertiary as ArrayList<*>).size
            14 -> {
                val sb2: StringBuilder = StringBuilder("DartCallback( bundle path: ")
                sb2.append(primary as String)
                sb2.append(", library path: ")
                val info =
                    tertiary as FlutterCallbackInformation
                sb2.append(info.callbackLibraryPath)
                sb2.append(", function: ")
                return TextUtil.appendAll(sb2, info.callbackName, " )")
            }

            else -> return super.toString()
        }
    }

    /**
     * Creates an instance of the class in secondary through whichever allocator the kind 2
     * constructor found; any failure is rethrown with the target type in the message.
     */
    override fun construct(): Any? {
        try {
            return (primary as InstanceAllocator).newInstance(secondary as Class<*>)
        } catch (e: Exception) {
            throw RuntimeException(
                "Unable to invoke no-args constructor for " + (tertiary as Type) + ". Registering an InstanceCreator with Gson for this type may fix this problem.",
                e
            )
        }
    }

    @Throws(IOException::class)
    override fun setStringList(key: String, list: List<String>, options: PrefsOptions) {
        // Writes the shorter marker prefix followed by the codec's encoding, which is the form
        // getStringList accepts.
        val encoded = "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu" + (tertiary as ListCodec).encode(list)
        getPreferences(options).edit().putString(key, encoded).apply()
    }

    companion object {
        @JvmField
        var instance: PushPlugin? = null

        @JvmStatic
        fun getInstance(): PushPlugin {
            // The first call builds a kind 10 instance holding a Loader, a LoaderConfig and the
            // cached thread pool the loader uses; later calls return that same instance.
            if (instance == null) {
                val loaderConfig = LoaderConfig()
                val threadFactory = NamedThreadFactory()
                // Resets the factory's counter to 0 before any thread is made.
                threadFactory.counter = 0
                val newCachedThreadPool = Executors.newCachedThreadPool(threadFactory)
                val loader = Loader(
                    FlutterJNI(),
                    newCachedThreadPool
                )
                val plugin = PushPlugin(10, false)
                plugin.primary = loader
                plugin.secondary = loaderConfig
                plugin.tertiary = newCachedThreadPool
                instance = plugin
            }
            return instance!!
        }

        @JvmStatic
        fun isLoggingEnabled(level: Int): Boolean {
            // Checks the platform log level for the "FragmentManager" tag at the given level.
            if (Log.isLoggable("FragmentManager", level)) {
                return true
            }
            return false
        }

        @JvmStatic
        fun obtainStyled(context: Context, set: AttributeSet?, attrs: IntArray, defStyleAttr: Int): PushPlugin {
            // Builds a kind 20 instance around freshly obtained attributes; the caller must call
            // recycle() when done.
            return PushPlugin(context, context.obtainStyledAttributes(set, attrs, defStyleAttr, 0))
        }

        @JvmStatic
        fun createChannel(
            manager: NotificationManager?,
            channelId: String,
            channelName: String?,
            description: String?,
            soundUri: Uri?,
            importance: Int,
            vibration: LongArray?
        ) {
            // Does nothing below O, with no manager, or when the id already exists. An existing
            // channel keeps its first settings, which is why sendNotification encodes those
            // settings in the id.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || manager == null || manager.getNotificationChannel(channelId) != null) {
                return
            }
            // Missing names and descriptions get fixed defaults, so a channel always has non-null
            // labels.
            val channelDescription = description ?: "Huawei HMS Push"
            val channel = NotificationChannel(
                channelId,
                channelName ?: "huawei-hms-flutter-push-channel", importance
            )
            channel.setDescription(channelDescription)
            channel.enableLights(true)
            channel.enableVibration(true)
            channel.setVibrationPattern(vibration)
            if (soundUri != null) {
                // A sound URI is attached with notification-use audio attributes; with no URI the
                // channel is explicitly silent.
                channel.setSound(soundUri, AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build())
            } else {
                channel.setSound(null, null)
            }
            manager.createNotificationChannel(channel)
        }
    }

    /**
     * Sets only the kind; all three slots stay null until the caller fills them, as getInstance
     * does.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    /**
     * Generic form for any kind: the caller supplies all three slots in the order used by that
     * kind's methods.
     */
    constructor(
        primary: Any?, secondary: Any?,
        tertiary: Any?, kind: Int
    ) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
        this.tertiary = tertiary
    }

    /**
     * Like the generic form but with secondary first and a String for primary; the slots still end
     * up where the other methods read them.
     */
    constructor(secondary: Any?, primary: String, tertiary: Any?, kind: Int) {
        this.kind = kind
        this.secondary = secondary
        this.primary = primary
        this.tertiary = tertiary
    }

    /**
     * Kind 15, the result-listener role: onResult reads the pending result from tertiary, the
     * handler from primary and the callback from secondary.
     */
    constructor(pendingResultImpl: PendingResultImpl<*, *>?, handler: CallbackHandler?, resultCallback: ResultCallback<*>?) {
        kind = 15
        tertiary = pendingResultImpl
        primary = handler
        secondary = resultCallback
    }

    constructor(scopes: Set<*>?, unused: String?, name: String?) {
        kind = 5
        // A null scope set becomes an empty set; otherwise secondary receives an unmodifiable copy
        // of the scopes.
        val scopeSet: Set<*> = if (scopes == null) Collections.EMPTY_SET else Collections.unmodifiableSet(scopes)
        val extras: Map<*, *> = Collections.EMPTY_MAP
        primary = name
        tertiary = AuthDefaults.DEFAULT
        val copy = HashSet<Any?>(scopeSet)
        val iterator = extras.values.iterator()
        if (iterator.hasNext()) {
            iterator.next()!!.javaClass
            throw ClassCastException()
        }
        secondary = Collections.unmodifiableSet(copy)
    }

    constructor(handler: KeyHandler) {
        // Kind 8: an empty container plus the options and settings taken from the handler.
        kind = 8
        primary = Container(0)
        secondary = handler.options as Options
        tertiary = handler.settings as WorkSettings
    }

    constructor(wrapper: ChannelWrapper?) {
        // Kind 12: getChildAt and getChildCount use the wrapper, and toString uses the bucket and
        // the list.
        kind = 12
        primary = wrapper
        secondary = Bucket()
        tertiary = ArrayList<Any?>()
    }

    constructor(context: Context?, attributes: TypedArray?) {
        // Kind 20, the styled-attribute role; tertiary starts null and getFont fills it with a
        // TypedValue.
        kind = 20
        secondary = context
        primary = attributes
    }

    constructor(context: Context) {
        // Kind 0, the notification role: primary is the log tag, and tertiary is the preferences
        // file that holds scheduled notifications by id and the background callback keys.
        kind = 0
        primary = PushPlugin::class.java.simpleName
        secondary = context
        tertiary = context.getSharedPreferences("huawei_hms_flutter_push", Context.MODE_PRIVATE)
    }

    constructor(config: EventConfig?) {
        kind = 11
        // Kind 11: a pool with a capacity argument of 30, which releaseItems returns ops to, and
        // two empty lists.
        primary = Pool(30)
        secondary = ArrayList<Any?>()
        tertiary = ArrayList<Any?>()
    }

    constructor(messenger: DartMessenger?, flutterJNI: FlutterJNI?) {
        // Kind 16: registers a dispatcher on the accessibility channel that points back to this
        // instance, and keeps the JNI for the semantics-action methods.
        kind = 16
        val dispatcher = Dispatcher(15, this)
        val channel = BasicChannel(messenger, "flutter/accessibility", StandardCodec.INSTANCE, null)
        primary = channel
        channel.setHandler(dispatcher)
        secondary = flutterJNI
    }

    constructor(kind: Int) {
        this.kind = kind
        // Kind 9 gets a sparse array, 17 a concurrent queue and 23 the flag used by onMethodCall.
        // Every other kind gets a list, a registry and a counter.
        when (kind) {
            9 -> primary = SparseArray<Any?>()
            17 -> primary = ConcurrentLinkedQueue<Any?>()
            23 -> primary = AtomicBoolean(false)
            else -> {
                primary = ArrayList<Any?>()
                secondary = Registry(6)
                tertiary = AtomicInteger()
            }
        }
    }

    constructor(host: KeyEventHost) {
        // Kind 13, key routing: an empty redispatch set, the host, and two responders sharing the
        // host's messenger. The new dispatcher targets this instance.
        kind = 13
        secondary = HashSet<KeyEvent>()
        tertiary = host
        val view = host as HostView
        primary = arrayOf<KeyResponder>(
            ChannelKeyResponder(view.binaryMessenger),
            KeyHandler(ChannelWrapper(view.binaryMessenger))
        )
        Dispatcher(view.binaryMessenger).target = this
    }

    constructor(channel: EventChannel?, handler: StreamHandler?) {
        // Kind 18: onMessage expects the channel in tertiary, no active sink at start, and the
        // stream handler in primary.
        kind = 18
        tertiary = channel
        secondary = AtomicReference<StreamSink?>(null)
        primary = handler
    }

    constructor(type: Class<*>?, genericType: Type?) {
        // Kind 2: picks the first allocator that works, in order: the Unsafe allocateInstance
        // method, ObjectStreamClass's constructor-id instantiation, ObjectInputStream's
        // newInstance, and otherwise an unsupported allocator. None of them runs the class's
        // constructor.
        kind = 2
        secondary = type
        tertiary = genericType
        var allocator: InstanceAllocator
        try {
            val unsafeClass = Class.forName("sun.misc.Unsafe")
            val declaredField = unsafeClass.getDeclaredField("theUnsafe")
            declaredField.isAccessible = true
            val unsafe = declaredField.get(null)
            val method = unsafeClass.getMethod("allocateInstance", Class::class.java)
            allocator = UnsafeAllocator(method, unsafe)
        } catch (exception: Exception) {
            try {
                val getConstructorId = ObjectStreamClass::class.java.getDeclaredMethod("getConstructorId", Class::class.java)
                getConstructorId.isAccessible = true
                // The constructor id is read for Object, so instances are created without running
                // any constructor of the target class.
                val constructorId = getConstructorId.invoke(null, Any::class.java) as Int
                val newInstance = ObjectStreamClass::class.java.getDeclaredMethod(
                    "newInstance", Class::class.java, Int::class.javaPrimitiveType
                )
                newInstance.isAccessible = true
                allocator = ConstructorIdAllocator(constructorId, newInstance)
            } catch (exception2: Exception) {
                try {
                    val newInstance = ObjectInputStream::class.java.getDeclaredMethod(
                        "newInstance", Class::class.java, Class::class.java
                    )
                    newInstance.isAccessible = true
                    allocator = StreamAllocator(newInstance)
                } catch (exception3: Exception) {
                    allocator = UnsupportedAllocator()
                }
            }
        }
        primary = allocator
    }

    constructor(messenger: Messenger, context: Context, listCodec: ListCodec?) {
        // Kind 28, the preferences API: registers this instance on the messenger under
        // "shared_preferences". Setup failures are only logged, so calls would then never arrive.
        kind = 28
        primary = messenger
        secondary = context
        tertiary = listCodec
        try {
            PrefsAsyncApi.setUp(
                messenger,
                this,
                "shared_preferences"
            )
        } catch (exception: Exception) {
            Log.e(
                "SharedPreferencesPlugin",
                "Received exception while setting up " + "SharedPreferencesBackend",
                exception
            )
        }
    }

    constructor(service: io.flutter.plugins.firebase.messaging.a_2?) {
        // Kind 24: keeps the service and adds a single-thread executor and a main-thread handler.
        kind = 24
        tertiary = service
        primary = Executors.newSingleThreadExecutor()
        secondary = Handler(Looper.getMainLooper())
    }

    constructor(dispatcher: Dispatcher?) {
        // Kind 19: updateLayoutInfo uses the dispatcher, a lock, and a weak per-activity map of
        // the last layout info.
        kind = 19
        primary = dispatcher
        secondary = ReentrantLock()
        tertiary = WeakHashMap<Activity, LayoutInfo>()
    }
}
