/*
 * Runs the recorder's microphone-to-AAC loop on the thread it is given to.
 */
package com.wb.gamerecorder;

final class AudioRecordRunnable implements Runnable
{
    private WBScreenRecorder recorder = null;

    AudioRecordRunnable(WBScreenRecorder recorder) { this.recorder = recorder; }

    @Override
    public final void run() { recorder.recordAudio(); }
}
