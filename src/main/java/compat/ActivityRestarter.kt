/*
 * Resolves, once on first use, the Activity fields and activity-thread methods needed to stop and
 * relaunch an activity, and makes each one accessible. A method missing on this platform, or a
 * missing thread class, comes out as null, so callers can choose between the two stop forms. The
 * two fields are looked up with no catch, so if either is absent the object fails to initialise.
 */
package compat

import android.app.Activity
import android.content.res.Configuration
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import java.lang.reflect.Field
import java.lang.reflect.Method

/** The activity thread's members that a relaunch needs, looked up by reflection once; a Method is null where the platform lacks it. */
object ActivityRestarter {
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Null when the class cannot be loaded, which also makes every method below null.
     */
    private val threadClass: Class<*>? = try {
        Class.forName("android.app.ActivityThread")
    } catch (e: Throwable) {
        null
    }
    val tokenField: Field = field("mToken")
    val threadField: Field = field("mMainThread")
    /**
     * getDeclaredMethod matches parameter types exactly, and Boolean::class.java and
     * Int::class.java are the primitive types.
     */
    val stopMethod = method("performStopActivity", IBinder::class.java, Boolean::class.java, String::class.java)
    val legacyStopMethod = method("performStopActivity", IBinder::class.java, Boolean::class.java)
    val relaunchMethod = method(
        "requestRelaunchActivity", IBinder::class.java, List::class.java, List::class.java, Int::class.java,
        Boolean::class.java, Configuration::class.java, Configuration::class.java, Boolean::class.java, Boolean::class.java
    )

    private fun field(name: String) = Activity::class.java.getDeclaredField(name).apply { isAccessible = true }

    private fun method(name: String, vararg types: Class<*>): Method? = try {
        threadClass?.getDeclaredMethod(name, *types)?.apply { isAccessible = true }
    } catch (e: Throwable) {
        null
    }
}
