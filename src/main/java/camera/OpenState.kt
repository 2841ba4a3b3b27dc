package camera

/** Where a camera is in opening. */
enum class OpenState { PENDING_OPEN, OPENING, OPENING_WITH_ERROR, OPENED }
