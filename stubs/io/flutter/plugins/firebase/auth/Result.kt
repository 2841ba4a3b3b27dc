// Stand-in for the plugins' pigeon result callback, which the plugin's caller hands in: a success with
// a value or with a local auth result, or an error.
package io.flutter.plugins.firebase.auth

import io.flutter.plugins.localauth.AuthResult

interface Result {
    fun error(error: Any?)

    fun success(result: AuthResult)

    fun success(value: Any?)
}
