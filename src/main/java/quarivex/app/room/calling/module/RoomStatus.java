/*
 * Plain mutable holder for one board entry: each field has a getter and a setter, with no checks
 * and no derived values, so an unset int reads 0 and an unset String reads null.
 */
package quarivex.app.room.calling.module;

/**
 * One room on the board: the room with today's call count and its latest call.
 */
public class RoomStatus {

    private int roomId;
    private String roomName;
    /**
     * The call count is kept as text, not a number, so callers format or parse it themselves.
     */
    private String count;
    private String callStartTime;
    private String callEndTime;
    private int status;
    /**
     * A plain int with no range check; nothing here keeps it between 0 and 100.
     */
    private int batteryPer;
    private String currentDateTime;

    public int getRoomId() {
        return roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getCount() {
        return count;
    }

    public String getCallStartTime() {
        return callStartTime;
    }

    public String getCallEndTime() {
        return callEndTime;
    }

    public int getStatus() {
        return status;
    }

    public int getBatteryPer() {
        return batteryPer;
    }

    public String getCurrentDateTime() {
        return currentDateTime;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setCallStartTime(String callStartTime) {
        this.callStartTime = callStartTime;
    }

    public void setCallEndTime(String callEndTime) {
        this.callEndTime = callEndTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setBatteryPer(int batteryPer) {
        this.batteryPer = batteryPer;
    }

    public void setCurrentDateTime(String currentDateTime) {
        this.currentDateTime = currentDateTime;
    }
}
