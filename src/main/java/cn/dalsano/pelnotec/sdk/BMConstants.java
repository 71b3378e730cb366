package cn.dalsano.pelnotec.sdk;

/**
 * Enums shared by the meeting SDK and its UI.
 */
public class BMConstants {

    /**
     * UI language. TYPE_SYSTEM follows the device.
     */
    public enum TypeLanguage {
        TYPE_SYSTEM,
        TYPE_CHINA,
        TYPE_ENGLISH
    }

    /**
     * Switches of BMMeetingUISDK.setMeetingSetting. TYPE_NOTICE: join/leave notices;
     * TYPE_VIDEO_MIR: mirror the local camera; TYPE_AUDIO_OUTPUT_MODE: true = VOIP, false = media
     * volume; TYPE_HORIZONTAL_SUB_VIDEO: hide the small window in landscape.
     */
    public enum TypeMeetingSetting {
        TYPE_NOTICE,
        TYPE_VIDEO_MIR,
        TYPE_AUDIO_OUTPUT_MODE,
        TYPE_HORIZONTAL_SUB_VIDEO
    }

    /**
     * State of the local user in the room: NONE before joinRoom, JOINING until the engine reports
     * the join, JOINED inside the room, LEAVE after leaving.
     */
    public enum TypeRoomState {
        NONE,
        JOINING,
        JOINED,
        LEAVE
    }

    /**
     * TOP is portrait, RIGHT is landscape.
     */
    public enum TypeScreenOrientation {
        ORIENTATION_TOP,
        ORIENTATION_RIGHT
    }

    public enum UICheckState {
        TRUE,
        FALSE,
        UNCHANGE
    }

    public enum UIEnableState {
        TRUE,
        FALSE
    }

    /**
     * Which local controls are locked while the local stream is being set up: NONE leaves mic and
     * camera free, ALL locks both, MIC or VIDEO one of them.
     */
    public enum UIAVEnable {
        NONE,
        ALL,
        MIC,
        VIDEO
    }

    /**
     * Kind of a tile in the video wall: TYPE_MAIN a user's camera, TYPE_SCREEN a shared screen,
     * TYPE_TOUPING the screen of a projection device.
     */
    public enum TypeStreamModel {
        TYPE_MAIN,
        TYPE_SCREEN,
        TYPE_TOUPING
    }

    /**
     * Page layout of the video wall: VIEW_MAIN one big tile with a small window, VIEW_GRID up to
     * four equal tiles.
     */
    public enum TypeVideoView {
        VIEW_MAIN,
        VIEW_GRID
    }

    public enum TypeFragmentState {
        TYPE_ADD
    }

    public enum TypeControllerUI {
        TYPE_CONTROLLER,
        TYPE_CONTROLLER_ENHANCE,
        TYPE_CONTROLLER_HSV,
        TYPE_CONTROLLER_UICF_ROOM_ID,
        TYPE_CONTROLLER_USER_NUMBER,
        TYPE_CONTROLLER_AUDIO_VIDEO,
        TYPE_CONTROLLER_MUTE_ALLOW_AUDIO_RAISE_HANDS,
        TYPE_CONTROLLER_NO_MUTE_AGREE_RAISE_HANDS,
        TYPE_CONTROLLER_RAISE_HANDS_DOWN,
        TYPE_CONTROLLER_VIDEO_ALLOW_RAISE_HANDS,
        TYPE_CONTROLLER_VIDEO_RAISE_HANDS,
        TYPE_CONTROLLER_UI_AUDIO,
        TYPE_CONTROLLER_UI_VIDEO,
        TYPE_CONTROLLER_UI_INVITE,
        TYPE_CONTROLLER_UI_INVITATION,
        TYPE_CONTROLLER_UI_USER,
        TYPE_CONTROLLER_UI_MIC,
        TYPE_CONTROLLER_UI_CAMERA,
        TYPE_CONTROLLER_UI_SWITCH_CAMERA,
        TYPE_CONTROLLER_UI_SCREEN,
        TYPE_CONTROLLER_UI_LOCK,
        TYPE_CONTROLLER_UI_MEETING_END,
        TYPE_CONTROLLER_UI_CHAT,
        TYPE_CONTROLLER_UI_SETTING,
        TYPE_CONTROLLER_UI_SWITCH_SPEAK,
        TYPE_CONTROLLER_UI_MAIN,
        TYPE_CONTROLLER_UI_UNMAIN,
        TYPE_CONTROLLER_UI_CHANGE_NAME,
        TYPE_CONTROLLER_UI_CHANGE_MANAGER,
        TYPE_CONTROLLER_UI_CHANGE_MASTER,
        TYPE_CONTROLLER_UI_CHANGE_HONORED,
        TYPE_CONTROLLER_UI_EVICTED,
        TYPE_CONTROLLER_UI_LEAVE_ROOM,
        TYPE_CONTROLLER_UI_RELEASE_ROOM,
        TYPE_CONTROLLER_UI_ALLOW_AUDIO,
        TYPE_CONTROLLER_UI_REMOTE_UPLOAD_LOG,
        TYPE_CONTROLLER_UI_SET_FOCUS_SCREEN,
        TYPE_CONTROLLER_UI_SET_SHARED_FOCUS_SCREEN,
        TYPE_CONTROLLER_UI_SET_UNFOCUS_SCREEN,
        TYPE_CONTROLLER_UI_SHAER_SCREEN,
        TYPE_CONTROLLER_UI_WAITING_ROOM
    }

