package async

import java.util.concurrent.CountDownLatch

/** A result that may complete later, once, with a value or a failure. */
open class PendingResult {
    private val done = CountDownLatch(1)
    private var value: Any? = null
    private var failure: Throwable? = null

    @Synchronized
    fun complete(value: Any?, failure: Throwable?): Boolean {
        // Only the first completion counts; later ones return false.
        if (done.count == 0L) return false
        this.value = value
        this.failure = failure
        // Released after both fields are set, so get() sees them.
        done.countDown()
        return true
    }

    /** Waits for the result, then returns its value or throws its failure. */
    fun get(): Any? {
        done.await()
        failure?.let { throw it }
        return value
    }
}
