package compat

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** Lifecycle callbacks registered while an activity is relaunched; notes when it starts and is destroyed. */
class RecreateCallbacks(var activity: Activity?) : Application.ActivityLifecycleCallbacks {
    var token: Any? = null
    var started = false
    var destroyed = false

    override fun onActivityStarted(activity: Activity) {
        if (activity === this.activity) started = true
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activity === this.activity) destroyed = true
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
