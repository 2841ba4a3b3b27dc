package instances

import android.os.Handler
import app.tasks.TaskRunnable
import java.lang.ref.ReferenceQueue

/** Keeps instances shared with the Dart side, by identifier, and cleans up the collected ones. */
class ApiCallback(val listener: Listener, val handler: Handler, val cleanupDelay: Long) {
    class Listener(val api: InstanceApi)

    var stopped = false
    val referenceQueue = ReferenceQueue<Any>()
    /**
     * identifiers and weakInstances map both ways between a reference and its id.
     */
    val identifiers = HashMap<TrackedReference, Long>()
    val weakInstances = HashMap<Long, TrackedReference>()
    val strongInstances = HashMap<Long, Any>()
    val cleanupTask = TaskRunnable(this, 11)

    init {
        // The first cleanup runs cleanupDelay milliseconds after construction.
        handler.postDelayed(cleanupTask, cleanupDelay)
    }
}
