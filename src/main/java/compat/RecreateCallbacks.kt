/*
 * Lifecycle callbacks in which every method does nothing. Their only state is token, which a
 * PostedTask of kind 8 sets; a PostedTask of kind 9 unregisters this object from an Application.
 */
package compat

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** Lifecycle callbacks registered while an activity is relaunched; they hold the relaunched token. */
class RecreateCallbacks(val activity: Activity) : Application.ActivityLifecycleCallbacks {
    var token: Any? = null

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
