// Stand-in for androidx.lifecycle's lifecycle event enum (obfuscated name), with the events used here.
package androidx.lifecycle

enum class n_2 { ON_PAUSE, ON_STOP }
