package common

/** A name with its value. */
data class NameVersion(val name: String?, val version: String)
