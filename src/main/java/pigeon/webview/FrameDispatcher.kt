package pigeon.webview

/** Hands frames to a listener, one pending frame at a time. */
class FrameDispatcher(private val listener: (Any) -> Unit) {
    val lock = Any()
    var pendingTask: Runnable? = null
    var pendingFrame: Any? = null

    fun dispatch(frame: Any) {
        // Runs the listener at once on the calling thread.
        listener(frame)
    }
}
