package futures

import async.PendingResult

/** Completes the result it belongs to. */
class ResultCompleter(val result: PendingResult = PendingResult()) {
    /**
     * Both return false once the result is already complete; the first call wins.
     */
    fun set(value: Any?) = result.complete(value, null)

    fun setException(failure: Throwable) = result.complete(null, failure)
}
