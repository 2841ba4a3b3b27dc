package registry

/** The key of a store entry. */
data class EntryKey(val name: String)
