/*
 * Event id constants and empty marker interfaces for connection and stream state callbacks. Each
 * id comes from a shared static counter in declaration order: ON_JOINED_ROOM is 0, ON_USER_JOINED
 * is 1, and so on up to ON_STREAM_AV_STATE_CHANGE at 12. Static initializers run in textual order,
 * so inserting or moving a constant shifts every value after it.
 */
package cn.dalsano.pelnotec.sdk;

public class ProxyInterface {

    /**
     * Counter consumed by each constant's initializer. It holds 13 once the class is initialized.
     */
    private static int index;

    public static final int ON_JOINED_ROOM = index++;
    public static final int ON_USER_JOINED = index++;
    public static final int ON_USER_LEAVE = index++;

    public static final int ON_LOCAL_PUBLISH = index++;
    public static final int ON_LOCAL_UN_PUBLISH = index++;
    public static final int ON_REMOTE_PUBLISH = index++;
    public static final int ON_REMOTE_UNPUBLISH = index++;


    public static final int ON_ERROR = index++;
    public static final int ON_TOKEN_PRIVILEGE_WILL_EXPIRE = index++;
    public static final int ON_TOKEN_EXPIRE = index++;

    public static final int ON_MESSAGE = index++;
    public static final int ON_CONNECTION_CHANGED_TO_STATE = index++;
    public static final int ON_STREAM_AV_STATE_CHANGE = index++;


    /**
     * Common empty supertype for the event interfaces, so one reference type can hold any of them.
     */
    public interface BCStateListener {

    }

    public interface OnJoinedRoom extends BCStateListener {
    }

    public interface OnUserJoined extends BCStateListener {
    }

    public interface OnUserLeave extends BCStateListener {
    }

    public interface OnLocalPublish extends BCStateListener {
    }

    public interface OnLocalUnPublish extends BCStateListener {
    }

    public interface OnRemotePublish extends BCStateListener {
    }

    public interface OnRemoteUnpublish extends BCStateListener {
    }

    public interface OnError extends BCStateListener {
    }

    public interface OnTokenPrivilegeWillExpire extends BCStateListener {
    }

    public interface OnTokenExpire extends BCStateListener {
    }

    public interface OnMessage extends BCStateListener {
    }

    public interface OnConnectionChangedToState extends BCStateListener {
    }

    public interface OnStreamAVStateChange extends BCStateListener {
    }

}
