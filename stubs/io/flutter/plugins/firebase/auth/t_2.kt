// Stand-in for the Firebase Auth plugin's result callback (obfuscated name), which the plugin's caller hands in.
package io.flutter.plugins.firebase.auth

interface t_2 {
    fun a(error: Any?)

    fun c(result: Any?)

    fun d(value: Any?)
}
