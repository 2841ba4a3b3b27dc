// Stand-in for the local_auth plugin (obfuscated name): only the flag that an auth request is pending.
package io.flutter.plugins.localauth

import java.util.concurrent.atomic.AtomicBoolean

class d_2 {
    val c = AtomicBoolean()
}
