/*
 * Downloads one audio file on a worker thread and reports the outcome to a Handler. The request
 * comes in as a Message whose obj is an AudioMsg. The file at getUrl is streamed in 1 KB chunks to
 * getLocalPath, and the parent directory is created first. The copied message returns with what=1
 * and arg2 set to 0 for success or 1 for failure.
 */
package com.ellenex.ggtalk.ui.voice;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ellenex.ggtalk.model.AudioMsg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;

public class VoiceDownRunnable implements Runnable {

    private Message mMsg;

    private WeakReference<Handler> mHandler;

    public VoiceDownRunnable(Message msg, Handler handler) {
        // Copies the caller's message, so the caller may recycle its own while this one is still
        // queued.
        mMsg = Message.obtain(msg);
        mMsg.what = 1;
        // A weak reference, so once the handler has been collected nothing is sent.
        mHandler = new WeakReference<Handler>(handler);
    }

    @Override
    public void run() {
        InputStream is = null;
        OutputStream out = null;
        try {
            AudioMsg msgAudio = (AudioMsg) mMsg.obj;
            // A null payload returns without sending any message.
            if (msgAudio == null) {
                return;
            }

            URL url = new URL(msgAudio.getUrl());

            Log.i("tag", "" + msgAudio.getUrl());

            URLConnection con = url.openConnection();
            is = con.getInputStream();

            byte[] bs = new byte[1024];
            int len = 0;

            String dir = msgAudio.getLocalPath();


            // The parent directory is the path before the last separator. A path with no separator
            // gives -1, substring throws, and the catch reports failure.
            int pos = dir.lastIndexOf(File.separator);
            dir = dir.substring(0, pos);
            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            File file = new File(msgAudio.getLocalPath());
            if (!file.exists()) {
                file.createNewFile();
            }

            out = new FileOutputStream(msgAudio.getLocalPath());
            while ((len = is.read(bs)) != -1) {
                out.write(bs, 0, len);
            }

            mMsg.arg2 = 0;
            if (mHandler.get() != null) {
                mHandler.get().sendMessage(mMsg);
            }
            return;
        } catch (Exception e) {

            e.printStackTrace();
            mMsg.arg2 = 1;
            if (mHandler.get() != null) {
                mHandler.get().sendMessage(mMsg);
            }
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

}
