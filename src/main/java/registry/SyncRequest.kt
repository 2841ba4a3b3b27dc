package registry

/** Asks the store to tell the entries of keys (all entries when null). */
class SyncRequest(val store: Store, val keys: Set<*>?) {
    var prepared = false

    fun prepare() {
        prepared = true
    }

    class Store {
        val lock = Any()
        val items = HashMap<EntryKey, StoreEntry>()

        /**
         * Only counts; it takes no lock itself.
         */
        fun notifyEntry(entry: StoreEntry) {
            entry.notifications++
        }
    }
}
