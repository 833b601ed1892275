/*
 * Plays one audio file through a SoundPool as soon as it has loaded. The constructor starts the
 * load, reads the music stream's maximum volume and registers a listener that plays the sound at
 * 1.2 times normal speed.
 */
package com.welrinor.shietoo.weatherclock;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class MissGoogleSP {
    private SoundPool soundPool;
    private int soundId;
    private float playbackSpeed = 1.2f;

    public MissGoogleSP(Context ctx, String filePath) {
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        soundId = soundPool.load(filePath, 1);
        AudioManager mgr = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
        final float volume = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // A loop value of 0 plays the sound once, with the same volume on both channels.
                soundPool.play(soundId, volume, volume, 1, 0, playbackSpeed);
            }
        });
    }



}
