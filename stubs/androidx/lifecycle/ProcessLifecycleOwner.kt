// Stand-in for androidx.lifecycle's process lifecycle owner, whose counters and flags the library keeps
// private: the started and resumed counters, the pause-sent and stop-sent flags, and its real registry.
package androidx.lifecycle

/**
 * Unlike the library's singleton, this owner can be constructed in each test.
 */
class ProcessLifecycleOwner : LifecycleOwner {
    var startedCounter = 0
    var resumedCounter = 0
    var pauseSent = false
    var stopSent = false
    val registry = LifecycleRegistry(this)

    override val lifecycle: Lifecycle
        get() = registry
}
