/*
 * A SoundPool that takes clips as byte arrays, writes each one to its own numbered cache file and
 * loads it from that path. soundIds and soundLoops are parallel arrays filled in load order, and
 * loadedCount is the next free slot. When a load completes, SoundLoadListener plays the clip with
 * the loop count stored at the same slot.
 */
package com.dravanix.xuehanzi.app.games;

import android.media.AudioManager;
import android.media.SoundPool;

import com.dravanix.xuehanzi.MyApplication;

import java.io.File;
import java.io.RandomAccessFile;

public class GameSoundPool extends SoundPool {
    public int[] soundIds = new int[24], soundLoops = new int[24];
    public int loadedCount = 0;
    public final OnLoadCompleteListener loadListener = new SoundLoadListener(this);

    /**
     * Allows up to 21 simultaneous streams on the music stream; the last argument is the source
     * quality.
     */
    public GameSoundPool() { super(21, AudioManager.STREAM_MUSIC, 5); setOnLoadCompleteListener(loadListener); }

    public void loadSound(byte[] data, int loop_times) {
        // Null data, and any clip after the 21st, are ignored without error.
        if (data != null)
            if (loadedCount < 21)
                try {
                    // SoundPool loads from a path, so the data is written to a cache file first
                    File sound_file = new File(MyApplication.getInstance().getExternalCacheDir() + "/game" + loadedCount + ".mp3");
                    sound_file.deleteOnExit();
                    RandomAccessFile raf = new RandomAccessFile(sound_file, "rw");
                    try {
                        raf.setLength(0);
                        raf.write(data);
                    } finally {
                        raf.close();
                    }
                    // load returns the sample id before loading finishes; the listener later
                    // matches that id against soundIds.
                    soundIds[loadedCount] = load(sound_file.getAbsolutePath(), 1);
                    pause(soundIds[loadedCount]);
                    soundLoops[loadedCount] = loop_times;
                    ++loadedCount;
                } catch (Exception ex) {}
    }
}
