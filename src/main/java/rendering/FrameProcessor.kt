package rendering

/** Processes frames; counts what it processed. */
class FrameProcessor {
    var processed = 0

    fun process() {
        // Counts calls, not distinct frames; no frame is passed in.
        processed++
    }
}
