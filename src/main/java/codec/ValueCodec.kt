package codec

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/** Encodes a message (a list of values) to bytes and back. */
class ValueCodec {
    fun encode(message: Any?): ByteArray {
        val bytes = ByteArrayOutputStream()
        // Java serialization, so every value in the message must be Serializable.
        ObjectOutputStream(bytes).use { it.writeObject(message) }
        return bytes.toByteArray()
    }

    /**
     * Null bytes decode to null instead of failing.
     */
    fun decode(bytes: ByteArray?): Any? = bytes?.let { ObjectInputStream(ByteArrayInputStream(it)).use { s -> s.readObject() } }
}
