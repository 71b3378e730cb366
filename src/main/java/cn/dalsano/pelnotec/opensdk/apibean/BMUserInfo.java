package cn.dalsano.pelnotec.opensdk.apibean;

/**
 * A user of the meeting, as OnMeetingInfoChangeListener hears of it.
 */
public class BMUserInfo {

    private final String userId;

    public BMUserInfo(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
