/*
 * Keeps events in SQLite, with a separate metadata table and per-source drop counters. loadEvents
 * reads one target's events in insertion order, and recordDropped adds to a counter; both work on
 * the writable database.
 */
package storage

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import metrics.DropReason
import transport.TransportTarget

/** SQLite store of events, their metadata and dropped-event counts. */
class EventStore(context: Context, val config: Config) : SQLiteOpenHelper(context, "events.db", null, 1) {
    class Config(val batchSize: Int)

    fun openDatabase(): SQLiteDatabase = writableDatabase

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, backend TEXT NOT NULL, priority INTEGER NOT NULL, extras BLOB, payload TEXT)")
        db.execSQL("CREATE TABLE event_metadata (event_id INTEGER NOT NULL, name TEXT NOT NULL, value TEXT NOT NULL)")
        // The primary key on (log_source, reason) lets recordDropped insert a zero row only when
        // one is missing, and then add to it.
        db.execSQL("CREATE TABLE log_event_dropped (log_source TEXT NOT NULL, reason INTEGER NOT NULL, events_dropped_count INTEGER NOT NULL, PRIMARY KEY (log_source, reason))")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun loadEvents(db: SQLiteDatabase, target: TransportTarget, limit: Int): MutableList<StoredEvent> {
        val extras = target.extras
        val args = arrayListOf(target.backend, target.priority.ordinal.toString())
        var selection = "backend = ? AND priority = ? AND "
        if (extras == null) {
            selection += "extras IS NULL"
        } else {
            // SQLite's hex() gives uppercase digits, so extras are matched as an uppercase hex
            // string; byteArrayOf(1) becomes "01".
            selection += "hex(extras) = ?"
            args.add(extras.joinToString("") { "%02X".format(it) })
        }
        val list = ArrayList<StoredEvent>()
        // Rows come back in _id order, at most limit of them, and their metadata is left empty
        // here.
        db.query("events", arrayOf("_id", "payload"), selection, args.toTypedArray(), null, null, "_id", limit.toString()).use {
            while (it.moveToNext()) {
                list.add(StoredEvent(it.getLong(0), target, EventRecord(it.getString(1))))
            }
        }
        return list
    }

    fun recordDropped(count: Long, reason: DropReason, key: String?) {
        val db = openDatabase()
        // Recording 2 and then 3 for the same source and reason leaves a count of 5.
        db.execSQL("INSERT OR IGNORE INTO log_event_dropped VALUES (?, ?, 0)", arrayOf(key, reason.ordinal))
        db.execSQL(
            "UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + ? WHERE log_source = ? AND reason = ?",
            arrayOf(count, key, reason.ordinal)
        )
    }

    companion object {
        /**
         * Formats ids for an SQL IN clause: [1, 2] gives "(1,2)".
         */
        fun toIdList(ids: Iterable<*>) = ids.joinToString(",", "(", ")")
    }
}
