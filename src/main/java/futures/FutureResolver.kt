package futures

/** Starts work that completes the given completer; returns a tag for it. */
interface FutureResolver {
    /**
     * The tag is a label such as "Init GlRenderer"; it may be null.
     */
    fun attach(completer: ResultCompleter): Any?
}
