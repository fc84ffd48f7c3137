/*
 * Holds the table and column names and the two CREATE TABLE statements that DatabaseHelper runs on
 * first open and reuses in every query. Room rows are keyed by an autoincrement id but queried by
 * room_id; call rows are keyed by process_id and point to a room through room_id.
 */
package quarivex.app.room.calling.database;

public class DbConst {

    /**
     * Class to set table and column names and queries
     */

    // Table Names
    public static final String TABLE_ROOM = "room_master";
    public static final String TABLE_PROCESS = "process_master";

    // Common column names
    public static final String KEY_ID = "id";
    public static final String KEY_CREATED_AT = "created_at";

    // room Table - column names
    public static final String KEY_ROOM_NO = "room_no";//Room Name
    /**
     * The value every query joins and filters on; the schema does not make it unique.
     */
    public static final String KEY_ROOM_ID = "room_id";//Room No

    // Process Master Table - column names
    public static final String KEY_PROCESS_ID = "process_id";
    public static final String KEY_STATUS = "status";
    public static final String KEY_CALL_START_TIME = "call_start_time";
    public static final String KEY_CALL_END_TIME = "call_end_time";
    public static final String KEY_CALL_START_DATE = "call_start_date";
    public static final String KEY_CALL_END_DATE = "call_end_date";
    public static final String KEY_UPDATE_DATE = "updated_date";
    public static final String KEY_BATTERY_PER = "battery_per";
    public static final String KEY_IS_ATTEMPT = "is_attempt";

    // Table create statements
    public static final String CREATE_TABLE_ROOM = "CREATE TABLE " + TABLE_ROOM + " (" +
            KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            KEY_ROOM_NO + " VARCHAR(100)," +
            KEY_ROOM_ID + " INTEGER NOT NULL," +
            KEY_CREATED_AT + " DATETIME DEFAULT (datetime('now','localtime'))" +
            ")";

    /**
     * process_id grows with each insert, so a larger value means a later call row; updated_date
     * defaults to CURRENT_TIMESTAMP, which SQLite gives in UTC, while created_at uses local time.
     */
    public static final String CREATE_TABLE_PROCESS = "CREATE TABLE " + TABLE_PROCESS + " (" +
            KEY_PROCESS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            KEY_ROOM_ID + " INTEGER," +
            KEY_STATUS + " INTEGER," +
            KEY_IS_ATTEMPT + " INTEGER," +
            KEY_CALL_START_TIME + " DATETIME," +
            KEY_CALL_END_TIME + " DATETIME," +
            KEY_CALL_START_DATE + " DATETIME," +
            KEY_CALL_END_DATE + " DATETIME," +
            KEY_BATTERY_PER + " INTEGER," +
            KEY_UPDATE_DATE + " DATETIME DEFAULT CURRENT_TIMESTAMP," +
            KEY_CREATED_AT + " DATETIME DEFAULT (datetime('now','localtime'))" +
            ")";
}
