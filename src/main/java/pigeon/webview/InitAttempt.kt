package pigeon.webview

import android.content.Context
import futures.ResultCompleter
import java.util.concurrent.Executor

/** One attempt to initialise the camera; completes the completer when done. */
class InitAttempt(
    val initializer: CameraInitializer,
    val context: Context?,
    val executor: Executor,
    val attempt: Int,
    val completer: ResultCompleter,
    val startTime: Long
) : Runnable {
    override fun run() {
        // Stored before completing, so anyone woken by the completer sees the context.
        initializer.context = context
        completer.set(null)
    }
}
