// Stand-in for a Flutter platform view controller (obfuscated name): keeps the flag it was given.
package io.flutter.plugin.platform

class t_2 {
    var flag: Boolean? = null

    fun g(value: Boolean) {
        flag = value
    }
}
