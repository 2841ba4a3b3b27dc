package activity

/** Hosts components; counts its refreshes. */
class ComponentHost {
    var refreshes = 0

    companion object {
        /**
         * Each call adds exactly one to the given host's refreshes.
         */
        fun refresh(host: ComponentHost) {
            host.refreshes++
        }
    }
}
