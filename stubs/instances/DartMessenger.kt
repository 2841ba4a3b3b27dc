// Stand-in for the Dart side of the pigeon channels, a host that can't run here: decodes each message
// it gets, keeps it by channel name and answers with an empty list, pigeon's reply for success.
package instances

import codec.ValueCodec

class DartMessenger(private val codec: ValueCodec) {
    val received = ArrayList<Pair<String, Any?>>()

    fun send(channel: String, message: ByteArray, reply: (ByteArray?) -> Unit) {
        received.add(channel to codec.decode(message))
        reply(codec.encode(listOf<Any?>()))
    }
}
