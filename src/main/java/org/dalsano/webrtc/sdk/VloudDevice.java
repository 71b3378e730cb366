/*
 * Answers device and environment queries from native code. CPU, memory and Wi-Fi figures come from
 * utility classes, audio-effect support comes from the audio module, and several strings are
 * fixed. Each numeric getter turns any exception into 0, and the network getter turns one into an
 * empty string.
 */
package org.dalsano.webrtc.sdk;

import android.content.Context;
import android.os.Build;

import com.baijiayun.CalledByNative;
import com.baijiayun.audio.JavaAudioDeviceModule;

import java.util.UUID;

import org.dalsano.webrtc.sdk.util.CpuUtil;
import org.dalsano.webrtc.sdk.util.NetworkUtil;
import org.dalsano.webrtc.sdk.util.WifiUtil;

/**
 * @ignore
 */
public class VloudDevice {
    /**
     * Used by the memory, Wi-Fi and network lookups.
     */
    private Context context;

    public VloudDevice(Context context) {
        this.context = context;
    }

    /**
     * Because of the fallback, native code cannot tell a failure from a real reading of 0.
     */
    @CalledByNative
    int getAppCpu(){
        try {
            return CpuUtil.getAppCpuUsage();
        } catch (Exception e) {
            return 0;
        }
    }

    @CalledByNative
    int getSysCpu() {
        try {
            return CpuUtil.getSystemCpuUsage();
        } catch (Exception e) {
            return 0;
        }
    }

    @CalledByNative
    int getMemUsage() {
        try {
            return CpuUtil.getMemUsage(context);
        } catch (Exception e) {
            return 0;
        }
    }

    @CalledByNative
    int getWifiStrength() {
        try {
            return WifiUtil.getInstance(context).getWifiStrength();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Joins manufacturer and model with an underscore, so manufacturer X and model Y give X_Y.
     */
    @CalledByNative
    String getDevice() {
        return Build.MANUFACTURER + "_" + Build.MODEL;
    }

    @CalledByNative String getHardCodecInfo() {
        return "";
    }

    @CalledByNative
    String getIP() {
        return "";
    }

    @CalledByNative
    String getNetwork() {
        try {
            return NetworkUtil.getNetworkType(context);
        } catch (Exception e) {
            return "";
        }
    }

    @CalledByNative
    String getOpenGLVersion() {
        return "";
    }

    @CalledByNative
    String getPlatform() {
        return "Android";
    }

    @CalledByNative
    String getRole() {
        return "anchor";
    }

    @CalledByNative
    String getUA() {
        return "";
    }

    @CalledByNative
    String getVersion() {
        return "1.11.3023-boom";
    }

    /**
     * Generates a new random UUID on every call, so repeated calls do not return a stable
     * identifier.
     */
    @CalledByNative
    String getEID() {
        return UUID.randomUUID().toString();
    }
    /**
     * These three report what JavaAudioDeviceModule says about built-in echo cancellation, noise
     * suppression and gain control. Unlike the numeric getters, they catch nothing.
     */
    @CalledByNative
    boolean getBuiltInAECSupported() {
        return JavaAudioDeviceModule.isBuiltInAcousticEchoCancelerSupported();
    }

    @CalledByNative
    boolean getBuiltInNSSupported() {
        return JavaAudioDeviceModule.isBuiltInNoiseSuppressorSupported();
    }

    @CalledByNative
    boolean getBuiltInAGCSupported() {
        return JavaAudioDeviceModule.isBuiltInAutomaticGainControlSupported();
    }
}
