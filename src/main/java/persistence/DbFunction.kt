package persistence

/** Work done on an open database. */
interface DbFunction {
    /**
     * The input is the open database; the result is returned as is.
     */
    fun applyTo(input: Any?): Any?
}
