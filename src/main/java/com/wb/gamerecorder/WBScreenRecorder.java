/*
 * Records the screen and microphone into one MP4 file. startRecord sizes the video from the
 * display, creates the MediaMuxer and a PausableClock, and starts one thread for recordAudio and
 * one for recordVideo. Each thread encodes its stream and adds its own track to the shared muxer.
 * The muxer is started by whichever thread adds the second track, and samples are written only
 * after that. The volatile recording and paused flags, set from the caller's thread, steer both
 * loops. stopRecord clears recording, joins both threads, then stops and releases the muxer.
 */
package com.wb.gamerecorder;

import android.content.Context;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import java.nio.ByteBuffer;

public class WBScreenRecorder
{
    public static final int STATE_STOPPED = 0;
    public static final int STATE_RECORDING = 1;
    public static final int STATE_PAUSED = 2;

    private static final String TAG = "WBScreenRecorder";

    /**
     * Created lazily by getInstance with double-checked locking. volatile makes the new object
     * fully visible to other threads.
     */
    private static volatile WBScreenRecorder instance = null;

    /**
     * The public methods write these flags and both worker threads poll them. volatile lets the
     * loops see changes without locking.
     */
    volatile boolean recording = false;
    volatile boolean paused = false;
    /**
     * Each worker sets its flag once its track is in the muxer. Both true means the muxer has
     * started and writeSampleData is allowed.
     */
    volatile boolean videoTrackAdded = false;
    volatile boolean audioTrackAdded = false;
    MediaMuxer muxer = null;

    private Thread videoThread = null;
    private Thread audioThread = null;

    /**
     * Shared timeline for the presentation times of both streams. It is replaced on every
     * startRecord and reset when the audio thread begins.
     */
    PausableClock clock = null;

    int videoWidth = 0;
    int videoHeight = 0;

    MediaProjection mediaProjection = null;

    Handler handler = null;

    /**
     * new Handler() binds to the Looper of the thread that first calls getInstance. The error
     * runnables run on that thread.
     */
    private WBScreenRecorder() { handler = new Handler(); }

    /**
     * Captures 44.1 kHz stereo 16-bit PCM in 2048-byte reads and feeds each read to an AAC
     * encoder. After each read it drains at most one encoder output into the muxer. If the encoder
     * cannot be created, it posts an error runnable and returns.
     */
    void recordAudio()
    {
        Log.d(TAG, "start audio thread");

        int minBufSize = AudioRecord.getMinBufferSize(
                44100,
                AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT);

        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, minBufSize);
        // 96 * 1024 = 98304 bits per second.
        format.setInteger(MediaFormat.KEY_BIT_RATE, 96 * 1024);

        MediaCodec encoder = null;

        try {
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        }
        catch (Exception e) {
            Log.d(TAG, "create encoder audio/mp4a-latm error");
            e.printStackTrace();
            handler.post(new AudioEncoderErrorRunnable(this));
            return;
        }

        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.start();

        AudioRecord audioRecorder = new AudioRecord(
                MediaRecorder.AudioSource.MIC,
                44100,
                AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT,
                minBufSize
        );

        audioRecorder.startRecording();

        byte[] tempBuf = new byte[2048];

        ByteBuffer[] inputBuffers = encoder.getInputBuffers();
        ByteBuffer[] outputBuffers = encoder.getOutputBuffers();
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        int audioTrackIndex = -1;

        // Audio timestamps start from zero here. The clock runs only if no pause came before this
        // point.
        clock.reset();

        if (!paused)
            clock.resume();

