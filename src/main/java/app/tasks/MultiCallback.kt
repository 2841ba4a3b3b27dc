/*
 * Adapts one object to many callback interfaces: the `kind` value fixed at construction picks
 * which branch of each method runs, and `first` and `second` are cast to the types that branch
 * needs. Some methods ignore `kind` and always cast the same way: handleSurfaceRequest,
 * onAuthResult, updateInputFormat, then and applyTo. The two secondary constructors set kind 9 or
 * 12 so that attach() starts GL renderer setup on the matching processor. A caller must pair each
 * kind with matching `first` and `second` objects, because a mismatch is only detected as a
 * ClassCastException when the method runs.
 */
package app.tasks

import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import android.os.SystemClock
import android.os.Trace
import android.view.Surface

import async.PendingResult

import auth.ResultParser

import builders.SignInResult

import camera.FailureHandler
import camera.SessionCloser
import camera.SyncSession
import camera.ValueContainer

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseCommonRegistrar

import common.NameVersion

import components.ComponentEntry
import components.InstanceFactory

import core.ClosedSurfaceException
import core.DeferredSurface
import core.ImageProxyReader
import core.ImageReadyListener

import effects.EffectProcessor

import errors.ErrorMapper

import futures.FutureResolver
import futures.ResultCompleter

import gl.GlChecks
import gl.TextureFormat

import images.ReaderWrapper

import instances.InfoExtractor

import io.flutter.plugins.firebase.auth.Result
import io.flutter.plugins.localauth.AuthResult
import io.flutter.plugins.localauth.LocalAuthPlugin

import logging.AppLog

import messaging.IntentTask
import messaging.RequestTracker

import metrics.DropReason

import persistence.DbFunction

import pigeon.webview.CameraInitializer
import pigeon.webview.ImageQueueReader
import pigeon.webview.InitAttempt
import pigeon.webview.PendingSurfaceRequest
import pigeon.webview.RendererConfig
import pigeon.webview.ResultConsumer
import pigeon.webview.StreamSurface
import pigeon.webview.SurfaceInfo
import pigeon.webview.SurfaceRequestHandler

import priorities.EventPriority

import processing.GlProcessor

import scanner.ScannerSession

import storage.EventStore
import storage.GuardedWork
import storage.MetadataEntry
import storage.StoredEvent

import support.AsyncTransform
import support.FutureHelpers
import support.ImmediateResult

import transport.TransportTarget

import ui.RendererInitTask

import upload.Uploader

import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicReference

/**
 * All three properties are read-only, so a given instance always takes the same branch, and
 * constructing one with the wrong argument types succeeds until a method casts them.
 */
