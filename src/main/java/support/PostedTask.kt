package support

import android.app.Application
import compat.RecreateCallbacks

/** Posted around a relaunch: kind 8 hands the token to the callbacks, kind 9 unregisters them. */
class PostedTask(val kind: Int, val first: Any?, val second: Any?) : Runnable {
    override fun run() {
        // Any kind other than 8 unregisters; first must then be the Application.
        if (kind == 8) {
            (first as RecreateCallbacks).token = second
        } else {
            (first as Application).unregisterActivityLifecycleCallbacks(second as RecreateCallbacks)
        }
    }
}
