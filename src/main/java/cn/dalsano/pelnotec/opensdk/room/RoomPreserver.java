package cn.dalsano.pelnotec.opensdk.room;

/**
 * Holds the room appearance the host set, for the whole process.
 */
public class RoomPreserver {

    private static final RoomPreserver sInstance = new RoomPreserver();

    private volatile BMRoomAppearanceConfig appearanceConfig;

    private RoomPreserver() {
    }

    public static RoomPreserver getInstance() {
        return sInstance;
    }

    public void setAppearanceConfig(BMRoomAppearanceConfig appearanceConfig) {
        this.appearanceConfig = appearanceConfig;
    }
}
