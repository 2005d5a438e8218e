/*
 * Loads up to four raw sound resources into a four-stream SoundPool, keyed by their position in
 * the constructor arguments, and plays them by that index. close releases the pool, and a later
 * play rebuilds it from the stored resource ids. The pool is built with the legacy constructor or
 * with SoundPool.Builder, depending on the API level.
 */
package com.melvaren.app.helper.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.SparseIntArray;

import java.io.Closeable;

/**
 * 声音播放器。
 * <p>
 * 最大同时播放数为 4。最大可用音乐数为 4。
 */
public class SoundPlayer implements Closeable {

    /** tag。 */
    private static final String TAG = SoundPlayer.class.getSimpleName();

    /** 上下文。 */
    private final Context context;

    /** 音乐控制器。 */
    private SoundPool soundPool;

    /** 音乐 id 集合。 */
    private SparseIntArray soundIds;

    /** 是否已加载完音乐。 */
    private boolean loaded;

    /** 构造时传入的音乐资源 ids。 */
    private final int[] resIds;

    /**
     * 初始化播放器。
     * <p>
     * 最多只有四个 sound id 会被记录。
     *
     * @param context  上下文。
     * @param soundIds 必须。音乐 ids。
     */
    public SoundPlayer(Context context, int... soundIds) {
        // soundIds must exist before loadSounds runs, because loadSounds fills it.
        this.soundIds = new SparseIntArray();
        this.loaded = false;

        // context is assigned before loadSounds because each load call reads it.
        this.context = context;
        this.resIds = soundIds;
        this.soundPool = loadSounds(soundIds);
    }

    /**
     * 加载声音。
     *
     * @param soundIds 声音 ids。
     *
     * @return 音乐播放控制器。
     */
    private SoundPool loadSounds(int... soundIds) {

        SoundPool soundPool;

        // Caps both concurrent streams and loaded sounds, e.g. passing five ids loads only the
        // first four, so index 4 has no entry.
        int maxStreams = 4;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);

        } else {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(maxStreams);
            soundPool = builder.build();
        }

        // 保存所有音乐
        for (int i = 0; i < maxStreams && i < soundIds.length; i++) {
            // The key is the argument position and the value is the SoundPool sample id; load is
            // asynchronous.
            this.soundIds.put(i, soundPool.load(context, soundIds[i], 0));
        }

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Any completed load sets the flag, whatever its status.
                loaded = true;
            }
        });

        return soundPool;
    }

    /**
     * 播放默认声音。
     */
    public void playDefault() {
        // Plays index 0 once, since a loop count of 0 means no repeats.
        play(0, 0);
    }

    /**
     * 播放音乐。
     *
     * @param index 索引。
     * @param loop  循环次数。
     */
    public void play(int index, int loop) {
        if (soundPool == null) {
            loaded = false;
            // Rebuilding after close reuses the same positions, so the new sample ids overwrite
            // the old entries.
            soundPool = loadSounds(resIds);
        }
        // An index with no entry makes SparseIntArray return 0 as the sample id; this call plays
        // at full volume on both channels, priority 0 and normal rate.
        soundPool.play(soundIds.get(index), 1.0f, 1.0f, 0, loop, 1.0f);
    }

    /**
     * 释放所占资源。
     */
    @Override
    public void close() {
        if (soundPool != null) {
            // Nulling the field lets play detect the release and reload the sounds.
            soundPool.release();
            soundPool = null;
        }
    }
}
