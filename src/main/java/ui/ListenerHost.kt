package ui

/** Holds listeners. */
class ListenerHost {
    /**
     * Keeps insertion order and ignores duplicate listeners.
     */
    val listeners = LinkedHashSet<Any>()
}
