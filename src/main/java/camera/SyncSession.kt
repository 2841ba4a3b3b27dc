package camera

/** A capture session. */
class SyncSession
