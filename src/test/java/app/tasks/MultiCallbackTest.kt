/*
 * Robolectric tests that pin down what MultiCallback does for several pairings of a kind number
 * and held objects. Each test builds collaborators from this program's simple classes, calls one
 * MultiCallback method, and checks what those classes record: flags, counters, lists or completed
 * results. Storage tests share one EventStore: they write rows straight into its tables with
 * insert and read them back with longs. Results are read with PendingResult.get(), which blocks
 * until completion and rethrows a stored failure, so a failing path shows up as an exception from
 * get().
 */
package app.tasks

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.SurfaceTexture
import android.os.Trace
import android.util.Size
import builders.SignInResult
import camera.*
import com.google.android.gms.tasks.Tasks
import common.NameVersion
import components.ComponentEntry
import components.InstanceFactory
import core.*
import effects.EffectProcessor
import futures.ResultCompleter
import gl.TextureFormat
import images.ReaderWrapper
import instances.InfoExtractor
import io.flutter.plugins.firebase.auth.Result
import io.flutter.plugins.localauth.AuthResult
import io.flutter.plugins.localauth.LocalAuthPlugin
import messaging.IntentTask
import messaging.RequestTracker
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTrace
import pigeon.webview.*
import priorities.EventPriority.*
import processing.GlProcessor
import processing.GlRenderer
import scanner.ScannerSession
import storage.EventStore
import storage.StoredEvent
import transport.TransportTarget
import upload.Uploader
import java.io.IOException
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicReference

/**
 * JUnit builds a new instance for each test method, so app and store are created again for every
 * test.
 */
