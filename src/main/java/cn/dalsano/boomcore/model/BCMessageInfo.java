package cn.dalsano.boomcore.model;

/**
 * A chat or signalling message of the room. to holds the receiver ids of a private message; seq
 * is the room's message sequence number.
 */
public class BCMessageInfo {

    private String roomId;
    private String userId;
    private String to;
    private String msg;
    private boolean privateMsg;
    private int seq;

    public BCMessageInfo(String roomId, String userId, String to, String msg, boolean privateMsg, int seq) {
        this.roomId = roomId;
        this.userId = userId;
        this.to = to;
        this.msg = msg;
        this.privateMsg = privateMsg;
        this.seq = seq;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getUserId() {
        return userId;
    }

    public String getTo() {
        return to;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isPrivateMsg() {
        return privateMsg;
    }

    public int getSeq() {
        return seq;
    }
}
