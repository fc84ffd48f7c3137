/*
 * Holds one process record as plain fields with getters and setters, with no validation, parsing
 * or conversion. Dates and times stay as strings in whatever format the caller gives, and attempt
 * and status are kept as raw ints. The id and the created and updated stamps are set only through
 * setters, never by a constructor.
 */
package quarivex.app.room.calling.module;

/**
 * Process Master Table Model Class
 */
public class ProcessMaster {

    private	String	createdDateTime;
    private	int	processId;
    private	String	updatedDateTime;
    private	int	isAttempt;
    private	int	status;
    private	String	endTime;
    private	int	roomId;
    private	String	endDateTime;
    /**
     * Stored as a bare int with no range check, so any value the caller passes, including one
     * outside 0 to 100, is kept unchanged.
     */
    private	int	batteryPer;
    private	String	startTime;
    private	String	startDateTime;

    /**
     * Leaves every int at 0 and every string null until setters fill them, so processId reads 0
     * until setProcessId is called.
     */
    public ProcessMaster() {

    }

    /**
     * Full form with both start and end values; processId and the created and updated stamps stay
     * unset.
     */
    public ProcessMaster(int isAttempt, int status, int roomId, String startTime , String endTime,String startDateTime, String endDateTime, int batteryPer) {
        this.isAttempt = isAttempt;
        this.status = status;
        this.roomId = roomId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.startDateTime = startDateTime;
        this.endDateTime = endDateTime;
        this.batteryPer = batteryPer;
    }

    /**
     * End-only form: startTime and startDateTime stay null, so getStartTime returns null for
     * objects built this way.
     */
    public ProcessMaster(int isAttempt, int status,int roomId, String endTime, String endDateTime, int batteryPer) {
        this.isAttempt = isAttempt;
        this.status = status;
        this.endTime = endTime;
        this.roomId = roomId;
        this.endDateTime = endDateTime;
        this.batteryPer = batteryPer;
    }

    public int getBatteryPer() {
        return batteryPer;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getIsAttempt() {
        return isAttempt;
    }

    public int getProcessId() {
        return processId;
    }

    public int getRoomId() {
        return roomId;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getStatus() {
        return status;
    }

    public String getUpdatedDateTime() {
        return updatedDateTime;
    }

    public void setBatteryPer(int batteryPer) {
        this.batteryPer = batteryPer;
    }

    public void setCreatedDateTime(String createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setIsAttempt(int isAttempt) {
        this.isAttempt = isAttempt;
    }

    public void setProcessId(int processId) {
        this.processId = processId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUpdatedDateTime(String updatedDateTime) {
        this.updatedDateTime = updatedDateTime;
    }
}
