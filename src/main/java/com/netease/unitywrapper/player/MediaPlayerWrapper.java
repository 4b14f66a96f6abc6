/*
 * Plays one audio file through Android's MediaPlayer and reports each state change to native code
 * through mediaPlayerCallBack, passing back the stored ptr with every report. start first tears
 * down any earlier player, then builds a new one that prepares asynchronously and begins playback
 * only once prepared. stop is guarded by the isStop flag, so repeated calls do nothing until the
 * next start resets it. Each report carries a code and a state: 200 with state 0, 2 or 3 for
 * start, stop and completion; 101 with state 1 for a player error; 101 or 105 with state 0 for a
 * null or unopenable path.
 */
package com.netease.unitywrapper.player;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class MediaPlayerWrapper {
    private static final String TAG = "nim_audio";

    private int type;
    private String path;
    /**
     * Opaque value from native code, handed back unchanged with each report.
     */
    private long ptr;

    private MediaPlayer mPlayer;
    /**
     * Set by the first stop and cleared only by start, so stop releases the player and reports at
     * most once per start.
     */
    private boolean isStop;

    public MediaPlayerWrapper(int type, long ptr, String path){
        this.type = type;
        this.ptr = ptr;
        this.path = path;
        Log.d(TAG,"MediaPlayerWrapper create success:type->"+type+" ptr->"+ptr+" path->"+path);
    }

    public void start(){

        Log.d(TAG,"MediaPlayerWrapper start() called");
        // Releases any previous player without a stop report; isStop must be reset after this
        // call, or the next real stop would return early.
        stop(true);
        isStop = false;
        Log.d(TAG,"reset stop to false");

        mPlayer = new MediaPlayer();
        mPlayer.setLooping(false);
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Releases the player silently, then reports the error; returning true marks the
                // error handled, so MediaPlayer does not also call the completion listener.
                stop(true);
                mediaPlayerCallBack(ptr,101,1,"");
                return true;
            }
        });

        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The player is not released here; it stays until the next start or stop.
                mediaPlayerCallBack(ptr,200,3,"");
            }
        });

        try {
            if(path != null){
                Log.d(TAG,"MediaPlayerWrapper path != null,path->"+path);

                mPlayer.setDataSource(path);
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mPlayer.start();
                        mediaPlayerCallBack(ptr,200,0,"MediaPlayerWrapper start success");
                    }
                });
                // Returns at once; the start report (code 200, state 0) comes from onPrepared once
                // preparation finishes.
                mPlayer.prepareAsync();
            }else {
                Log.d(TAG,"MediaPlayerWrapper path is null");
                mediaPlayerCallBack(ptr,101,0,"path is null");
            }
        } catch (IOException e) {
            mediaPlayerCallBack(ptr,105,0,"MediaPlayerWrapper can not handle the path");
            Log.d(TAG,"MediaPlayerWrapper can not handle the path:"+e);
            // setDataSource throws IOException for a path it cannot open; after the 105 report the
            // player is released without a stop report.
            stop(true);
        }

    }

    public void stop(boolean isDestroy){
        Log.d(TAG,"MediaPlayerWrapper stop() called,isDestroy->"+String.valueOf(isDestroy)+"mPlayer != null->"+String.valueOf(mPlayer != null));
        if(isStop){
            Log.d(TAG,"MediaPlayerWrapper stop() already called");
            return;
        }
        isStop = true;

        if(mPlayer != null){
            mPlayer.stop();
            if(mPlayer != null){
                mPlayer.release();
            }
            mPlayer = null;
            // The stop callback is skipped when the stop comes from start or an error, so a restart
            // reports only the new start and a failure only its error.
            if(!isDestroy){
                mediaPlayerCallBack(ptr,200,2,"MediaPlayerWrapper stop finish");
            }
        }

    }

    public int getCurrentPosition(){
        Log.d(TAG,"MediaPlayerWrapper getCurrentPosition() called");

        int currentPosition = 0;
        if(mPlayer != null)
        {
            currentPosition = mPlayer.getCurrentPosition();
        }
        // 0 when no player exists, for example before start or after stop.
        return currentPosition;
    }

    public int getTime() {
        if(mPlayer != null)
        {
            return mPlayer.getDuration();
        }
        // -1 signals that no player exists.
        return -1;
    }

    /**
     * Implemented in native code; ptr is passed back exactly as received in the constructor.
     */
    public native void mediaPlayerCallBack(long ptr,int code, int state, String msg);

}
