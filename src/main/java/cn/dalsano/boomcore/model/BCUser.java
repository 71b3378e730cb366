package cn.dalsano.boomcore.model;

import cn.dalsano.boomcore.BCConstant;
import cn.dalsano.boomcore.adapter.BCBoomConstants;
import cn.dalsano.boomcore.adapter.BCBoomStream;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A participant of the room with the streams it publishes, keyed by stream id. pos and avatar come
 * from the "userinfo" object of info; quality is the video layer wanted for its streams.
 */
public class BCUser {

    private String userId;
    private String userName;
    private String pos;
    private String avatar;
    private String info;
    private String extendInfo;
    private BCConstant.BCUserPermission permission = BCConstant.BCUserPermission.OTHER;
    private boolean create;
    private BCBoomConstants.TypeStreamQuality quality = BCBoomConstants.TypeStreamQuality.TYPE_STREAM_NONE;
    private final ConcurrentHashMap<String, BCBoomStream> streams = new ConcurrentHashMap<>();

    public BCUser(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public String getUserID() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getExtendInfo() {
        return extendInfo;
    }

    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
    }

    public BCConstant.BCUserPermission getPermission() {
        return permission;
    }

    public void setPermission(BCConstant.BCUserPermission permission) {
        this.permission = permission;
    }

    /**
     * True for the user who created the room.
     */
    public boolean isCreate() {
        return create;
    }

    public void setCreate(boolean create) {
        this.create = create;
    }

    public BCBoomConstants.TypeStreamQuality getQuality() {
        return quality;
    }

    public void setQuality(BCBoomConstants.TypeStreamQuality quality) {
        this.quality = quality;
    }

    /**
     * A stream with the same id replaces the one held before.
     */
    public void addStream(BCBoomStream stream) {
        streams.put(stream.getStreamID(), stream);
    }

    /**
     * Returns the removed stream, or null if the user had none with that id.
     */
    public BCBoomStream removeStream(String streamId) {
        if (streamId == null) {
            return null;
        }
        return streams.remove(streamId);
    }

    public ConcurrentHashMap<String, BCBoomStream> getStreams() {
        return streams;
    }
}
