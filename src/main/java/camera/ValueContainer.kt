package camera

/** Instances registered by their type. */
class ValueContainer(private val values: Map<Class<*>, Any>) {
    /**
     * Lookup is by exact class; a subtype or absent type gives null.
     */
    fun get(type: Class<*>): Any? = values[type]
}
