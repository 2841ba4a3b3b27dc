package pigeon.webview

import instances.RemovalReply

/** Hands a channel's reply to its handler. */
class ReplyCallback(val reply: RemovalReply, val kind: Int) {
    /**
     * Every reply goes to the RemovalReply, whatever kind is.
     */
    fun reply(value: Any?) = reply.accept(value)
}
