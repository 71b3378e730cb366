package cn.dalsano.boomcore;

/**
 * Enums shared by the engine and the meeting UI.
 */
public class BCConstant {

    /**
     * Rank of a participant. Code compares ranks by ordinal, and a lower ordinal means more
     * authority: "ordinal() > MANAGER.ordinal()" reads as "below manager".
     */
    public enum BCUserPermission {
        MASTER,
        MANAGER,
        HONORED_GUEST_V,
        HONORED_GUEST,
        ATTENDEE,
        AUDIENCE,
        AUDIENCE_A,
        OTHER
    }

    /**
     * Stream life cycle as reported by the engine; CLOSE is the state before anything happened.
     */
    public enum BCStreamState {
        CLOSE,
        PREVIEW,
        PUBLISH,
        SUBSCRIBE,
        STREAM_ADDED,
        STREAM_REMOVED,
        UN_SUBSCRIBE,
        UN_PUBLISH,
        UN_PREVIEW
    }

    public enum BCConnectionStateType {
        BC_CONNECTION_STATE_FAILED,
        BC_CONNECTION_STATE_RECONNECTED
    }

    public enum BCVideoMirrorMode {
        BC_VIDEO_MIRROR_MODE_ENABLED,
        BC_VIDEO_MIRROR_MODE_DISABLED
    }

    public enum BCVideoRenderMode {
        BC_VIDEO_RENDER_MODE_FILL,
        BC_VIDEO_RENDER_MODE_FIT
    }

    /**
     * Audio routing: AUTO and VOIP use the call (communication) volume, MEDIA the media volume.
     */
    public enum BRTCSystemVolumeType {
        BRTC_SYSTEM_VOLUME_TYPE_AUTO,
        BRTC_SYSTEM_VOLUME_TYPE_VOIP,
        BRTC_SYSTEM_VOLUME_TYPE_MEDIA
    }
}
