package ui

import android.os.Bundle

/** A screen with its saved state and the owner of its views. */
class Screen(val viewOwner: ViewOwner, var savedState: Bundle?) {
    class ViewOwner(val stateController: StateController)

    /** Restores the state it is given. */
    class StateController {
        var restoredState: Bundle? = null

        /**
         * Stores the bundle as given; null is allowed and kept.
         */
        fun restore(state: Bundle?) {
            restoredState = state
        }
    }
}
