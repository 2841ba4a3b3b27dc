package storage

import transport.TransportTarget

/** An event loaded from the store with its row id and target. */
class StoredEvent(val id: Long, val target: TransportTarget, val event: EventRecord)

/** An event's payload and metadata. */
data class EventRecord(val payload: String?, val metadata: Map<String, String> = emptyMap()) {
    /**
     * The builder gets its own copy of metadata, so puts leave this record unchanged.
     */
    fun toBuilder() = Builder(payload, HashMap(metadata))

    class Builder(private val payload: String?, private val metadata: MutableMap<String, String>) {
        fun put(name: String, value: String) {
            metadata[name] = value
        }

        fun build() = EventRecord(payload, metadata)
    }
}
