/*
 * Runs one of many small jobs on `payload`, chosen by `kind`; each branch casts the payload to the
 * type it needs. Most branches are a single call, such as cancelling a future, completing a
 * completer, closing a surface or releasing outputs. The longer ones drain cleared weak references
 * and then reschedule themselves, save a queue to preferences, restart an activity with fallbacks,
 * dispatch process lifecycle events, and run a queue one item at a time by re-posting a new runner
 * with kind 29.
 */
package app.tasks

import activity.ComponentHost
import activity.PendingAction

import android.app.Activity
import android.content.SharedPreferences
import android.os.Build

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

import camera.CameraReopener
import camera.CameraUnit
import camera.OpenState

import common.Holder

import compat.ActivityRestarter
import compat.RecreateCallbacks

import core.Slots

import effects.EffectProcessor

import executors.SequentialRunner

import futures.ResultCompleter
import futures.Ticket

import instances.ApiCallback
import instances.InstanceApi
import instances.RemovalReply
import instances.TrackedReference

import maps.NodeMap

import messaging.IntentJob
import messaging.MessageChannel

import pigeon.webview.CaptureNode
import pigeon.webview.FrameDispatcher
import pigeon.webview.NodeRef
import pigeon.webview.Refresher
import pigeon.webview.ReplyCallback

import processing.GlProcessor
import processing.OutputEntry
import processing.OutputSurface

import registry.EntryKey
import registry.StoreEntry
import registry.SyncRequest

import rendering.FrameProcessor

import scanner.ScannerSession

import support.PostedTask

import ui.ListenerHost
import ui.Screen

import util.Futures

import widgets.Widget

import java.util.ArrayDeque
import java.util.concurrent.ScheduledFuture

/**
 * The payload and kind are fixed at construction, and the payload's type is checked only when
 * run() casts it.
 */
