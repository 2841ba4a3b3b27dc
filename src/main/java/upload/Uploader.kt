package upload

import storage.EventStore

/** Uploads stored events and records the ones it drops. */
class Uploader(val eventStore: EventStore, val dropRecorder: EventStore)
