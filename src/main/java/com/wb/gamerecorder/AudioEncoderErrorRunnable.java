package com.wb.gamerecorder;

/**
 * Posted to the recorder's handler when the audio encoder cannot be created; stops the recording
 * there, because stopRecord joins the worker threads and cannot run on one of them.
 */
final class AudioEncoderErrorRunnable implements Runnable
{
    private WBScreenRecorder recorder = null;

    AudioEncoderErrorRunnable(WBScreenRecorder recorder) { this.recorder = recorder; }

    @Override
    public final void run() { recorder.stopRecord(); }
}
