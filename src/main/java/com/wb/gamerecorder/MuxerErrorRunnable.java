package com.wb.gamerecorder;

import android.util.Log;

/**
 * Posted to the recorder's handler when the muxer cannot be created. The recording never started,
 * so there is nothing to stop; the failure is only logged.
 */
final class MuxerErrorRunnable implements Runnable
{
    private WBScreenRecorder recorder = null;

    MuxerErrorRunnable(WBScreenRecorder recorder) { this.recorder = recorder; }

    @Override
    public final void run() { Log.d("WBScreenRecorder", "muxer error, recording state: " + recorder.getState()); }
}
