package futures

/** A handle to scheduled work that can be cancelled. */
class Ticket {
    var cancelled = false

    /**
     * Only records cancellation; no running work is stopped here.
     */
    fun cancel(mayInterrupt: Boolean) {
        cancelled = true
    }
}
