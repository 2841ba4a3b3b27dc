/*
 * Exercises TaskRunnable, which takes a payload and an integer kind and performs the action that
 * kind selects on that payload when run. Each test builds a payload of the type its kind expects,
 * runs it through the helper, then checks the payload's state afterwards: fields cleared, counters
 * bumped, flags set, or futures cancelled or completed. Several tests also show that a payload of
 * the wrong type for its kind throws ClassCastException. Tests that post work advance the main
 * looper with Robolectric's shadow, so delayed or posted callbacks run before the asserts.
 */
package app.tasks

import activity.ComponentHost
import activity.PendingAction
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import camera.*
import camera.OpenState.*
import common.Holder
import core.Slots
import effects.EffectProcessor
import executors.SequentialRunner
import futures.ResultCompleter
import futures.Ticket
import instances.*
import maps.NodeMap
import messaging.IntentJob
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pigeon.webview.*
import processing.*
import registry.*
import rendering.FrameProcessor
import scanner.ScannerSession
import ui.ListenerHost
import ui.RendererInitTask
import ui.Screen
import widgets.Widget
import java.time.Duration
import java.util.ArrayDeque
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TaskRunnableTest {
    /**
     * A new TaskRunnable is built for each call, so running one payload twice tests how the
     * payload's own state prevents repeats.
     */
    private fun run(payload: Any?, kind: Int) = TaskRunnable(payload, kind).run()

    /**
     * set(1) returning false shows kind 0 already completed the completer, and the null result
     * shows it completed with null before the holder's reference was dropped.
     */
    @Test fun completeOnceThenClear() {
        val completer = ResultCompleter()
        val holder = CompleterHolder(completer)
        run(holder, 0)
        assertFalse(completer.set(1))
        assertNull(completer.result.get())
        assertNull(holder.completer)
    }

    /**
     * The priority is read inside the runnable because kind 1 must have changed the running
     * thread's priority by the time the wrapped code executes.
     */
    @Test fun raisedPriority() {
        var priority = 0
        run(Runnable { priority = Process.getThreadPriority(Process.myTid()) }, 1)
        assertEquals(-3, priority)
    }

    /**
     * The first run delivers the frame and clears pendingTask, so the second run finds nothing
     * pending and adds no second frame.
     */
    @Test fun frameDispatchedOnce() {
        val frames = ArrayList<Any>()
        val dispatcher = FrameDispatcher { frames.add(it) }
        dispatcher.pendingTask = Runnable {}
        dispatcher.pendingFrame = "f"
        run(dispatcher, 2)
        run(dispatcher, 2)
        assertEquals(listOf("f"), frames)
        assertNull(dispatcher.pendingTask)
    }

    @Test fun refresh() {
        val refresher = Refresher()
        run(refresher, 3)
        assertEquals(1, refresher.refreshes)
    }

    /**
     * Kind 4 passes the same bundle instance to the controller, as assertSame requires, and then
     * drops savedState so it isn't restored again.
     */
    @Test fun restoreStateThenDropIt() {
        val controller = Screen.StateController()
        val state = Bundle()
        val screen = Screen(Screen.ViewOwner(controller), state)
        run(screen, 4)
        assertSame(state, controller.restoredState)
        assertNull(screen.savedState)
    }

    /**
     * The empty run succeeds, but adding a plain object makes the next run throw, so each listener
     * is cast to a specific type during the run.
     */
    @Test fun listenerHost() {
        val host = ListenerHost()
        run(host, 5)
        host.listeners.add(Any())
        assertThrows(ClassCastException::class.java) { run(host, 5) }
    }

    /**
     * A CaptureNode with null content is still accepted, so kind 6 checks only the wrapped
     * object's type.
     */
    @Test fun typeChecks() {
        run(NodeRef(CaptureNode(null)), 6)
        assertThrows(ClassCastException::class.java) { run(NodeRef(Any()), 6) }
        run(Widget(), 26)
        assertThrows(ClassCastException::class.java) { run(Any(), 26) }
    }

    @Test fun frameProcess() {
        val processor = FrameProcessor()
        run(processor, 7)
        assertEquals(1, processor.processed)
    }

    /**
     * Each pair maps a start state to the expected end state: PENDING_OPEN and OPENING_WITH_ERROR
     * move to OPENING, while OPENED stays OPENED.
     */
    @Test fun reopenOnlyFromPendingOrError() {
        for ((from, to) in listOf(PENDING_OPEN to OPENING, OPENING_WITH_ERROR to OPENING, OPENED to OPENED)) {
            val camera = CameraUnit(from)
            run(CameraReopener(camera), 8)
            assertEquals(to, camera.state)
        }
    }

    /**
     * Looping over every OpenState shows that handled stays false in each state except OPENED.
     */
    @Test fun openedHandledOnlyWhileOpened() {
        for (state in OpenState.values()) {
            val camera = CameraUnit(state)
            run(Holder(camera), 9)
            assertEquals(state == OPENED, camera.handled)
        }
    }

    /**
     * Kind 10 cancels a Ticket and kind 13 cancels a scheduled future. The one-hour delay keeps
     * the future pending until it is cancelled.
     */
    @Test fun cancel() {
        val ticket = Ticket()
        run(ticket, 10)
        assertTrue(ticket.cancelled)
        val executor = Executors.newSingleThreadScheduledExecutor()
        val future = executor.schedule({}, 1, TimeUnit.HOURS)
        run(future, 13)
        assertTrue(future.isCancelled)
        executor.shutdown()
    }

    /**
     * The manager cleans up every 1000 ms on the main looper. track registers an id in all three
     * maps and ties its weak reference to the manager's reference queue.
     */
    @Test fun dropInstancesSendsRemovalAndReschedules() {
        val messenger = DartMessenger(InstanceApi.codec.value)
        val handler = Handler(Looper.getMainLooper())
        val manager = ApiCallback(ApiCallback.Listener(InstanceApi(messenger)), handler, 1000)
        val kept = Any()
        fun track(id: Long, instance: Any) = TrackedReference(instance, manager.referenceQueue).also {
            manager.identifiers[it] = id; manager.weakInstances[id] = it; manager.strongInstances[id] = instance
        }
        // enqueue puts reference 1 on the queue as if it had been collected, while kept holds
        // reference 2 reachable.
        track(1, Any()).enqueue()
        track(2, kept)
        // One 1000 ms step runs one cleanup pass. It removes id 1 from every map and sends one
        // removal message carrying [1], while id 2 stays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals(listOf(2L), manager.identifiers.values.toList())
        assertEquals(setOf(2L), manager.weakInstances.keys + manager.strongInstances.keys)
        val channel = "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference"
        assertEquals(listOf(channel to listOf(1L)), messenger.received)
        // The pass schedules itself again. Once stopped is true, the next pass leaves id 3 in
        // place (ids 2 and 3 give size 2) and posts nothing more.
        assertTrue(handler.hasCallbacks(manager.cleanupTask))
        manager.stopped = true
        track(3, Any()).enqueue()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals(2, manager.identifiers.size)
        assertFalse(handler.hasCallbacks(manager.cleanupTask))
    }

    /**
     * Kind 12 completes the completer itself with null, without a holder around it.
     */
    @Test fun complete() {
        val completer = ResultCompleter()
        run(completer, 12)
        assertFalse(completer.set(1))
        assertNull(completer.result.get())
    }

    /**
     * A separator follows every entry, so ["a","b"] joined with "," is stored as "a,b,", with a
     * trailing comma.
     */
    @Test fun saveQueue() {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("q", 0)
        run(Slots(prefs, "key", ",", ArrayDeque(listOf("a", "b"))), 14)
        assertEquals("a,b,", prefs.getString("key", null))
    }

    /**
     * Kind 15 must complete the job's task with a null result.
     */
    @Test fun intentTimeout() {
        val job = IntentJob(Intent("x"))
        run(job, 15)
        assertTrue(job.completion.task.isComplete)
        assertNull(job.completion.task.result)
    }

    @Test fun closeOutput() {
        val surface = OutputSurface()
        run(surface, 16)
        assertTrue(surface.closed)
    }

    /**
     * tryRelease is called first, and the init task is awaited so the renderer is initialized on
     * the GL executor. This makes the false initState after the run a real change.
     */
    @Test fun releaseProcessorOnlyOnceReleasedIsSet() {
        for ((processor, kind) in listOf(GlProcessor(GlRenderer()) to 17, EffectProcessor(GlRenderer()) to 19)) {
            processor.tryRelease()
            val init = ResultCompleter()
            processor.execute(RendererInitTask(processor, null, init), FailureHandler(0))
            init.result.get()
            run(processor, kind)
            assertTrue(processor.released)
            // After the run, the GL executor must stop within five seconds. A later execute call
            // passes RejectedExecutionException to the failure handler instead of throwing it.
            assertTrue(processor.glExecutor.awaitTermination(5, TimeUnit.SECONDS))
            assertFalse(processor.renderer.initState)
            val failures = FailureHandler(0)
            processor.execute(Runnable {}, failures)
            assertTrue(failures.failure is RejectedExecutionException)
        }
    }

    /**
     * Kinds 18 and 20 close every surface in the node map they reach. The closing runs with null
     * maps must finish without throwing.
     */
    @Test fun releaseOutputs() {
        val surfaces = listOf(OutputSurface(), OutputSurface(), OutputSurface())
        fun map(vararg of: OutputSurface) = NodeMap().apply { of.forEach { put(it, OutputEntry(it)) } }
        run(CaptureNode(map(surfaces[0], surfaces[1])), 18)
        run(Slots(null, null, null, map(surfaces[2])), 20)
        assertTrue(surfaces.all { it.closed })
        run(CaptureNode(null), 18)
        run(Slots(null, null, null, null), 20)
    }

    /**
     * Key x has no entry and is ignored, so only a is notified, giving (1,0). A null key set
     * notifies all entries, giving (2,1).
     */
    @Test fun notifyEntriesOfKeysOrAll() {
        val store = SyncRequest.Store()
        val a = StoreEntry()
        val b = StoreEntry()
        store.items[EntryKey("a")] = a
        store.items[EntryKey("b")] = b
        run(SyncRequest(store, setOf(EntryKey("a"), EntryKey("x"))), 21)
        assertEquals(listOf(1, 0), listOf(a.notifications, b.notifications))
        run(SyncRequest(store, null), 21)
        assertEquals(listOf(2, 1), listOf(a.notifications, b.notifications))
    }

    /**
     * Setup creates one activity, and kind 22 recreates it once the looper idles, giving 2. The
     * finishing activity adds only its own creation, giving 3.
     */
    @Test fun recreateActivityUnlessFinishing() {
        val created = ArrayList<Activity>()
        val app = RuntimeEnvironment.getApplication()
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { created.add(activity) }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        run(activity, 22)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, created.size)
        val finishing = Robolectric.buildActivity(Activity::class.java).setup().get()
        finishing.finish()
        run(finishing, 22)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, created.size)
    }

    /**
     * Each triple holds the resumed counter, the started counter and the state expected from
     * RESUMED. Zero resumed pauses to STARTED, both counters at zero also stop to CREATED and set
     * stopSent, and a resumed count of 1 changes nothing.
     */
    @Test fun pauseThenStopByCounters() {
        val states = listOf(Triple(0, 0, Lifecycle.State.CREATED), Triple(0, 1, Lifecycle.State.STARTED), Triple(1, 0, Lifecycle.State.RESUMED))
        for ((resumed, started, state) in states) {
            val owner = ProcessLifecycleOwner()
            owner.registry.currentState = Lifecycle.State.RESUMED
            owner.resumedCounter = resumed
            owner.startedCounter = started
            run(owner, 23)
            assertEquals(state, owner.registry.currentState)
            assertEquals(state == Lifecycle.State.CREATED, owner.stopSent)
        }
    }

    /**
     * The first run executes the action and nulls it, so the second run has nothing to call.
     */
    @Test fun actionRunsOnce() {
        var runs = 0
        val pending = PendingAction(Runnable { runs++ })
        run(pending, 24)
        run(pending, 24)
        assertEquals(1, runs)
        assertNull(pending.action)
    }

    @Test fun refreshHost() {
        val host = ComponentHost()
        run(host, 25)
        assertEquals(1, host.refreshes)
    }

    @Test fun scannerIdle() {
        val session = ScannerSession(null, null, null)
        session.processing = true
        run(session, 27)
        assertFalse(session.processing)
    }

    /**
     * The flag is false rather than null, so kind 28 called g with false.
     */
    @Test fun platformViewToldFalse() {
        val controller = io.flutter.plugin.platform.t_2()
        run(controller, 28)
        assertEquals(false, controller.flag)
    }

    /**
     * The executor only collects posted runnables, so the test decides when they run.
     */
    @Test fun queuedTasksRunOneAtATimeInOrder() {
        val posted = ArrayDeque<Runnable>()
        val runner = SequentialRunner(Executor { posted.add(it) })
        val order = StringBuilder()
        for (c in "abc") runner.queue.add(Runnable { order.append(c) })
        runner.running.set(true)
        // While running is true, kind 29 takes nothing from the queue.
        run(runner, 29)
        assertEquals("", order.toString())
        runner.running.set(false)
        // With running false, one run executes only "a". Draining the posted runnables then runs b
        // and c one at a time, in queue order.
        run(runner, 29)
        assertEquals("a", order.toString())
        while (posted.isNotEmpty()) posted.poll().run()
        assertEquals("abc", order.toString())
    }
}
