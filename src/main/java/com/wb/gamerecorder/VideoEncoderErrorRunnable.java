package com.wb.gamerecorder;

/**
 * Posted to the recorder's handler when the video encoder cannot be created; stops the recording
 * there, because stopRecord joins the worker threads and cannot run on one of them.
 */
final class VideoEncoderErrorRunnable implements Runnable
{
    private WBScreenRecorder recorder = null;

    VideoEncoderErrorRunnable(WBScreenRecorder recorder) { this.recorder = recorder; }

    @Override
    public final void run() { recorder.stopRecord(); }
}
