/*
 * Stores rooms and their call records in a local SQLite database with two tables, one row per room
 * and one per call. Rooms are added, renamed, deleted, listed and checked for existence by
 * room_id. A call row is inserted when a call starts and later completed by updateProcess, which
 * matches the room's rows whose status is 1. The read queries join the two tables on room_id to
 * build a per-day status list and a per-day CSV report. Most methods end by calling closeDB, so
 * the shared connection is reopened by the next call.
 */
package quarivex.app.room.calling.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import quarivex.app.room.calling.module.ProcessMaster;
import quarivex.app.room.calling.module.RoomMaster;
import quarivex.app.room.calling.module.RoomStatus;
import quarivex.app.utils.DateUtil;
import quarivex.app.utils.Messages;

/**
 * Database helper class to create database and table and perform
 * crud operation in table.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    public static final String DATABASE_NAME = "quarivex_room_calling";

    /**
     * The null cursor factory gives default cursors; the file is opened, and onCreate run, only on
     * the first getWritableDatabase or getReadableDatabase call.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {

        // creating required tables
        db.execSQL(DbConst.CREATE_TABLE_ROOM);
        db.execSQL(DbConst.CREATE_TABLE_PROCESS);
    }

    /**
     * With the version fixed at 1 this never runs; raising DATABASE_VERSION would run this empty
     * body and keep the existing tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    // ------------------------ "room" table methods ----------------//

    public long createRoom(RoomMaster rm) {
        // Stays -1 if put or insert throws, matching the -1 that insert itself returns on failure,
        // so callers test a single sentinel.
        long rId = -1;
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        try {
            values.put(DbConst.KEY_ROOM_ID, rm.getRoomId());
            values.put(DbConst.KEY_ROOM_NO, rm.getRoomNo());

            // insert row
            rId = db.insert(DbConst.TABLE_ROOM, null, values);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        closeDB();
        return rId;
    }

    /**
     * Removes every row whose room_id matches, since the schema does not make room_id unique;
     * returns true when at least one row went.
     */
    public Boolean deleteRoom(int roomId) {
        Boolean flag = false;
        SQLiteDatabase db =this.getWritableDatabase();
        String whereClause = DbConst.KEY_ROOM_ID+"=?";
        String[] whereArgs = new String[] { String.valueOf(roomId) };
        try {
            int i = db.delete(DbConst.TABLE_ROOM,whereClause,whereArgs);
            flag = (i > 0);
        } catch (Exception ce) {
            ce.printStackTrace();
        }
        closeDB();
        return flag;
    }

    /**
     * Matches rows by room_id, renames them and stamps created_at with the current time; true when
     * any row changed.
     */
    public boolean updateRoom(RoomMaster rm) {
        boolean flag = false;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        try {
            values.put(DbConst.KEY_ROOM_NO, rm.getRoomNo());
            values.put(DbConst.KEY_CREATED_AT, DateUtil.getCurrentDateTimeForDatabase());

            // updating row
            int i = db.update(DbConst.TABLE_ROOM, values, DbConst.KEY_ROOM_ID + "=" + rm.getRoomId(), null);
            closeDB();
            flag = (i > 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return flag;
    }

    public List<RoomMaster> getAllRooms() {
        List<RoomMaster> rooms = new ArrayList<RoomMaster>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Orders by room_no ignoring case, so names that differ only in case sort together; only
        // room_id and room_no are filled on each RoomMaster.
        Cursor c = db.query(DbConst.TABLE_ROOM, null, null, null, null, null, "room_no COLLATE NOCASE ");
        if (c.moveToFirst()) {
            do {
                RoomMaster rm = new RoomMaster();
                int i = c.getColumnIndex(DbConst.KEY_ROOM_ID);
                rm.setRoomId(c.getInt(i));
                i = c.getColumnIndex(DbConst.KEY_ROOM_NO);
                rm.setRoomNo(c.getString(i));
                rooms.add(rm);
            }
            while (c.moveToNext());

        }
        c.close();
        closeDB();
        return rooms;
    }

    public boolean isRoomExists(String roomId) {
        Cursor c = null;
        boolean isExits = false;
        // The count query always yields exactly one row, and ifnull keeps its value at 0 when
        // nothing matches, so existence is decided by count > 0.
        String selectQuery = "SELECT ifnull(count("+ DbConst.KEY_ROOM_ID + "),0) as count FROM "+ DbConst.TABLE_ROOM+" WHERE "+ DbConst.KEY_ROOM_ID + " =?";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            c = db.rawQuery(selectQuery, new String[] { roomId });
            if (c.getCount() > 0) {
                c.moveToFirst();
                if (c.getInt(c.getColumnIndex("count")) > 0) {
                    isExits = true;
                }
            }
        } catch (Exception e) {
            // Any failure is logged and the method returns false, so a query error reads as room
            // not found.
            Messages.log(e.toString());
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return isExits;
    }

    // ------------------------ "process" table methods ----------------//
    public long createProcess(ProcessMaster rm) {
        // Only the start side of the call is written; end time and end date stay NULL until
        // updateProcess fills them, and the result is the new process_id or -1.
        long rId = -1;
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        try {
            Messages.log("status :" + rm.getStatus());
            values.put(DbConst.KEY_ROOM_ID, rm.getRoomId());
            values.put(DbConst.KEY_STATUS, rm.getStatus());
            values.put(DbConst.KEY_CALL_START_TIME, rm.getStartTime());
            values.put(DbConst.KEY_CALL_START_DATE, rm.getStartDateTime());

            values.put(DbConst.KEY_BATTERY_PER, rm.getBatteryPer());
            values.put(DbConst.KEY_IS_ATTEMPT, rm.getIsAttempt());
            // insert row
            rId = db.insert(DbConst.TABLE_PROCESS, null, values);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        closeDB();
        return rId;
    }

    /**
     * Overwrites status, end time and date, attempt flag and battery on the room's rows with
     * status 1; if the new status is not 1 those rows stop matching, so a second call for the same
     * room finds nothing and returns false.
     */
    public boolean updateProcess(ProcessMaster rm) {
        boolean flag = false;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        try {
            values.put(DbConst.KEY_STATUS, rm.getStatus());
            values.put(DbConst.KEY_CALL_END_TIME, rm.getEndTime());
            values.put(DbConst.KEY_CALL_END_DATE, rm.getEndDateTime());
            values.put(DbConst.KEY_IS_ATTEMPT, rm.getIsAttempt());
            values.put(DbConst.KEY_BATTERY_PER, rm.getBatteryPer());
            // updating the room's open calls only; ended calls keep their record
            int i = db.update(DbConst.TABLE_PROCESS, values, DbConst.KEY_ROOM_ID + "=? AND " + DbConst.KEY_STATUS + "=1",
                    new String[] { String.valueOf(rm.getRoomId()) });
            closeDB();
            flag = (i > 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return flag;
    }

    public List<RoomStatus> getRoomStatusList(int limit,String currentDate) {
        Cursor c = null;
        // The LEFT JOIN keeps every room even with no call on the given day; COUNT(pm.room_id)
        // counts only matched call rows, so such a room gets 0 and IFNULL turns its missing status
        // and battery into 0. currentDate must be something SQLite's DATE() can read, since both
        // sides pass through it. A limit of 5 appends " LIMIT 5", while 0 or less returns all
        // rooms.
        String query = "SELECT rm." + DbConst.KEY_ROOM_ID +
                "," + "rm." + DbConst.KEY_ROOM_NO +
                ",COUNT(pm." + DbConst.KEY_ROOM_ID + ") AS 'count'" +
                ",pm." + DbConst.KEY_CALL_START_TIME +
                ",pm." + DbConst.KEY_CALL_START_DATE +
                ",pm." + DbConst.KEY_CALL_END_TIME +
                ",IFNULL(pm." + DbConst.KEY_STATUS +",0) AS status" +
                ",IFNULL(" + DbConst.KEY_BATTERY_PER + ",0) AS battery_per " +
                " FROM " + DbConst.TABLE_ROOM + " rm " +
                " LEFT JOIN " + DbConst.TABLE_PROCESS + " pm ON pm." + DbConst.KEY_ROOM_ID + "=rm." + DbConst.KEY_ROOM_ID +
                " AND DATE(pm."+DbConst.KEY_CALL_START_DATE+")=DATE(?)" +
                " GROUP BY rm." + DbConst.KEY_ROOM_ID +" ORDER BY rm.room_id,MAX(pm."+DbConst.KEY_PROCESS_ID+")"+
                ((limit > 0) ? " LIMIT " + limit : "");
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<RoomStatus> roomStatuses = new ArrayList<RoomStatus>();
        try {
            c = db.rawQuery(query, new String[] { currentDate });
            while (c.moveToNext()) {
                RoomStatus rs = new RoomStatus();
                rs.setRoomId(c.getInt(c.getColumnIndex(DbConst.KEY_ROOM_ID)));
                rs.setRoomName(c.getString(c.getColumnIndex(DbConst.KEY_ROOM_NO)));
                rs.setCount(c.getString(c.getColumnIndex("count")));
                rs.setCallStartTime(c.getString(c.getColumnIndex(DbConst.KEY_CALL_START_TIME)));
                rs.setCallEndTime(c.getString(c.getColumnIndex(DbConst.KEY_CALL_END_TIME)));
                rs.setStatus(c.getInt(c.getColumnIndex(DbConst.KEY_STATUS)));
                rs.setBatteryPer(c.getInt(c.getColumnIndex(DbConst.KEY_BATTERY_PER)));
                String dt = "";
                // Only rows with status 1 get a combined start value, built as start date, a
                // space, then start time; every other status gets an empty string.
                if (rs.getStatus() == 1) {
                    dt = c.getString(c.getColumnIndex(DbConst.KEY_CALL_START_DATE)) + " " + c.getString(c.getColumnIndex(DbConst.KEY_CALL_START_TIME));
                }
                rs.setCurrentDateTime(dt);
                roomStatuses.add(rs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        closeDB();
        return roomStatuses;
    }

    public String getDatewiseReport(String date) {
        // The input is read with the pattern dd/MM/yyyy and rewritten as yyyy-MM-dd before going
        // into the SQL; the INNER JOIN lists only rooms with a call that day, one line per call,
        // and missing times show as '-'.
        String query = "SELECT rm." + DbConst.KEY_ROOM_ID + "," + "rm." + DbConst.KEY_ROOM_NO +
                ", pm." + DbConst.KEY_CALL_START_DATE +
                ",ifnull(pm." + DbConst.KEY_CALL_START_TIME + ",'-') starttime" +
                ", pm." + DbConst.KEY_CALL_END_DATE +
                ",ifnull(pm." + DbConst.KEY_CALL_END_TIME + ",'-') endtime" +
                " FROM " + DbConst.TABLE_ROOM + " rm " +
                " INNER JOIN " + DbConst.TABLE_PROCESS + " pm ON pm." + DbConst.KEY_ROOM_ID + "=rm." + DbConst.KEY_ROOM_ID +
                "  where date(pm." + DbConst.KEY_CALL_START_DATE + ")=date('" + DateUtil.getDate(DateUtil.getDate(date, "dd/MM/yyyy"), "yyyy-MM-dd") + "')" +
                " ORDER BY rm." + DbConst.KEY_ROOM_ID + "; ";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = null;
        String csvContent = "";
        try {
            c = db.rawQuery(query, null);
            // The header is added only when rows exist, so a day with no calls yields an empty
            // string, the same result as a failed query.
            if (c.getCount() > 0) {
                csvContent = "Room No,Room Name,Start Date,Start Time,End Date,End Time\r\n";
            }
            while (c.moveToNext()) {
                int roomId = c.getInt(c.getColumnIndex(DbConst.KEY_ROOM_ID));
                String name = c.getString(c.getColumnIndex(DbConst.KEY_ROOM_NO));
                String sDate = c.getString(c.getColumnIndex(DbConst.KEY_CALL_START_DATE));
                String sTime = c.getString(c.getColumnIndex("starttime"));
                String eDate = c.getString(c.getColumnIndex(DbConst.KEY_CALL_END_DATE));
                String eTime = c.getString(c.getColumnIndex("endtime"));
                // A NULL start or end date comes back from getString as null and is written as the
                // text "null" by the concatenation; each line ends with CRLF.
                csvContent = csvContent.concat(roomId + "," + name + "," + sDate + "," + sTime+ "," + eDate + "," + eTime ).concat("\r\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
            csvContent = "";
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return csvContent;
    }

    // closing database
    public void closeDB() {
        // getReadableDatabase hands back the helper's cached connection, opening it if needed, so
        // closing it here means the next CRUD call opens a fresh one.
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }
}
