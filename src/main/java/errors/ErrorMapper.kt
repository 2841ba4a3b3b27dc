package errors

/** Turns a failure into the error the plugin's callback gets. */
object ErrorMapper {
    /**
     * Code is the exception's simple class name, e.g. IOException; null gives unknown.
     */
    fun toError(e: Exception?): Map<String, String?> =
        mapOf("code" to (e?.javaClass?.simpleName ?: "unknown"), "message" to e?.message)
}