@RunWith(RobolectricTestRunner::class)
class MultiCallbackTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The batch size of 3 sets how many rows loadBatchTopsUpFromOtherPrioritiesWithMetadata
     * expects.
     */
    private val store = EventStore(app, EventStore.Config(3))

    /**
     * Returns the new row id, storing priority by its ordinal, as EventStore.loadEvents queries
     * it.
     */
    private fun insert(priority: priorities.EventPriority, payload: String, extras: ByteArray? = null) =
        store.openDatabase().insert("events", null, ContentValues().apply {
            put("backend", "b"); put("priority", priority.ordinal); put("extras", extras); put("payload", payload)
        })

    /**
     * Reads the first column of every row as a long; the sequence ends at the first null, which
     * comes once the cursor runs out.
     */
    private fun longs(sql: String) = store.openDatabase().rawQuery(sql, null).use {
        generateSequence { if (it.moveToNext()) it.getLong(0) else null }.toList()
    }

    private fun request(hdr: Boolean) = PendingSurfaceRequest(Size(4, 3), PendingSurfaceRequest.DynamicRange(hdr))

    /**
     * Records every call in order, tagged by which Result method received it.
     */
    class AuthRecorder : Result {
        val calls = ArrayList<Pair<String, Any?>>()
        override fun error(error: Any?) { calls.add("error" to error) }
        override fun success(result: AuthResult) { calls.add("auth" to result) }
        override fun success(value: Any?) { calls.add("success" to value) }
    }

    /**
     * In both pairings the listener receives the reader that MultiCallback holds, not the one
     * passed to onImageReady.
     */
    @Test fun imageReadyHandsOnTheHeldReader() {
        val got = ArrayList<ImageProxyReader>()
        val listener = object : ImageReadyListener { override fun onImageReady(reader: ImageProxyReader) { got.add(reader) } }
        val queue = ImageQueueReader()
        val wrapper = ReaderWrapper()
        MultiCallback(3, queue, listener).onImageReady(wrapper)
        MultiCallback(0, wrapper, listener).onImageReady(queue)
        assertEquals(listOf(queue, wrapper), got)
    }

    /**
     * A true result from release means prepare ran first, because SessionCloser completes released
     * with its prepared flag.
     */
    @Test fun closeSessionPreparesClosesAndReturnsRelease() {
        val closer = SessionCloser()
        val surface = StreamSurface()
        val result = MultiCallback(17, closer, surface).apply(null)
        assertTrue(surface.closed)
        assertSame(closer.released, result)
        assertEquals(true, result.get())
    }

    /**
     * A list with no nulls is passed through unchanged. An empty list fails with
     * IllegalArgumentException. A null at index 1 fails with ClosedSurfaceException naming the
     * surface at that same index. assertThrows wraps both apply and get, so either call may throw.
     */
    @Test fun surfacesCheckHasThreeOutcomes() {
        val surfaces = listOf(StreamSurface(), StreamSurface())
        val check = MultiCallback(0, SyncSession(), ArrayList(surfaces))
        assertEquals(listOf("a", "b"), check.apply(listOf("a", "b")).get())
        assertThrows(IllegalArgumentException::class.java) { check.apply(emptyList<Any>()).get() }
        val e = assertThrows(ClosedSurfaceException::class.java) { check.apply(listOf("a", null)).get() }
        assertSame(surfaces[1], e.surface)
    }

    /**
     * An empty id list deletes nothing; two ids delete exactly those rows and keep the third.
     */
    @Test fun deleteEventsRemovesOnlyThoseIds() {
        val ids = listOf(insert(DEFAULT, "1"), insert(DEFAULT, "2"), insert(DEFAULT, "3"))
        val uploader = Uploader(store, store)
        MultiCallback(19, uploader, emptyList<Long>()).execute()
        assertEquals(ids, longs("SELECT _id FROM events"))
        MultiCallback(19, uploader, ids.take(2)).execute()
        assertEquals(ids.drop(2), longs("SELECT _id FROM events"))
    }

    /**
     * Counts add up per source across calls: a gets 2+3=5 and b gets 1, read in log_source order.
     */
    @Test fun recordDropsAddsUpPerLogSource() {
        val uploader = Uploader(store, store)
        MultiCallback(0, uploader, hashMapOf("a" to 2, "b" to 1)).execute()
        MultiCallback(0, uploader, hashMapOf("a" to 3)).execute()
        assertEquals(listOf(5L, 1L), longs("SELECT events_dropped_count FROM log_event_dropped ORDER BY log_source"))
    }

    /**
     * The rows are one DEFAULT row without extras, one DEFAULT row with extras, three VERY_LOW
     * rows and one HIGHEST row. With a batch of 3, the result is the DEFAULT row and then the
     * first two VERY_LOW rows by id. Duplicate metadata pairs collapse into one map entry, and
     * each loaded event keeps its own row's priority. A target with extras 01 gets only the row
     * carrying those extras.
     */
    @Test fun loadBatchTopsUpFromOtherPrioritiesWithMetadata() {
        val mine = insert(DEFAULT, "mine")
        val extra = insert(DEFAULT, "extras", byteArrayOf(1))
        val low = listOf(insert(VERY_LOW, "l1"), insert(VERY_LOW, "l2"), insert(VERY_LOW, "l3"))
        insert(HIGHEST, "h")
        val db = store.openDatabase()
        db.execSQL("INSERT INTO event_metadata VALUES (?, 'k', 'v'), (?, 'k', 'v'), (?, 'n', 'w')", arrayOf(mine, mine, low[0]))
        val batch = MultiCallback(0, store, TransportTarget("b", DEFAULT, null)).applyTo(db) as List<StoredEvent>
        assertEquals(listOf(mine, low[0], low[1]), batch.map { it.id })
        assertEquals(listOf(mapOf("k" to "v"), mapOf("n" to "w"), emptyMap()), batch.map { it.event.metadata })
        assertEquals(VERY_LOW, batch[1].target.priority)
        val withExtras = MultiCallback(0, store, TransportTarget("b", DEFAULT, byteArrayOf(1))).applyTo(db) as List<StoredEvent>
        assertEquals(listOf(extra), withExtras.map { it.id })
    }

    /**
     * A session with no camera leaves the request without a surface. With a camera and a texture,
     * the request gets a valid surface. The inline executor makes done() release that surface
     * right away, which is why it is invalid afterwards.
     */
    @Test fun surfaceRequestGetsSurfaceOnSessionTexture() {
        val request = request(false)
        MultiCallback(0, ScannerSession(null, null, null), null).handleSurfaceRequest(request)
        assertNull(request.surface)
        val session = ScannerSession(Any(), null, ScannerSession.TextureEntry(SurfaceTexture(0)))
        MultiCallback(0, session, Executor { it.run() }).handleSurfaceRequest(request)
        assertTrue(request.surface!!.isValid)
        request.done()
        assertFalse(request.surface!!.isValid)
    }

    /**
     * The plugin starts with no auth in progress. Only one recorded call is expected, so neither
     * the result before authInProgress is set nor the third result is handed on.
     */
    @Test fun authResultHandedOnOnceWhilePending() {
        val plugin = LocalAuthPlugin()
        val result = AuthResult()
        val recorder = AuthRecorder()
        val callback = MultiCallback(0, plugin, recorder)
        callback.onAuthResult(result)
        plugin.authInProgress.set(true)
        callback.onAuthResult(result)
        callback.onAuthResult(result)
        assertEquals(listOf("auth" to result), recorder.calls)
    }

    /**
     * Updating fails while the renderer is not initialised, and also fails on any thread but
     * glThread. On the right thread, HDR with a transform binds YUV. Repeating the same format
     * does not rebind, and dropping the transform rebinds to DEFAULT, which takes bindCount to 2.
     */
    @Test fun inputFormatRebindsOnlyOnChangeOnInitialisedGlThread() {
        val processor = GlProcessor(GlRenderer())
        val renderer = processor.renderer
        fun update(hdr: Boolean, transform: Boolean) = MultiCallback(0, processor, request(hdr)).updateInputFormat(SurfaceInfo(transform))
        assertThrows(IllegalStateException::class.java) { update(true, true) }
        renderer.initState = true
        assertThrows(IllegalStateException::class.java) { update(true, true) }
        renderer.glThread = Thread.currentThread()
        update(true, true)
        assertEquals(TextureFormat.YUV to 1, renderer.inputFormat to renderer.bindCount)
        update(true, true)
        assertEquals(1, renderer.bindCount)
        update(true, false)
        assertEquals(TextureFormat.DEFAULT to 2, renderer.inputFormat to renderer.bindCount)
    }

    /**
     * Kinds 24, 25, 26 and 0 read target SDK, min SDK, device type and installer for the test
     * application; the last two start empty. With the watch feature set, the device type becomes
     * "watch". The installer name "an installer/x" comes back with its space and slash turned into
     * underscores.
     */
    @Test fun platformInfoComesFromTheContext() {
        val container = ValueContainer(mapOf(Context::class.java to app))
        fun info(kind: Int) = (MultiCallback(11, "n", InfoExtractor(kind)).create(container) as NameVersion).version
        assertEquals(listOf("34", "21", "", ""), listOf(24, 25, 26, 0).map { info(it) })
        shadowOf(app.packageManager).setSystemFeature("android.hardware.type.watch", true)
        app.packageManager.setInstallerPackageName(app.packageName, "an installer/x")
        assertEquals(NameVersion("n", "watch"), MultiCallback(11, "n", InfoExtractor(26)).create(container))
        assertEquals("an_installer_x", info(0))
    }

    /**
     * The created instance is returned unchanged, and a throwing factory's exception propagates.
     * No trace section is left open afterwards, so the section is ended on both paths.
     */
    @Test fun tracedCreateEndsTheSectionEvenWhenTheFactoryThrows() {
        val container = ValueContainer(emptyMap())
        val made = Any()
        fun entry(make: () -> Any) = ComponentEntry(object : InstanceFactory { override fun create(container: ValueContainer) = make() })
        assertSame(made, MultiCallback(0, "ok", entry { made }).create(container))
        assertThrows(IllegalStateException::class.java) { MultiCallback(0, "bad", entry { error("boom") }).create(container) }
        assertTrue(ShadowTrace.getCurrentSections().isEmpty())
    }

    /**
     * Completing the task removes its intent from the work's pending set.
     */
    @Test fun intentDoneEndsItsWork() {
        val work = IntentTask()
        val intent = Intent("go")
        work.pending.add(intent)
        MultiCallback(7, work, intent).onComplete(Tasks.forResult(null))
        assertTrue(work.pending.isEmpty())
    }

    /**
     * A successful task reports the ResultParser map of the held SignInResult. A failed task
     * reports the ErrorMapper map, whose code is the exception's simple class name.
     */
    @Test fun signInDoneReportsParsedResultOrMappedError() {
        val recorder = AuthRecorder()
        MultiCallback(0, recorder, SignInResult("ann")).onComplete(Tasks.forResult(null))
        MultiCallback(0, recorder, null).onComplete(Tasks.forException(IOException("down")))
        val error = mapOf("code" to "IOException", "message" to "down")
        assertEquals(listOf("success" to mapOf("user" to "ann"), "error" to error), recorder.calls)
    }

    /**
     * attach returns the tag, and the executor receives exactly one InitAttempt, numbered 1.
     * Running that attempt stores the context and completes the completer with null.
     */
    @Test fun cameraInitRunsTheFirstAttemptOnTheExecutor() {
        val posted = ArrayList<Runnable>()
        val initializer = CameraInitializer(Executor { posted.add(it) })
        val completer = ResultCompleter()
        assertEquals("CameraX initInternal", MultiCallback(2, initializer, app).attach(completer))
        val attempt = posted.single() as InitAttempt
        assertEquals(1, attempt.attempt)
        attempt.run()
        assertNull(completer.result.get())
        assertSame(app, initializer.context)
    }

    /**
     * The tag embeds the request's hashCode, and the completer ends up in the held
     * AtomicReference.
     */
    @Test fun surfaceRecreationStoresTheCompleter() {
        val request = request(false)
        val ref = AtomicReference<Any?>()
        val completer = ResultCompleter()
        assertEquals("SurfaceRequest-surface-recreation(${request.hashCode()})", MultiCallback(4, request, ref).attach(completer))
        assertSame(completer, ref.get())
    }

    /**
     * Checked for both processor types. get() waits for the GL thread to finish init, after which
     * the renderer holds config and its glThread is not the test thread. A second attach fails its
     * completer with IllegalStateException.
     */
    @Test fun rendererInitRunsOnTheProcessorThread() {
        val config = RendererConfig()
        for (callback in listOf(MultiCallback(GlProcessor(GlRenderer()), config), MultiCallback(EffectProcessor(GlRenderer()), config))) {
            val renderer = (callback.first as GlProcessor).renderer
            val completer = ResultCompleter()
            assertEquals("Init GlRenderer", callback.attach(completer))
            assertNull(completer.result.get())
            assertSame(config, renderer.config)
            assertNotSame(Thread.currentThread(), renderer.glThread)
            val again = ResultCompleter()
            callback.attach(again)
            assertThrows(IllegalStateException::class.java) { again.result.get() }
        }
    }

    /**
     * then returns the same task it was given and removes only the held key from the pending
     * requests.
     */
    @Test fun requestDoneRemovesTheKey() {
        val tracker = RequestTracker()
        tracker.pendingRequests["k"] = 1
        tracker.pendingRequests["j"] = 2
        val task = Tasks.forResult<Any?>(null)
        assertSame(task, MultiCallback(0, tracker, "k").then(task))
        assertEquals(setOf("j"), tracker.pendingRequests.keys)
    }
}
