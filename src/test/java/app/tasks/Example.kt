package app.tasks

import android.content.Context
import camera.ValueContainer
import core.Slots
import instances.InfoExtractor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.ArrayDeque

/** Not a test: the README's example, run under Robolectric with `mvn -q test -Dtest=Example`. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test fun run() {
        val app = RuntimeEnvironment.getApplication()
        // M9: the target SDK, read through MultiCallback from the Context in the container.
        val info = MultiCallback(11, "target-sdk", InfoExtractor(24)).create(ValueContainer(mapOf(Context::class.java to app)))
        println("platform info: $info")
        // T14: a queue saved through TaskRunnable into SharedPreferences.
        val prefs = app.getSharedPreferences("example", 0)
        // The Slots are the preferences, the key, "," and the queue, in that order.
        TaskRunnable(Slots(prefs, "queue", ",", ArrayDeque(listOf("a", "b"))), 14).run()
        // Read back under the same key; null if nothing was saved.
        println("saved queue: " + prefs.getString("queue", null))
    }
}
