package cn.dalsano.boomcore.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * Switches the system audio mode and the loudspeaker. Voice mode 0 is a VoIP call (communication
 * mode, call volume); 2 is media playback (normal mode, media volume).
 */
public class AudioModeManger {

    private final AudioManager audioManager;

    public AudioModeManger(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public void setSystemVoiceMode(int mode) {
        if (audioManager == null) {
            return;
        }
        if (mode == 2) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        } else {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
    }

    public void setSpeakerPhoneOn(boolean on) {
        if (audioManager == null) {
            return;
        }
        audioManager.setSpeakerphoneOn(on);
    }
}
