package executors

import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

/** Runs queued tasks one at a time on its executor. */
class SequentialRunner(val executor: Executor) {
    /**
     * A concurrent queue, so tasks can be added from any thread.
     */
    val queue = ConcurrentLinkedQueue<Runnable>()
    val running = AtomicBoolean()
}
