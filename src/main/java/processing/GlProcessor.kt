package processing

import camera.FailureHandler
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException

/** Runs tasks for its renderer on its own GL thread. */
open class GlProcessor(val renderer: GlRenderer) {
    /**
     * Single thread: tasks run in order, always on this GL thread.
     */
    val glExecutor = Executors.newSingleThreadExecutor { Thread(it, "GlThread") }
    var released = false

    /** Runs task on the GL thread; a failure, or a processor already released, goes to onFailure. */
    fun execute(task: Runnable, onFailure: FailureHandler) {
        try {
            glExecutor.execute {
                try {
                    task.run()
                } catch (e: Exception) {
                    onFailure.onFailure(e)
                }
            }
        } catch (e: RejectedExecutionException) {
            // Rejection after shutdown goes to onFailure too.
            onFailure.onFailure(e)
        }
    }

    /** Releases the renderer and the GL thread, once released is set. */
    fun tryRelease() {
        if (!released) return
        // Queued before shutdown, so it still runs after earlier tasks.
        glExecutor.execute { renderer.release() }
        glExecutor.shutdown()
    }
}
