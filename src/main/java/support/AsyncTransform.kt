package support

import async.PendingResult

/** Turns an input into a result that may complete later. */
interface AsyncTransform {
    /**
     * The returned result may already be complete, as ImmediateResult is.
     */
    fun apply(input: Any?): PendingResult
}
