package storage

/** One stored metadata pair of an event. */
data class MetadataEntry(val name: String, val value: String)
