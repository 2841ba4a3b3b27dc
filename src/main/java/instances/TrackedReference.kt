package instances

import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference

/** A weak reference to an instance, enqueued once the instance is collected. */
class TrackedReference(instance: Any, queue: ReferenceQueue<Any>) : WeakReference<Any>(instance, queue)
