package cn.dalsano.boomcore.model.input;

import android.content.Context;

/**
 * Engine settings: uri is the media server address ("/proxies" is appended when the client is
 * created); the redundancy flags turn on audio redundancy (RED) for published and for subscribed
 * streams.
 */
public class BCConfig {

    private String name;
    private Context context;
    private String uri;
    private boolean audioPushRedundancyEnable;
    private boolean audioPullRedundancyEnable;

    public BCConfig(String name, Context context) {
        this.name = name;
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public boolean isAudioPushRedundancyEnable() {
        return audioPushRedundancyEnable;
    }

    public void setAudioPushRedundancyEnable(boolean audioPushRedundancyEnable) {
        this.audioPushRedundancyEnable = audioPushRedundancyEnable;
    }

    public boolean isAudioPullRedundancyEnable() {
        return audioPullRedundancyEnable;
    }

    public void setAudioPullRedundancyEnable(boolean audioPullRedundancyEnable) {
        this.audioPullRedundancyEnable = audioPullRedundancyEnable;
    }
}
