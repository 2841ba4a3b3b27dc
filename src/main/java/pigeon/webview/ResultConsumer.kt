package pigeon.webview

import android.view.Surface

/** Gets a provided surface back once its requester is done, and releases it. */
class ResultConsumer(val kind: Int) {
    fun accept(surface: Surface) {
        // After this the surface is invalid, as the surface request test checks.
        surface.release()
    }
}
