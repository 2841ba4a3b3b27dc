package camera

import async.PendingResult

/** Closes a capture session: prepare first, then release. */
class SessionCloser {
    var prepared = false
    val released = PendingResult()

    fun prepare() {
        prepared = true
    }

    fun release(): PendingResult {
        // Completes once with whether prepare() ran; later calls return that same result.
        released.complete(prepared, null)
        return released
    }
}
