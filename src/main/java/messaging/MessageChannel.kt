package messaging

import codec.ValueCodec
import instances.DartMessenger
import pigeon.webview.ReplyCallback

/** A named channel to the Dart side: messages go out encoded, replies come back decoded. */
class MessageChannel(val messenger: DartMessenger, val name: String, val codec: ValueCodec, val taskQueue: Any?) {
    fun send(message: Any?, callback: ReplyCallback?) {
        // The reply is decoded before the callback sees it; with no callback it is dropped.
        messenger.send(name, codec.encode(message)) { callback?.reply(codec.decode(it)) }
    }
}
