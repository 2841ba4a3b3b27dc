// Stand-in for Firebase Common's registrar: only the helper that makes an installer name safe to report.
package com.google.firebase

object FirebaseCommonRegistrar {
    fun safeValue(name: String): String = name.replace(' ', '_').replace('/', '_')
}
