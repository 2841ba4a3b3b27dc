// Stand-in for the local_auth plugin's auth result value (obfuscated name).
package io.flutter.plugins.localauth

class g_2
