/*
 * Plays a looping incoming-call sound together with a repeating vibration until stop() is called,
 * keeping the player and vibrator in static fields shared by both methods. start() returns early
 * while the sound is still playing, and stop() releases both and nulls them so a later start()
 * builds fresh ones.
 */
package com.norrera.common.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;

import com.norrera.MainApplication;
import com.norrera.R;

public class SoundVibrationUtils {
    private static MediaPlayer mediaPlayer;
    private static Vibrator vibrator;

    public static void start() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            return;
        }
        Context context = MainApplication.getAppContext();
        mediaPlayer = MediaPlayer.create(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.musicalbum_incoming));
        mediaPlayer.start();
        // After the first play ends, the sound restarts with looping switched on; the null check
        // skips this once stop() has cleared the field.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mediaPlayer == null) {
                    return;
                }
                mediaPlayer.start();
                mediaPlayer.setLooping(true);
            }
        });

        //震动
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        long[] patter = {1000, 1500};   // 停止 开启
        // Pattern {1000, 1500} waits 1000 ms then vibrates 1500 ms, and repeat index 0 loops the
        // whole pattern until cancel().
        vibrator.vibrate(patter, 0);  //从下标0开始无限重复
    }

    public static void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }
}
