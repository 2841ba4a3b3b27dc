package util

/** Small collection helpers. */
object Futures {
    /**
     * Returns a mutable copy, unlike Kotlin's own listOf.
     */
    fun listOf(vararg values: Any?): List<Any?> = ArrayList(values.asList())
}
