/*
 * Holds one room's display values as plain fields with only the default constructor, so every
 * field starts null until a setter runs. Counts, time and status are strings with no parsing,
 * while battery level and room id are boxed Integers.
 */
package quarivex.app.room.calling.module;

/**
 * Rooms Table Model Class
 */
public class Rooms {

    /**
     * Boxed, so unboxing it into an int before setBatteryPer has run throws NullPointerException.
     */
    private Integer batteryPer;
    private String count;
    private String currentTime;
    private String currentcount;
    private Integer roomId;
    private String roomno;
    private String status;

    public Integer getBatteryPer() {
        return batteryPer;
    }

    public String getCount() {
        return count;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public String getCurrentcount() {
        return currentcount;
    }

    public Integer getRoomId() {
        return roomId;
    }

    public String getRoomno() {
        return roomno;
    }

    public String getStatus() {
        return status;
    }

    public void setBatteryPer(Integer batteryPer) {
        this.batteryPer = batteryPer;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public void setCurrentcount(String currentcount) {
        this.currentcount = currentcount;
    }

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }

    public void setRoomno(String roomno) {
        this.roomno = roomno;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
