package pigeon.webview

/** Refreshes a view; counts its refreshes. */
class Refresher {
    var refreshes = 0

    fun refresh() {
        // Counts every call, even repeated ones in a row.
        refreshes++
    }
}
