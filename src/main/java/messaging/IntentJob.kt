package messaging

import android.content.Intent
import com.google.android.gms.tasks.TaskCompletionSource

/** An intent being processed and the task that ends with it. */
class IntentJob(val intent: Intent, val completion: TaskCompletionSource<Any?> = TaskCompletionSource())
