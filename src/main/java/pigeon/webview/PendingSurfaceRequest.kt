package pigeon.webview

import android.util.Size
import android.view.Surface
import java.util.concurrent.Executor

/** A request for a Surface of a size and dynamic range. */
class PendingSurfaceRequest(val resolution: Size, val dynamicRange: DynamicRange) {
    class DynamicRange(private val hdr: Boolean) {
        fun isHdr() = hdr
    }

    var surface: Surface? = null
    private var onDone: Runnable? = null

    /** Hands the surface to the requester; the consumer gets it back on executor once done() is called. */
    fun provide(surface: Surface, executor: Executor?, consumer: ResultConsumer) {
        this.surface = surface
        // Nothing reaches the consumer until done() runs this on executor.
        onDone = Runnable { executor!!.execute { consumer.accept(surface) } }
    }

    /** The requester is done with the surface. */
    fun done() {
        onDone?.run()
        // Cleared so a second done() cannot hand the surface back again.
        onDone = null
    }
}
