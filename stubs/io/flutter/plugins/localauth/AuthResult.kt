// Stand-in for the local_auth plugin's auth result value.
package io.flutter.plugins.localauth

class AuthResult
