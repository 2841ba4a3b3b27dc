package instances

import android.util.Log

/** Handles the Dart side's reply to removing an instance: anything but a success is logged. */
class RemovalReply(val identifier: Long) {
    fun accept(reply: Any?) {
        // A success is a list of at most one element; anything else logs.
        if (reply !is List<*> || reply.size > 1) {
            Log.e("InstanceManager", "Failed to remove Dart strong reference with identifier: $identifier")
        }
    }
}
