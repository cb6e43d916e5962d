/*
 * Plays dial-pad key tones: the constructor loads ten raw sounds into a single-stream SoundPool,
 * and playKey plays the one for a digit 0 to 9.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.dalvodex.nameid.emoji.boyfriendscontact.R;

public class KeySoundPlayer {
    private SoundPool soundPool;
    private int[] soundIds;

    public KeySoundPlayer(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // One stream at a time, so a new key press can cut off the tone still playing.
            soundPool = new SoundPool.Builder().setMaxStreams(1).build();
        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }
        // Index i holds the sound for key i. Loading is asynchronous, so a key pressed before its
        // sound has loaded may play nothing.
        soundIds = new int[10];
        soundIds[0] = soundPool.load(context, R.raw.key0, 1);
        soundIds[1] = soundPool.load(context, R.raw.key1, 1);
        soundIds[2] = soundPool.load(context, R.raw.key2, 1);
        soundIds[3] = soundPool.load(context, R.raw.key3, 1);
        soundIds[4] = soundPool.load(context, R.raw.key4, 1);
        soundIds[5] = soundPool.load(context, R.raw.key5, 1);
        soundIds[6] = soundPool.load(context, R.raw.key6, 1);
        soundIds[7] = soundPool.load(context, R.raw.key7, 1);
        soundIds[8] = soundPool.load(context, R.raw.key8, 1);
        soundIds[9] = soundPool.load(context, R.raw.key9, 1);
    }

    public void playKey(int key) {
        // Plays at full left and right volume, without looping, at normal rate; a key outside 0 to
        // 9 throws ArrayIndexOutOfBoundsException.
        soundPool.play(soundIds[key], 1, 1, 1, 0, 1);
    }
}
