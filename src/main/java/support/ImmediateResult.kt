package support

import async.PendingResult

/** A result complete from the start: kind 1 holds a failure, kind 0 a value. */
class ImmediateResult(value: Any?, kind: Int) : PendingResult() {
    init {
        // Kind 1 needs a Throwable value, else the cast throws.
        if (kind == 1) complete(null, value as Throwable) else complete(value, null)
    }
}
