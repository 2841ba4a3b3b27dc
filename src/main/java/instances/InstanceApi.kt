package instances

import codec.ValueCodec

/** The Dart side's instance manager, reached through its messenger. */
class InstanceApi(val messenger: DartMessenger) {
    companion object {
        /**
         * Created on first use and then shared by every instance.
         */
        val codec: Lazy<ValueCodec> = lazy { ValueCodec() }
    }
}
