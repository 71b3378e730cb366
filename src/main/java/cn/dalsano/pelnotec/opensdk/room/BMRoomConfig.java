/*
 * Shared fields of the meeting configs, with a self-type parameter T so every setter returns the
 * concrete subclass and a chain can mix base and subclass setters, e.g. new
 * BMJoinRoomConfig().setRoomId(id).setShare(true). toRoomConfig builds a fresh RoomConfig from the
 * identity, the password, the starting microphone and camera state and the screen share
 * restriction. Subclasses call it first and then add their own values. Mode, login, title, layout,
 * terminal, engine, user list columns and ythIdentity are stored but not copied.
 */
package cn.dalsano.pelnotec.opensdk.room;

import cn.dalsano.pelnotec.RoomConfig;

/**
 * What joining and creating a meeting share. Setters return the config itself so that calls
 * chain. Values the present meeting SDK has no place for are only held.
 */
public abstract class BMRoomConfig<T extends BMRoomConfig<T>> {

    private String password;
    private String userId;
    private String nickname;
    private String roomId;
    private String mode;
    /**
     * Microphone and camera start closed unless set, since both booleans default to false.
     */
    private boolean enableAudio;
    private boolean enableVideo;
    private boolean login;
    private String title;
    /**
     * A true value goes to RoomConfig together with the reason text from the next field.
     */
    private boolean notShareScreen;
    private String notShareScreenReason;
    /**
     * Mirror the local camera; defaults to the meeting SDK's own default.
     */
    private boolean videoMir = true;
    private int layoutMode;
    private int layoutStyle;
    private String terminalType;
    private String engine;
    private int userListColumns;
    private int ythIdentity;

    /**
     * The unchecked cast holds only while each subclass passes itself as T, as BMJoinRoomConfig
     * does with BMRoomConfig<BMJoinRoomConfig>.
     */
    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T setPassword(String password) {
        this.password = password;
        return self();
    }

    public T setUserId(String userId) {
        this.userId = userId;
        return self();
    }

    public T setNickname(String nickname) {
        this.nickname = nickname;
        return self();
    }

    public T setRoomId(String roomId) {
        this.roomId = roomId;
        return self();
    }

    public T setMode(String mode) {
        this.mode = mode;
        return self();
    }

    public T setEnableAudio(boolean enableAudio) {
        this.enableAudio = enableAudio;
        return self();
    }

    public T setEnableVideo(boolean enableVideo) {
        this.enableVideo = enableVideo;
        return self();
    }

    public T setLogin(boolean login) {
        this.login = login;
        return self();
    }

    public T setTitle(String title) {
        this.title = title;
        return self();
    }

    public T setNotShareScreen(boolean notShareScreen) {
        this.notShareScreen = notShareScreen;
        return self();
    }

    public T setNotShareScreenReason(String notShareScreenReason) {
        this.notShareScreenReason = notShareScreenReason;
        return self();
    }

    public T setVideoMir(boolean videoMir) {
        this.videoMir = videoMir;
        return self();
    }

    public T setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
        return self();
    }

    public T setLayoutStyle(int layoutStyle) {
        this.layoutStyle = layoutStyle;
        return self();
    }

    public T setTerminalType(String terminalType) {
        this.terminalType = terminalType;
        return self();
    }

    public T setEngine(String engine) {
        this.engine = engine;
        return self();
    }

    public T setUserListColumns(int userListColumns) {
        this.userListColumns = userListColumns;
        return self();
    }

    public T setYthIdentity(int ythIdentity) {
        this.ythIdentity = ythIdentity;
        return self();
    }

    public String getUserId() {
        return userId;
    }

    public boolean isVideoMir() {
        return videoMir;
    }

    /**
     * The meeting SDK's RoomConfig with the values it has a place for; the caller adds the server
     * and the user's token.
     */
    public RoomConfig toRoomConfig() {
        // A new RoomConfig on each call, so changing one result touches neither this config nor
        // earlier results.
        RoomConfig roomConfig = new RoomConfig();
        roomConfig.setUserId(userId);
        roomConfig.setNickName(nickname);
        roomConfig.setRoomId(roomId);
        roomConfig.setPassword(password);
        roomConfig.setAudioEnable(enableAudio);
        roomConfig.setVideoEnable(enableVideo);
        roomConfig.setNotShareScreen(notShareScreen);
        roomConfig.setNotShareScreenReason(notShareScreenReason);
        return roomConfig;
    }
}
