package logging

import android.util.Log

/** Logging at debug level. */
object AppLog {
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }
}
