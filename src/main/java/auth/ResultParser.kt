package auth

import builders.SignInResult

/** Turns a sign-in result into the value the plugin's callback gets. */
object ResultParser {
    /**
     * A null result stays null; otherwise only the user is passed on.
     */
    fun parse(result: SignInResult?): Map<String, Any?>? = result?.let { mapOf("user" to it.user) }
}
