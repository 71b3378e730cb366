package cn.dalsano.pelnotec.sdk;

/**
 * Told about every BMMeetingUISDK.setMeetingSetting call; the room in progress registers itself
 * through BoomCoreAPI to apply the change at once.
 */
public interface IBMMeetingSettingListener {

    void onMeetingSetting(BMConstants.TypeMeetingSetting typeMeetingSetting, boolean isOpen);
}