    /**
     * Events the room reports to the meeting screens.
     */
    public enum MessageCode {
        MC_ROOM_CLOSE,
        MC_LOCAL_EVICT,
        MC_REMOTE_EVICT,
        MC_USER_JOIN,
        MC_USER_LEAVE,
        MC_USER_REJOINED,
        MC_USER_NAME_LOCAL_CHANGE,
        MC_NET_ERROR,
        MC_ERROR_SOCKET,
        MC_ERROR_RELEASE,
        MC_ERROR_RELEASE_ROOM,
        MC_ERROR_UNKNOWN,
        MC_ERROR_ENHANCE,
        MC_ERROR_ERROR_PASSWORD,
        MC_ERROR_MEETING_NT_STARTED,
        MC_ERROR_NUMBER_LIMIT,
        MC_ERROR_REMOVE_MEETING,
        MC_ERROR_MEETING_LOCK,
        MC_ERROR_WAITFOR_MASTER,
        MC_ERROR_MASTER_OPEN_ALL_MIC,
        MC_ERROR_MASTER_OPEN_MIC,
        MC_ERROR_MASTER_CLOSE_MIC,
        MC_ERROR_REMOTE_TO_VIDEO_ON,
        MC_ERROR_REMOTE_VIDEO_CLOSE,
        MC_ERROR_REMOTE_TO_AUDIO_ON,
        MC_ERROR_REMOTE_AUDIO_CLOSE,
        MC_ERROR_NO_PUBLISH_CAMERA,
        MC_ERROR_PUBLISH_STREAM_FALID,
        MC_ERROR_ROOM_DETECTION_MASTER_LEAVE_CHANGE_SHARE_SELF,
        MC_ROOM_DETECTION_MASTER_CHANGE_SHARE_SELF_BECOME_MANAGER,
        MC_ROOM_DETECTION_MEETING_STOP,
        MC_ROOM_DETECTION_MIC_MASTER_OPEN,
        MC_ROOM_DETECTION_MIC_MASTER_CLOSE,
        MC_ROOM_DETECTION_MIC_LOCAL_OPEN,
        MC_ROOM_DETECTION_MIC_LOCAL_CLOSE,
        MC_ROOM_DETECTION_VIDEO_OPEN,
        MC_ROOM_DETECTION_VIDEO_CLOSE,
        MC_ROOM_DETECTION_SCREENSHARE_OPEN_NA,
        MC_ROOM_MASTER_CHANGE_LOCAL,
        MC_ROOM_MASTER_CHANGE_REMOTE,
        MC_ROOM_MANAGER_CHANGE_REMOTE,
        MC_ROOM_OTHER_CHANGE_REMOTE,
        MC_SCREEN_ERROR_ENTER_CONFIG,
        MC_SCREEN_ROOM_JOIN_SUCCESS
    }
}
