package support

/** Helpers that make results. */
object FutureHelpers {
    /**
     * Kind 0 makes a result already complete with value.
     */
    fun immediate(value: Any?) = ImmediateResult(value, 0)
}
