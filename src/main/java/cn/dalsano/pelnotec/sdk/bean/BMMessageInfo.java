package cn.dalsano.pelnotec.sdk.bean;

/**
 * One row of the chat: a message (remote or local) or a notice (time, user joined, user left).
 * Rows are compared by identity.
 */
public class BMMessageInfo {

    public static final int TYPE_REMOTE = 0;
    public static final int TYPE_LOCAL = 1;
    public static final int TYPE_TIME = 2;
    public static final int TYPE_JOIN = 3;
    public static final int TYPE_LEAVE = 4;

    private final int typeMessage;
    private final String nickName;
    private final String icon;
    private final String message;
    /**
     * Epoch milliseconds.
     */
    private final long time;

    public BMMessageInfo(int typeMessage, String nickName, String icon, String message, long time) {
        this.typeMessage = typeMessage;
        this.nickName = nickName;
        this.icon = icon;
        this.message = message;
        this.time = time;
    }

    public int getTypeMessage() {
        return typeMessage;
    }

    public String getNickName() {
        return nickName;
    }

    public String getIcon() {
        return icon;
    }

    public String getMessage() {
        return message;
    }

    public long getTime() {
        return time;
    }
}
