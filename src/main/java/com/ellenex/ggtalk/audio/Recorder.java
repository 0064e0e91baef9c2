/*
 * Records microphone audio as AMR-NB with MediaRecorder, either into the caller's file or into a
 * temp file that is read back in chunks while recording goes on. The streaming start builds on the
 * file start. It then polls the file on a main-thread Handler every STREAM_INTERVAL ms and passes
 * the bytes from mStreamOffset onward to the handler. A non-null mMediaRecorder means a recording
 * is running, and each start first cancels any running one.
 */
package com.ellenex.ggtalk.audio;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone in AMR-NB, either to a file or as a stream handed out in chunks. One
 * recording at a time; stopRecord keeps it, cancelRecord drops it, and both do nothing when
 * idle.
 */
public class Recorder {
    /**
     * 流式录音时读取新数据的间隔(毫秒)
     */
    private static final int STREAM_INTERVAL = 200;

    private MediaRecorder mMediaRecorder;
    private String mFilePath;

    /**
     * Set only for streamed recordings; stopRecord checks it to decide whether to send a final
     * chunk and delete the temp file.
     */
    private RecorderAmrStreamHandler mStreamHandler;
    /**
     * Number of bytes of the file already handed out; the next chunk starts at this offset.
     */
    private int mStreamOffset;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 录音到文件
     */
    public void startRecord(String filePath) {
        // Drops any recording in progress, with its file, so only one MediaRecorder exists at a
        // time.
        cancelRecord();
        mFilePath = filePath;
        mMediaRecorder = new MediaRecorder();
        try {
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.setOutputFile(filePath);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure mMediaRecorder ends up null; the streaming start checks this to learn
            // that the recording never began.
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    /**
     * 流式录音：录到一个临时文件，边录边把新写入的数据交给 handler
     */
    public void startRecord(RecorderAmrStreamHandler handler) {
        cancelRecord();
        try {
            File file = File.createTempFile("record", ".amr");
            startRecord(file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // A failed file start leaves mMediaRecorder null; in that case the empty temp file is
        // removed and no polling is scheduled.
        if (mMediaRecorder != null) {
            mStreamHandler = handler;
            mStreamOffset = 0;
            // The first read comes after one interval; mStreamRunnable then reposts itself until
            // stopRecord or cancelRecord removes it.
            mHandler.postDelayed(mStreamRunnable, STREAM_INTERVAL);
        } else {
            new File(mFilePath).delete();
        }
    }

    /**
     * 停止录音并保留；流式录音时发出最后一段
     */
    public void stopRecord() {
        if (mMediaRecorder == null) {
            return;
        }
        // The recorder is stopped and released before the last read, so the final bytes are
        // already in the file when it is read.
        releaseRecorder();
        if (mStreamHandler != null) {
            // Polling is removed first, so no periodic chunk can arrive after the final one.
            mHandler.removeCallbacks(mStreamRunnable);
            sendStream(false);
            mStreamHandler = null;
            // Streamed recordings keep no file; a recording made to the caller's file is left in
            // place.
            new File(mFilePath).delete();
        }
    }

    /**
     * 取消录音，删除已录的文件
     */
    public void cancelRecord() {
        if (mMediaRecorder == null) {
            return;
        }
        releaseRecorder();
        mHandler.removeCallbacks(mStreamRunnable);
        mStreamHandler = null;
        new File(mFilePath).delete();
    }

    private void releaseRecorder() {
        try {
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            // 录音时间太短时 stop 会抛出异常
            e.printStackTrace();
        }
        mMediaRecorder.release();
        mMediaRecorder = null;
    }

    private Runnable mStreamRunnable = new Runnable() {
        @Override
        public void run() {
            sendStream(true);
            mHandler.postDelayed(this, STREAM_INTERVAL);
        }
    };

    /**
     * Hands the bytes written since the last call to the stream handler. The last call always
     * sends, even with no bytes left, so the handler sees the end of the stream.
     */
    private void sendStream(boolean more) {
        byte[] buff = new byte[0];
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(mFilePath, "r");
            long length = file.length();
            // Example: with a 1200-byte file and mStreamOffset 800, this reads the 400 bytes from
            // offset 800 on. The handler gets offset 800 and size 400, and the offset moves to
            // 1200. A read failure leaves buff empty.
            if (length > mStreamOffset) {
                buff = new byte[(int) (length - mStreamOffset)];
                file.seek(mStreamOffset);
                file.readFully(buff);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (file != null) {
                    file.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // An interval with no new bytes is skipped, so the handler never gets an empty chunk in
        // the middle of the stream.
        if (buff.length > 0 || !more) {
            int offset = mStreamOffset;
            mStreamOffset += buff.length;
            mStreamHandler.GetStreamData(offset, buff, buff.length, more ? 1 : 0);
        }
    }
}
