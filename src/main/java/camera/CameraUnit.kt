package camera

/** A camera with its own open state. */
class CameraUnit(var state: OpenState) {
    var handled = false

    /**
     * Sets OPENING whatever state the camera was in before.
     */
    fun openDevice(fromError: Boolean) {
        state = OpenState.OPENING
    }

    fun handleOpened() {
        handled = true
    }
}
