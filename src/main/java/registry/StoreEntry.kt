package registry

/** An entry of a store; counts how often it was told of a change. */
class StoreEntry {
    /**
     * Raised by one per Store.notifyEntry call.
     */
    var notifications = 0
}
