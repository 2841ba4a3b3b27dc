// Stand-in for the local_auth plugin: only the flag that an auth request is pending.
package io.flutter.plugins.localauth

import java.util.concurrent.atomic.AtomicBoolean

class LocalAuthPlugin {
    val authInProgress = AtomicBoolean()
}
