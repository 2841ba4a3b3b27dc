/*
 * Names where events are sent. The Builder collects the parts one at a time, and build() throws a
 * NullPointerException if backend or priority was never set.
 */
package transport

import priorities.EventPriority

/** Where events go: a backend, a priority and optional extras. */
class TransportTarget(val backend: String, val priority: EventPriority, val extras: ByteArray?) {
    class Builder {
        private var backend: String? = null
        var priority: EventPriority? = null
        var extras: ByteArray? = null

        fun setBackend(backend: String) {
            this.backend = backend
        }

        fun build() = TransportTarget(backend!!, priority!!, extras)
    }

    companion object {
        fun builder() = Builder()
    }
}
