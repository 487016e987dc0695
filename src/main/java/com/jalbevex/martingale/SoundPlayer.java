package com.jalbevex.martingale;

import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Loads and plays a single sound through a {@link SoundPool}.
 */
public class SoundPlayer {

    private SoundPool pool;
    private int soundId;
    private int streamId;

    /**
     * Creates an instance of this class without a sound to play.
     */
    public SoundPlayer() {
        try {
            // With one stream, starting a new sound stops the one already playing.
            int maxStreams = 1; //최대 동시 재생 개수
            int streamType = AudioManager.STREAM_MUSIC; //스트리밍 타입
            int srcQuality = 0;

            pool = new SoundPool(maxStreams, streamType, srcQuality); //Android 사운드 풀 생성
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {
        if (pool != null) {
            pool.stop(streamId);
            pool.release();
            // Clearing pool makes a second call to release() do nothing.
            pool = null;
        }
    }

    /**
     * Loads a sound to play.
     *
     * @param resId          Resource ID of the sound to play.
     * @param playWhenLoaded true to play the sound when it's loaded,
     *                       false to load it only.
     */
    public void loadSound(final int resId, final boolean playWhenLoaded, final boolean loop) {
        try {
            final AppContext appContext = AppContext.getInstance();

            int priority = 1;
            // load returns before decoding finishes, so play called straight after may not play
            // anything.
            soundId = pool.load(appContext.context, resId, priority);

            if (playWhenLoaded) {
                pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        // soundEnabled is read when loading completes, so turning sound off during
                        // the load suppresses it.
                        if (appContext.soundEnabled) SoundPlayer.this.play(loop);
                    }
                });
            } else {
                // A listener left by an earlier loadSound would play this sound too.
                pool.setOnLoadCompleteListener(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the sound specified with {@link #loadSound(int, boolean, boolean)}.
     *
     * @param loop flag to hint as to whether the sound should loop continuously
     */
    public void play(boolean loop) {
        play(loop, 1.0f, 1.0f);
    }

    /**
     * Plays the sound specified with {@link #loadSound(int, boolean, boolean)}.
     *
     * @param loop        flag to hint as to whether the sound should loop continuously
     * @param mixingLevel a floating-point scale factor for both the left and right levels of the mixing board
     */
    public void play(final boolean loop, float mixingLevel) {
        play(loop, mixingLevel, mixingLevel);
    }

    /**
     * Plays the sound specified with {@link #loadSound(int, boolean, boolean)}.
     *
     * @param loop        flag to hint as to whether the sound should loop continuously
     * @param leftLevel   a floating-point scale factor for the left level of the mixing board
     * @param rightLevel  a floating-point scale factor for the right level of the mixing board
     */
    public void play(final boolean loop, final float leftLevel, final float rightLevel) {
        try {
            final AppContext appContext = AppContext.getInstance();

            // Checked on the caller's thread so that no thread is started when sound is off.
            if (!appContext.soundEnabled) return;

            new Thread() {
                @Override
                public void run() {
                    try {
                        // -1 repeats until the stream is stopped; 0 plays the sound once.
                        int loopCount = loop ? -1 : 0; // Infinite(무한반복) or never(반복 안함)
                        int priority = 1;
                        float rate = 1.0f; // playback rate (1.0 = normal playback, range 0.5 to 2.0)
                        // Runs on a background thread, so streamId changes only after play returns,
                        // and release() stops whatever id was stored last.
                        streamId = pool.play(soundId, leftLevel, rightLevel, priority, loopCount, rate);
                    } catch (Exception e) {
                        // release() may have cleared pool before this thread ran.
                        e.printStackTrace();
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
