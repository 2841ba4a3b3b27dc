package priorities

/** Priorities an event can be stored under. */
enum class EventPriority { DEFAULT, VERY_LOW, HIGHEST }
