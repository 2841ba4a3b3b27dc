// Stand-in for androidx.lifecycle's process lifecycle owner (obfuscated name): resumed and started
// counters, the paused and stopped flags, and a registry that keeps the last event it was sent.
package androidx.lifecycle

class I_2 {
    var a = 0
    var b = 0
    var c = false
    var d = false
    val f = Registry()

    class Registry {
        var last: n_2? = null

        fun e(event: n_2) {
            last = event
        }
    }
}
