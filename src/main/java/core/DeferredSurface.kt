package core

/** A surface that can be closed. */
open class DeferredSurface {
    var closed = false

    /**
     * Only marks it closed; closing again changes nothing.
     */
    fun close() {
        closed = true
    }
}
