package com.ellenex.ggtalk.stub;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the device's microphone (Robolectric's MediaRecorder writes no file): when
 * recording stops, the output file gets an AMR-NB stream of silence as long as the recording,
 * one 20 ms frame of the 12.2 kbit/s mode (MediaRecorder's default for AMR-NB) at a time.
 */
@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder {
    private long mStarted;

    @Override
    @Implementation
    protected void start() {
        super.start();
        mStarted = SystemClock.uptimeMillis();
    }

    @Override
    @Implementation
    protected void stop() {
        super.stop();
        if (getOutputPath() == null) {
            return;
        }
        // AMR-NB silence whatever format was set, unlike MediaRecorder, which records captured
        // sound.
        long frames = Math.max(1, (SystemClock.uptimeMillis() - mStarted) / 20);
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write("#!AMR\n".getBytes("US-ASCII"));
            byte[] frame = new byte[32];
            frame[0] = 0x3C; // mode 7, quality bit set; 31 bytes of speech data follow
            for (long i = 0; i < frames; i++) {
                out.write(frame);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
