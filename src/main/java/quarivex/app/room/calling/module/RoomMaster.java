/*
 * Holds a room record with an id, a room number string and a creation date, exposed through
 * getters and setters without checks.
 */
package quarivex.app.room.calling.module;

/**
 *  Room Master Table Model Class
 */
public class RoomMaster {

    private String createdDate;
    /**
     * Boxed Integer, so it stays null when built by the no-argument or number-only constructor,
     * where an int would read 0.
     */
    private Integer  roomId;
    private String  roomNo;


    public RoomMaster() {
    }

    public RoomMaster(Integer roomId, String roomNo) {
        this.roomId = roomId;
        this.roomNo = roomNo;
    }

    public RoomMaster(String roomNo) {
        this.roomNo = roomNo;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public Integer getRoomId() {
        return roomId;
    }

    public String getRoomNo() {
        return roomNo;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }

    public void setRoomNo(String roomNo) {
        this.roomNo = roomNo;
    }
}
