package storage

/** Work run under the store's guard. */
interface GuardedWork {
    fun execute(): Any?
}
