package containers

/** A plain map. */
class SimpleMap : HashMap<Any?, Any?>()
