/*
 * Runs the recorder's screen-to-H.264 loop on the thread it is given to.
 */
package com.wb.gamerecorder;

final class VideoRecordRunnable implements Runnable
{
    private WBScreenRecorder recorder = null;

    VideoRecordRunnable(WBScreenRecorder recorder) { this.recorder = recorder; }

    @Override
    public final void run() { recorder.recordVideo(); }
}
