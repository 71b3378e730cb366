package cn.dalsano.pelnotec.opensdk.room;

import java.util.List;

/**
 * Starting a new meeting (OpenApi.create). The room id may be left empty: the server then gives
 * one. Schedule values (times, managers, size) are held; the present meeting SDK starts the
 * meeting at once.
 */
public class BMCreateRoomConfig extends BMRoomConfig<BMCreateRoomConfig> {

    private int userNum;
    private boolean isMustHost;
    private boolean autoJoin;
    private List<String> managers;
    private int startTime;
    private int endTime;
    private String roomName;

    public BMCreateRoomConfig setUserNum(int userNum) {
        this.userNum = userNum;
        return this;
    }

    public BMCreateRoomConfig setIsMustHost(boolean isMustHost) {
        this.isMustHost = isMustHost;
        return this;
    }

    public BMCreateRoomConfig setAutoJoin(boolean autoJoin) {
        this.autoJoin = autoJoin;
        return this;
    }

    public BMCreateRoomConfig setManagers(List<String> managers) {
        this.managers = managers;
        return this;
    }

    /**
     * Epoch seconds.
     */
    public BMCreateRoomConfig setStartTime(int startTime) {
        this.startTime = startTime;
        return this;
    }

    /**
     * Epoch seconds.
     */
    public BMCreateRoomConfig setEndTime(int endTime) {
        this.endTime = endTime;
        return this;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }
}
