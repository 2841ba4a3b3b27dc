package gl

/** Checks that throw IllegalStateException when they do not hold. */
object GlChecks {
    fun checkState(state: Boolean, expected: Boolean) {
        check(state == expected) { "Renderer state is $state, expected $expected" }
    }

    fun checkThread(thread: Thread?) {
        // Identity check, so a null thread always fails.
        check(Thread.currentThread() === thread) { "Not on the GL thread" }
    }
}