class TaskRunnable(val payload: Any?, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val holder = payload as CompleterHolder
                val completer = holder.completer
                // Completes the held completer with null once and clears it, so later runs do
                // nothing.
                if (completer != null) {
                    completer.set(null)
                    holder.completer = null
                    return
                }
            }
            1 -> {
                val task = payload as Runnable
                // Changes the priority of the thread running this task before the wrapped task
                // runs, and the change stays on that thread afterwards.
                android.os.Process.setThreadPriority(-3) // Adjust priority
                task.run()
                return
            }
            2 -> {
                val dispatcher = payload as FrameDispatcher
                // Clears pendingTask under the dispatcher's lock so a new task can be scheduled,
                // then takes and dispatches the pending frame while still holding the lock.
                synchronized(dispatcher.lock) {
                    dispatcher.pendingTask = null
                    val frame = dispatcher.pendingFrame
                    if (frame != null) {
                        dispatcher.pendingFrame = null
                        dispatcher.dispatch(frame)
                    }
                }
                return
            }
            3 -> {
                val refresher = payload as Refresher
                refresher.refresh()
                return
            }
            4 -> {
                val screen = payload as Screen
                val owner = screen.viewOwner
                val state = screen.savedState
                // The saved state is restored and then cleared, so it is applied only once.
                owner.stateController.restore(state)
                screen.savedState = null
                return
            }
            5 -> {
                val host = payload as ListenerHost
                val keyIterator = host.listeners.iterator()
                if (!keyIterator.hasNext()) return
                keyIterator.next()
                throw ClassCastException()
            }
            6 -> {
                val ref = payload as NodeRef
                ref.node as CaptureNode
            }
            7 -> {
                val processor = payload as FrameProcessor
                processor.process()
                return
            }
            8 -> {
                val reopener = payload as CameraReopener
                // Opens the device only when the camera is still pending or opening after an
                // error; any other state by the time this runs is left alone.
                if (reopener.camera.state == OpenState.PENDING_OPEN || reopener.camera.state == OpenState.OPENING_WITH_ERROR) {
                    reopener.camera.openDevice(false)
                }
                return
            }
            9 -> {
                val holder = payload as Holder
                // handleOpened runs only if the unit is still OPENED when the task runs.
                if ((holder.value as CameraUnit).state == OpenState.OPENED) {
                    (holder.value as CameraUnit).handleOpened()
                }
                return
            }
            10 -> {
                val ticket = payload as Ticket
                // Cancels with interruption allowed.
                ticket.cancel(true)
                return
            }
            // Drops instances whose weak references were cleared, asks the other side to release them, then reschedules itself
            11 -> {
                val manager = payload as ApiCallback
                if (manager.stopped) return
                while (true) {
                    // poll() returns null once no cleared references remain, which ends the loop.
                    val reference = manager.referenceQueue.poll() as TrackedReference? ?: break
                    // References with no recorded identifier are skipped.
                    val identifier = manager.identifiers.remove(reference) ?: continue
                    // The identifier is removed from both the weak and strong maps before the
                    // other side is told to drop its strong reference.
                    manager.weakInstances.remove(identifier)
                    manager.strongInstances.remove(identifier)
                    val api = manager.listener.api
                    val reply = RemovalReply(identifier)
                    MessageChannel(
                        api.messenger,
                        "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference",
                        InstanceApi.codec.value,
                        null
                    ).send(Futures.listOf(identifier), ReplyCallback(reply, 8))
                }
                // Reschedules cleanup after every pass; only the `stopped` check at the top ends
                // the chain.
                manager.handler.postDelayed(manager.cleanupTask, manager.cleanupDelay)
                return
            }
            12 -> {
                val completer = payload as ResultCompleter
                completer.set(null)
                return
            }
            13 -> {
                val future = payload as ScheduledFuture<*>
                // `true` lets cancellation interrupt the task if it is already running.
                future.cancel(true)
                return
            }
            // Joins the queued items with the separator and stores them under the key
            14 -> {
                val slots = payload as Slots
                // Holds the queue's lock while reading it so the saved string matches one state of
                // the queue.
                synchronized(slots.fourth as ArrayDeque<*>) {
                    val editor = (slots.first as SharedPreferences).edit()
                    val key = slots.second as String?
                    val joined = StringBuilder()
                    for (str in slots.fourth as ArrayDeque<String>) {
                        joined.append(str)
                        // The separator follows every item, including the last: items "a" and "b"
                        // with "," are saved as "a,b,".
                        joined.append(slots.third as String?)
                    }
                    // commit() writes synchronously on this thread.
                    editor.putString(key, joined.toString()).commit()
                }
                return
            }
            15 -> {
                val job = payload as IntentJob
                android.util.Log.w(
                    "FirebaseMessaging",
                    "Service took too long to process intent: " + job.intent.action + " finishing."
                )
                // Completes the job's result after logging, so whatever waits on that completion
                // can go on.
                job.completion.trySetResult(null)
                return
            }
            16 -> {
                val surface = payload as OutputSurface
                surface.close()
                return
            }
            17 -> {
                val processor = payload as GlProcessor
                // The released flag is set before tryRelease() is called.
                processor.released = true
                processor.tryRelease()
                return
            }
            18 -> {
                val collection = (payload as CaptureNode).outputs
                // A null output map is skipped; otherwise every entry is released.
                if (collection != null) {
                    val collectionIterator: Iterator<OutputEntry> =
                        collection.values.iterator()
                    while (collectionIterator.hasNext()) {
                        val entry = collectionIterator.next()
                        entry.release()
                    }
                }
                return
            }
            19 -> {
                val processor = payload as EffectProcessor
                processor.released = true
                processor.tryRelease()
                return
            }
            20 -> {
                val collection = (payload as Slots).fourth as NodeMap?
                if (collection != null) {
                    val collectionIterator: Iterator<OutputEntry> =
                        collection.values.iterator()
                    while (collectionIterator.hasNext()) {
                        val entry = collectionIterator.next()
                        entry.release()
                    }
                }
                return
            }
            21 -> {
                val request = payload as SyncRequest
                // prepare() runs before the store's lock is taken.
                request.prepare()
                val store = request.store
                val keys: Set<*>? = request.keys
                synchronized(store.lock) {
                    // Null keys means every key in the store; keys that are no longer present are
                    // skipped.
                    val candidates: Collection<*> = keys ?: store.items.keys
                    val iterator = candidates.iterator()
                    while (iterator.hasNext()) {
                        val key = iterator.next() as EntryKey
                        if (store.items.containsKey(key)) {
                            val entry = store.items.get(key) as StoreEntry
                            store.notifyEntry(entry)
                        }
                    }
                }
                return
            }
            22 -> {
                val activity = payload as Activity
                // A finishing activity is not restarted.
                if (activity.isFinishing) return
                val handler = ActivityRestarter.mainHandler
                val relaunch = ActivityRestarter.relaunchMethod
                val sdk = Build.VERSION.SDK_INT
                // From API 28 (P), recreate() is used directly.
                if (sdk >= Build.VERSION_CODES.P) {
                    activity.recreate()
                    return
                }

                // On API 26 and 27 (O and O_MR1), recreate() is used when no relaunch method is
                // available.
                if ((sdk == Build.VERSION_CODES.O || sdk == Build.VERSION_CODES.O_MR1) && relaunch == null) {
                    activity.recreate()
                    return
                }
                // Without either stop method, recreate() is used.
                if (ActivityRestarter.stopMethod == null && ActivityRestarter.legacyStopMethod == null) {
                    activity.recreate()
                    return
                }

                // Relaunches through the activity thread; any failure falls back to recreate()
                val restarted = try {
                    val token = ActivityRestarter.tokenField.get(activity)
                    // The thread is read only when a token exists; missing either one gives false
                    // and so falls back to recreate().
                    val thread = if (token != null) ActivityRestarter.threadField.get(activity) else null
                    if (token == null || thread == null) {
                        false
                    } else {
                        val app = activity.application
                        val callbacks = RecreateCallbacks(activity)
                        // The callbacks are registered and a task is posted before the relaunch
                        // call.
                        app.registerActivityLifecycleCallbacks(callbacks)
                        handler.post(PostedTask(8, callbacks, token))
                        try {
                            if (sdk == Build.VERSION_CODES.O || sdk == Build.VERSION_CODES.O_MR1) {
                                relaunch!!.invoke(
                                    thread,
                                    token,
                                    null,
                                    null,
                                    0,
                                    java.lang.Boolean.FALSE,
                                    null,
                                    null,
                                    java.lang.Boolean.FALSE,
                                    java.lang.Boolean.FALSE
                                )
                            } else {
                                activity.recreate()
                            }
                        } finally {
                            // Posted in `finally`, so this task is queued whether or not the
                            // relaunch call throws.
                            handler.post(PostedTask(9, app, callbacks))
                        }
                        true
                    }
                } catch (e: Throwable) {
                    // Any Throwable, including one from the reflective calls, counts as failure
                    // and leads to recreate() below.
                    false
                }
                if (!restarted) {
                    activity.recreate()
                }
                return
            }
            23 -> {
                val owner = payload as ProcessLifecycleOwner
                val registry = owner.registry
                // ON_PAUSE is sent only when no activity is resumed.
                if (owner.resumedCounter == 0) {
                    owner.pauseSent = true
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                if (owner.startedCounter == 0) {
                    // ON_STOP is sent only after a pause was sent, so this task never dispatches
                    // ON_STOP before ON_PAUSE.
                    if (owner.pauseSent) {
                        registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                        owner.stopSent = true
                    }
                }
                return
            }
            24 -> {
                val pending = payload as PendingAction
                val action = pending.action
                // The action runs once and is then cleared; if it throws, it stays set.
                if (action != null) {
                    action.run()
                    pending.action = null
                }
                return
            }
            25 -> {
                val host = payload as ComponentHost
                ComponentHost.refresh(host)
                return
            }
            26 -> {
                payload as Widget
                return
            }
            27 -> {
                val session = payload as ScannerSession
                // Clears the session's processing flag.
                session.processing = false
                return
            }
            28 -> {
                val controller = payload as io.flutter.plugin.platform.t_2
                controller.g(false)
                return
            }
            else -> {
                val runner = payload as SequentialRunner
                val executor = runner.executor
                val queue = runner.queue
                val running = runner.running
                // Only the caller that switches `running` from false to true runs an item, so
                // queued items never run at the same time.
                if (running.compareAndSet(false, true)) {
                    try {
                        // One item is taken per run; an empty queue runs nothing.
                        val next = queue.poll()
                        if (next != null) {
                            next.run()
                        }
                    } finally {
                        // The flag is cleared in `finally`, and if items remain a new runner with
                        // kind 29 is posted, so each item runs in its own executor task even when
                        // an item throws.
                        running.set(false)
                        if (!queue.isEmpty()) {
                            executor.execute(TaskRunnable(runner, 29))
                        }
                    }
                }
                return
            }
        }
    }
}
