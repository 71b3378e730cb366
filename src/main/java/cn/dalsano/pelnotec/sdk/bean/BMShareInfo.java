package cn.dalsano.pelnotec.sdk.bean;

/**
 * Invitation data handed to the host app's share dialog as JSON. Times are epoch seconds.
 */
public class BMShareInfo {

    private boolean wxShareEnable;
    private boolean showAddressInvitation;
    private String roomName;
    private long starTime;
    private long endTime;
    /**
     * When the meeting actually started; used when no end time is planned.
     */
    private long realStartTime;
    private String password;
    private String roomId;
    private String lanchUserNickName;

    public boolean isWxShareEnable() {
        return wxShareEnable;
    }

    public boolean isShowAddressInvitation() {
        return showAddressInvitation;
    }

    public String getRoomName() {
        return roomName;
    }

    public long getStarTime() {
        return starTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getRealStartTime() {
        return realStartTime;
    }

    public String getPassword() {
        return password;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getLanchUserNickName() {
        return lanchUserNickName;
    }
}
