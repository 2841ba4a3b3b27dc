package support

import android.app.Application
import compat.RecreateCallbacks

/** Posted around a relaunch: kind 8 hands the token to the callbacks, kind 9 unregisters them. */
class PostedTask(val kind: Int, val a: Any?, val b: Any?) : Runnable {
    override fun run() {
        if (kind == 8) {
            (a as RecreateCallbacks).token = b
        } else {
            (a as Application).unregisterActivityLifecycleCallbacks(b as RecreateCallbacks)
        }
    }
}
