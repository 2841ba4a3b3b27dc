package messaging

import android.content.Intent

/** Work begun for intents; complete ends it. */
class IntentTask {
    val pending = HashSet<Intent?>()

    fun complete(intent: Intent?) {
        // Removing an intent that is not pending, or null, changes nothing.
        pending.remove(intent)
    }
}