class MultiCallback(val kind: Int, val first: Any?, val second: Any?) : GuardedWork,
    FutureResolver, ImageReadyListener, OnCompleteListener<Any?>, Continuation<Any?, Any?>, InstanceFactory,
    SurfaceRequestHandler, AsyncTransform, DbFunction {

    /**
     * Kind 9 selects attach()'s GlProcessor branch, which queues a RendererInitTask.
     */
    constructor(processor: GlProcessor, config: RendererConfig?) : this(9, processor, config)

    /**
     * Kind 12 reaches attach()'s else branch, which handles an EffectProcessor the same way as
     * kind 9.
     */
    constructor(processor: EffectProcessor, config: RendererConfig?) : this(12, processor, config)

    /**
     * Passes the stored `first` object to the listener in `second`, not the incoming reader: kind
     * 3 stores an ImageQueueReader and every other kind a ReaderWrapper.
     */
    override fun onImageReady(reader: ImageProxyReader) {
        when (kind) {
            3 -> {
                val queueReader = first as ImageQueueReader
                val listener = second as ImageReadyListener
                listener.onImageReady(queueReader)
            }
            else -> {
                val wrapper = first as ReaderWrapper
                val listener = second as ImageReadyListener
                listener.onImageReady(wrapper)
            }
        }
    }

    override fun apply(input: Any?): PendingResult {
        when (kind) {
            17 -> {
                val closer = first as SessionCloser
                val surface: DeferredSurface = second as StreamSurface
                // prepare() runs before the surface is closed, and release() is called only after
                // both steps, so its pending result is what this transform yields.
                closer.prepare()
                surface.close()
                return closer.release()
            }
            else -> {
                val session = first as SyncSession
                val surfaces = second as ArrayList<*>?
                val getSurfaceResults = input as List<Any?>?
                AppLog.debug(
                    "SyncCaptureSessionBase",
                    "[" + session + "] getSurface done with results: " + getSurfaceResults
                )
                val result: ImmediateResult
                // The `!!` means a null input throws NullPointerException instead of producing a
                // failed result.
                if (getSurfaceResults!!.isEmpty()) {
                    result = ImmediateResult(
                        IllegalArgumentException(
                            "Unable to open capture session without surfaces"
                        ),
                        1
                    )
                } else if (getSurfaceResults.contains(null)) {
                    // Relies on the results being in the same order as `surfaces`: for results [a,
                    // null, c], indexOf(null) is 1, so the exception names surfaces[1].
                    result = ImmediateResult(
                        ClosedSurfaceException(
                            "Surface closed",
                            surfaces!![getSurfaceResults.indexOf(null)] as DeferredSurface
                        ),
                        1
                    )
                } else {
                    // When every lookup produced a surface, the same list is passed on as a
                    // completed result.
                    result = FutureHelpers.immediate(getSurfaceResults)
                }
                return result
            }
        }
    }

    override fun execute(): Any? {
        when (kind) {
            19 -> {
                val uploader = first as Uploader
                val ids = second as Iterable<*>
                val store = uploader.eventStore
                // With no ids, neither the database nor the DELETE statement is touched.
                if (ids.iterator().hasNext()) {
                    val statement = "DELETE FROM events WHERE _id in " + EventStore.toIdList(ids)
                    store.openDatabase().compileStatement(statement).execute()
                }
                // Both branches return null, so the guarded work's only effect is its side effect.
                return null
            }
            else -> {
                val uploader = first as Uploader
                for (entry in (second as HashMap<*, *>).entries) {
                    val recorder = uploader.dropRecorder
                    // Each map value must be an Int, and it is widened to the Long count the
                    // recorder takes; any other value type throws before later entries are
                    // recorded.
                    val count = (entry.value as Int).toLong()
                    val reason = DropReason.INVALID_PAYLOD
                    val key = entry.key as String?
                    recorder.recordDropped(count, reason, key)
                }
                return null
            }
        }
    }

    override fun handleSurfaceRequest(request: PendingSurfaceRequest) {
        val session = first as ScannerSession
        val executor = second as Executor?
        val resolution = request.resolution
        // Exits without providing a surface only when both camera and preview are null; if either
        // is set, `textureEntry!!` is dereferenced and throws when it is missing.
        if (session.camera == null && session.preview == null) {
            return
        }
        val texture = session.textureEntry!!.surfaceTexture()
        // The texture's buffer is sized to the requested resolution before the Surface wraps it,
        // so frames written to the surface have that size.
        texture.setDefaultBufferSize(resolution.width, resolution.height)
        request.provide(Surface(texture), executor, ResultConsumer(4))
    }

    fun onAuthResult(result: AuthResult) {
        val plugin = first as LocalAuthPlugin
        val callback = second as Result?
        if (plugin.authInProgress.compareAndSet(true, false)) {
            callback!!.success(result)
        }
    }

    fun updateInputFormat(info: SurfaceInfo) {
        val processor = first as GlProcessor
        val request = second as PendingSurfaceRequest
        var format = TextureFormat.DEFAULT
        // YUV input is chosen only when the requested range is HDR and the surface info has a
        // transform; in every other case the format stays DEFAULT.
        if (request.dynamicRange.isHdr() && info.hasTransform) {
            format = TextureFormat.YUV
        }
        val renderer = processor.renderer
        // The renderer must be initialised and this must run on its GL thread before its state is
        // changed.
        GlChecks.checkState(renderer.initState, true)
        GlChecks.checkThread(renderer.glThread)
        // The texture is rebound only when the format actually changes, so repeated calls with the
        // same info do no GL work.
        if (renderer.inputFormat != format) {
            renderer.inputFormat = format
            renderer.bindTexture(renderer.textureId)
        }
    }

    override fun create(container: ValueContainer): Any? {
        when (kind) {
            11 -> {
                val name = first as String?
                val extractor = second as InfoExtractor
                val context = container.get(Context::class.java) as Context
                val value: String
                // Chooses the value by the extractor's kind: 24 gives the target SDK, 25 the
                // minimum SDK, 26 a device type, and any other kind the installer package name.
                when (extractor.kind) {
                    24 -> {
                        val applicationInfo = context.applicationInfo
                        // A missing applicationInfo yields an empty string instead of failing.
                        value = if (applicationInfo != null) applicationInfo.targetSdkVersion.toString() else ""
                    }
                    25 -> {
                        val applicationInfo = context.applicationInfo
                        value = if (applicationInfo != null) applicationInfo.minSdkVersion.toString() else ""
                    }
                    26 -> {
                        val sdk = Build.VERSION.SDK_INT
                        // The features are tested in order and the first match wins, so a device
                        // reporting both tv and watch is labelled "tv"; "embedded" is only checked
                        // on API 26 (O) and later.
                        value = if (context.packageManager.hasSystemFeature("android.hardware.type.television")) {
                            "tv"
                        } else if (context.packageManager.hasSystemFeature("android.hardware.type.watch")) {
                            "watch"
                        } else if (context.packageManager.hasSystemFeature("android.hardware.type.automotive")) {
                            "auto"
                        } else if (sdk >= Build.VERSION_CODES.O && context.packageManager
                                .hasSystemFeature("android.hardware.type.embedded")
                        ) {
                            "embedded"
                        } else {
                            ""
                        }
                    }
                    else -> {
                        val installerPackageName = context.packageManager
                            .getInstallerPackageName(context.packageName)
                        // A null installer, for example for a sideloaded app, gives an empty
                        // string; otherwise the name passes through safeValue.
                        value = if (installerPackageName != null) {
                            FirebaseCommonRegistrar.safeValue(installerPackageName)
                        } else {
                            ""
                        }
                    }
                }
                return NameVersion(name, value)
            }
            else -> {
                val label = first as String
                val entry = second as ComponentEntry
                try {
                    // The trace section is named after the component label and is closed in
                    // `finally`, so a factory that throws still ends its section.
                    Trace.beginSection(label)
                    return entry.factory.create(container)
                } finally {
                    Trace.endSection()
                }
            }
        }
    }

    override fun onComplete(task: Task<Any?>) {
        when (kind) {
            // Kind 7 completes the intent task with the stored intent whatever the task's outcome.
            7 -> {
                (first as IntentTask).complete(second as Intent?)
            }
            else -> {
                val callback = first as Result
                val result = second as SignInResult?
                if (task.isSuccessful) {
                    callback.success(ResultParser.parse(result))
                } else {
                    callback.error(ErrorMapper.toError(task.exception))
                }
            }
        }
    }

    override fun attach(completer: ResultCompleter): Any? {
        when (kind) {
            // Each branch starts asynchronous work that will complete `completer`, and the
            // returned string serves only as a label for that work.
            2 -> {
                val initializer = first as CameraInitializer
                val context = second as Context?
                val executor = initializer.executor
                // The start time goes with the first attempt (attempt number 1) so that
                // InitAttempt can measure elapsed time across retries.
                val elapsedRealtime = SystemClock.elapsedRealtime()
                executor.execute(InitAttempt(initializer, context, executor, 1, completer, elapsedRealtime))
                return "CameraX initInternal"
            }
            4 -> {
                val request = first as PendingSurfaceRequest
                (second as AtomicReference<Any?>).set(completer)
                return "SurfaceRequest-surface-recreation(" + request.hashCode() + ")"
            }
            9 -> {
                val processor = first as GlProcessor
                val config = second as RendererConfig?
                processor.execute(RendererInitTask(processor, config, completer), FailureHandler(0))
                return "Init GlRenderer"
            }
            else -> {
                val processor = first as EffectProcessor
                val config = second as RendererConfig?
                processor.execute(RendererInitTask(processor, config, completer), FailureHandler(0))
                return "Init GlRenderer"
            }
        }
    }

    override fun then(task: Task<Any?>): Any? {
        val tracker = first as RequestTracker
        val key = second as String?
        synchronized(tracker) {
            tracker.pendingRequests.remove(key)
            return task
        }
    }

    override fun applyTo(input: Any?): Any? {
        val store = first as EventStore
        val target = second as TransportTarget
        val database = input as SQLiteDatabase
        val config = store.config
        // Loads up to a full batch for the target's own priority first.
        val list = store.loadEvents(database, target, config.batchSize)
        // Fills the remaining batch with events of the other priorities
        for (priority in EventPriority.values()) {
            // Then tops up the batch from the other priorities in enum order: with batchSize 10
            // and 7 events loaded, the next priority may add at most 3, and once the list is full
            // the loop breaks.
            if (priority != target.priority) {
                val remaining = config.batchSize - list.size
                if (remaining <= 0) {
                    break
                }
                // Each extra query keeps the target's backend and extras and changes only the
                // priority.
                val targetBuilder = TransportTarget.builder()
                targetBuilder.setBackend(target.backend)
                targetBuilder.priority = priority
                targetBuilder.extras = target.extras
                list.addAll(store.loadEvents(database, targetBuilder.build(), remaining))
            }
        }
        val map = HashMap<Long, MutableSet<MetadataEntry>>()
        // Builds a selection such as "event_id IN (4,7,9)" from the loaded ids, with commas only
        // between ids.
        val builder = StringBuilder("event_id IN (")
        for (i in 0 until list.size) {
            builder.append(list[i].id)
            if (i < list.size - 1) {
                builder.append(',')
            }
        }
        val selection = builder.append(')')
        val cursor = database.query(
            "event_metadata", arrayOf("event_id", "name", "value"), selection.toString(),
            null, null, null, null
        )
        try {
            while (cursor.moveToNext()) {
                val eventId = cursor.getLong(0)
                // Groups metadata rows by event id, creating each event's set the first time one
                // of its rows is read.
                var set = map[eventId]
                if (set == null) {
                    set = HashSet()
                    map[eventId] = set
                }
                set.add(MetadataEntry(cursor.getString(1), cursor.getString(2)))
            }
        } finally {
            // The cursor is closed in `finally`, so a failing read still releases it.
            cursor.close()
        }
        // Rebuilds each loaded event with its stored metadata
        val iterator = list.listIterator()
        while (iterator.hasNext()) {
            val event = iterator.next()
            val eventId = event.id
            // Events without any metadata rows are left in the list unchanged.
            if (!map.containsKey(eventId)) {
                continue
            }
            val eventBuilder = event.event.toBuilder()
            for (entry in map[eventId]!!) {
                eventBuilder.put(entry.name, entry.value)
            }
            val eventTarget = event.target
            val record = eventBuilder.build()
            // iterator.set replaces the event in place, so the batch keeps its load order.
            iterator.set(StoredEvent(eventId, eventTarget, record))
        }
        return list
    }
}
