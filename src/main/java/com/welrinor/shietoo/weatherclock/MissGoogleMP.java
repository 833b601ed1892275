package com.welrinor.shietoo.weatherclock;

import android.media.MediaPlayer;

import com.welrinor.shietoo.weatherclock.utils.LogUtil;

import java.io.IOException;

public class MissGoogleMP {
    private MediaPlayer mp;

    /**
     * Plays the file at once. A path that can't be played, such as the "" of a failed download,
     * leaves the player idle; the caller releases it either way.
     */
    public MissGoogleMP(String filePath) {
        mp = new MediaPlayer();
        try {
            mp.setDataSource(filePath);
            mp.prepare();
            mp.start();
        } catch (IOException e) {
            LogUtil.logString(e.toString());
        }
    }

    public MediaPlayer getMp() {
        return mp;
    }
}
