package camera

import android.util.Log

/** Gets the failure of a task handed to a processor and logs it. */
class FailureHandler(val kind: Int) {
    var failure: Throwable? = null

    fun onFailure(e: Throwable) {
        // Keeps only the latest failure; earlier ones are overwritten but still logged.
        failure = e
        Log.e("GlProcessor", "Task failed", e)
    }
}
