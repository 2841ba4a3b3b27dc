package pigeon.webview

import android.content.Context
import java.util.concurrent.Executor

/** Initialises the camera on its executor. */
class CameraInitializer(val executor: Executor) {
    /**
     * Set by an InitAttempt just before it completes its completer.
     */
    var context: Context? = null
}
