package processing

/** An output of a node; releasing it closes its surface. */
class OutputEntry(val surface: OutputSurface) {
    /**
     * Marks the surface closed; repeated releases change nothing.
     */
    fun release() = surface.close()
}