        while (recording)
        {
            // While paused the loop spins without reading, so that span's microphone input never
            // reaches the encoder.
            if (paused)
                continue;

            int len = audioRecorder.read(tempBuf, 0, tempBuf.length);

            if (len > 0)
            {
                try
                {
                    int inputBufIndex = encoder.dequeueInputBuffer(10000);
                    if (inputBufIndex >= 0)
                    {
                        ByteBuffer buffer = inputBuffers[inputBufIndex];
                        buffer.clear();
                        buffer.put(tempBuf, 0, len);
                        // Elapsed milliseconds are turned into microseconds, so 1500 ms becomes
                        // 1500000 µs. If no input buffer frees up within 10 ms, the read is
                        // dropped.
                        encoder.queueInputBuffer(inputBufIndex, 0, len, clock.elapsedMillis() * 1000, 0);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                int index = encoder.dequeueOutputBuffer(bufferInfo, 10000);

                // The output buffer array can be replaced. Fetching it again keeps indexes
                // pointing at valid buffers.
                if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
                {
                    outputBuffers = encoder.getOutputBuffers();
                }
                else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
                {
                    // A second format would need a second track, which a started muxer cannot
                    // take, so the thread aborts.
                    if (audioTrackIndex != -1)
                    {
                        throw new RuntimeException("audio format changed twice");
                    }
                    MediaFormat newFormat = encoder.getOutputFormat();
                    // Whichever thread adds its track second starts the muxer; writeSampleData
                    // before start would fail. The lock keeps both threads from taking that turn.
                    synchronized (this)
                    {
                        audioTrackIndex = muxer.addTrack(newFormat);
                        Log.d(TAG, "muxer add audio track");

                        if (videoTrackAdded)
                        {
                            muxer.start();
                            Log.d(TAG, "muxer start");
                        }

                        audioTrackAdded = true;
                    }
                }
                else if (index >= 0)
                {
                    // Codec config data is already carried by the output format given to addTrack,
                    // so its size is zeroed to skip writing it.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0)
                        bufferInfo.size = 0;

                    // Output that arrives before this track is added, or before both tracks are
                    // in, is released without being written.
                    if (audioTrackIndex != -1 && bufferInfo.size != 0)
                    {
                        ByteBuffer buffer = outputBuffers[index];

                        buffer.position(bufferInfo.offset);
                        buffer.limit(bufferInfo.offset + bufferInfo.size);

                        if (audioTrackAdded && videoTrackAdded)
                            muxer.writeSampleData(audioTrackIndex, buffer, bufferInfo);
                    }

                    // Every dequeued buffer goes back to the encoder, written or not, so output
                    // buffers are not used up.
                    encoder.releaseOutputBuffer(index, false);
                }
            }
        }

        audioRecorder.stop();
        audioRecorder.release();

        encoder.stop();
        encoder.release();

        Log.d(TAG, "end audio thread");
    }

    /**
     * Configures an H.264 encoder at videoWidth × videoHeight, about 1.2 Mbit/s VBR, 30 fps, with
     * a key frame every 2 s. Its input Surface receives the screen through a virtual display from
     * mediaProjection. The loop drains frames into the muxer and restamps each one from the shared
     * clock.
     */
    void recordVideo()
    {
        Log.d(TAG, "start video thread");

        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, videoWidth, videoHeight);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 1258291);
        format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2);

        MediaCodec encoder = null;

        try {
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        }
        catch (Exception e) {
            Log.d(TAG, "create encoder video/avc error");
            e.printStackTrace();
            handler.post(new VideoEncoderErrorRunnable(this));
            return;
        }

        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The input surface must be made after configure and before start. The virtual display is
        // attached to it in between.
        Surface surface = encoder.createInputSurface();

        VirtualDisplay virtualDisplay = mediaProjection.createVirtualDisplay(
                "wb",
                videoWidth,
                videoHeight,
                1,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                surface,
                null,
                null
        );

        encoder.start();

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        int videoTrackIndex = -1;
        boolean suspended = false;

        while (recording)
        {
            // While paused the encoder is suspended, so it drops the frames the display sends.
            if (suspended != paused)
            {
                // suspended holds the last value sent, so setParameters is called only when paused
                // changes.
                suspended = !suspended;
                Bundle params = new Bundle();
                params.putInt(MediaCodec.PARAMETER_KEY_SUSPEND, suspended ? 1 : 0);
                encoder.setParameters(params);
            }

            if (paused)
                continue;

            // Once video has its track, draining waits for audio's track. Output stays in the
            // encoder rather than being released unwritten.
            if (videoTrackAdded && !audioTrackAdded)
                continue;

            int index = encoder.dequeueOutputBuffer(bufferInfo, 10000);

            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
            {
                if (videoTrackIndex != -1)
                {
                    throw new RuntimeException("video format changed twice");
                }
                MediaFormat newFormat = encoder.getOutputFormat();
                synchronized (this)
                {
                    Log.d(TAG, "muxer add video track");
                    videoTrackIndex = muxer.addTrack(newFormat);

                    if (audioTrackAdded)
                    {
                        muxer.start();
                        Log.d(TAG, "muxer start");
                    }

                    videoTrackAdded = true;
                }
            }
            else if (index >= 0)
            {
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0)
                    bufferInfo.size = 0;

                if (videoTrackIndex != -1 && bufferInfo.size != 0)
                {
                    ByteBuffer buffer = encoder.getOutputBuffer(index);

                    buffer.position(bufferInfo.offset);
                    buffer.limit(bufferInfo.offset + bufferInfo.size);

                    // The encoder's timestamp is replaced by the clock reading at drain time. This
                    // puts video on the audio timeline with paused spans removed; for example, 2.5
                    // s gives 2500000 µs.
                    bufferInfo.presentationTimeUs = clock.elapsedMillis() * 1000;

                    if (audioTrackAdded && videoTrackAdded)
                        muxer.writeSampleData(videoTrackIndex, buffer, bufferInfo);
                }

                encoder.releaseOutputBuffer(index, false);
            }
        }

        // The display and its surface are released before the projection stops. Because the
        // projection is stopped here, each startRecord needs a fresh one.
        virtualDisplay.release();
        surface.release();
        mediaProjection.stop();

        encoder.stop();
        encoder.release();

        Log.d(TAG, "end video thread");
    }

    public static WBScreenRecorder getInstance()
    {
        if (instance == null) {
            synchronized (WBScreenRecorder.class) {
                if (instance == null)
                    instance = new WBScreenRecorder();
            }
        }
        return instance;
    }

    /**
     * paused counts only while recording. Otherwise the state is STATE_STOPPED.
     */
    public int getState()
    {
        if (recording) {
            if (paused)
                return STATE_PAUSED;
            else
                return STATE_RECORDING;
        }

        return STATE_STOPPED;
    }

    /**
     * Does nothing unless recording and not paused. Freezing the clock keeps the paused time out
     * of later timestamps.
     */
    public void pauseRecord()
    {
        Log.d(TAG, "pause record");

        if (!recording)
            return;

        if (paused)
            return;

        paused = true;
        clock.pause();

        Log.d(TAG, "pause record ok");
    }

    /**
     * Does nothing unless recording and paused. Restarting the clock continues from the frozen
     * total, with no jump.
     */
    public void resumeRecord()
    {
        Log.d(TAG, "resume record");

        if (!recording)
            return;

        if (!paused)
            return;

        paused = false;
        clock.resume();

        Log.d(TAG, "resume record ok");
    }

    /**
     * Ignored while a recording runs or below API 21. If the muxer cannot be created, an error
     * runnable is posted and no state changes.
     */
    public void startRecord(
            Context context,
            String path,
            MediaProjection mediaProjection,
            boolean landscape
    ) {
        if (recording)
            return;

        if (Build.VERSION.SDK_INT < 21)
        {
            Log.d(TAG, "not support for sdk version " + Build.VERSION.SDK_INT);
            return;
        }

        try
        {
            muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        }
        catch (Exception e)
        {
            Log.d(TAG, "new muxer error, file path: " + path);
            e.printStackTrace();
            handler.post(new MuxerErrorRunnable(this));
            return;
        }

        Log.d(TAG, "start record to file: " + path + ", landscape: " + landscape);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Point point = new Point();
        // getRealSize gives the full display size, including system bars.
        wm.getDefaultDisplay().getRealSize(point);

        videoWidth = point.x;
        videoHeight = point.y;

        if (landscape) // 横向
        {
            // Width becomes the longer side and is capped at 1280, keeping the aspect ratio with
            // integer division. For example, 1080×2340 becomes 2340×1080, then 1280×590
            // (1080*1280/2340 = 590).
            if (videoWidth < videoHeight) {
                int tmp = videoWidth;
                videoWidth = videoHeight;
                videoHeight = tmp;
            }

            if (videoWidth >= 1280) {
                videoHeight = videoHeight * 1280 / videoWidth;
                videoWidth = 1280;
            }
        }
        else // 竖向
        {
            // Height becomes the longer side and is capped at 1280. For example, 1080×2340 becomes
            // 590×1280.
            if (videoWidth > videoHeight) {
                int tmp = videoWidth;
                videoWidth = videoHeight;
                videoHeight = tmp;
            }

            if (videoHeight >= 1280) {
                videoWidth = videoWidth * 1280 / videoHeight;
                videoHeight = 1280;
            }
        }

        // All flags and a new clock are set before the threads start, so both loops begin with
        // recording true and no tracks added.
        paused = false;
        recording = true;
        audioTrackAdded = false;
        videoTrackAdded = false;
        clock = new PausableClock();
        this.mediaProjection = mediaProjection;

        audioThread = new Thread(new AudioRecordRunnable(this));
        videoThread = new Thread(new VideoRecordRunnable(this));

        audioThread.start();
        videoThread.start();
    }

    public void stopRecord()
    {
        if (!recording)
            return;

        Log.d(TAG, "stop record");

        // Clearing recording ends both loops. The joins below block the caller until both threads
        // have released their encoders.
        recording = false;
        paused = false;

        try
        {
            if (audioThread != null)
            {
                audioThread.join();
                audioThread = null;
            }

            if (videoThread != null)
            {
                videoThread.join();
                videoThread = null;
            }

            // A muxer that never started cannot be stopped, so when either track is missing it is
            // only released.
            if (muxer != null)
            {
                try
                {
                    if (audioTrackAdded && videoTrackAdded)
                        muxer.stop();
                }
                finally
                {
                    muxer.release();
                    muxer = null;
                }
            }

            if (clock != null)
            {
                clock.reset();
                clock = null;
            }
        }
        catch (Exception e)
        {
            // An interrupted join or a muxer error is only logged, and the method returns
            // normally.
            Log.d(TAG, "stop recording error");
            e.printStackTrace();
        }

        Log.d(TAG, "stop record ok");
    }
}
