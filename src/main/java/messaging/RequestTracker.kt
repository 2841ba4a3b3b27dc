package messaging

import containers.SimpleMap

/** Requests in flight by key. */
class RequestTracker {
    /**
     * Keys may be anything, including null, since SimpleMap is a HashMap<Any?, Any?>.
     */
    val pendingRequests = SimpleMap()
}
