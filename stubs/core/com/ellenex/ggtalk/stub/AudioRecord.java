package com.ellenex.ggtalk.stub;

/**
 * Stand-in for the native core: one audio clip (the AudioMsg wrapper's handle): its length in
 * seconds, local file, file id, state (AudioMsg.AUDIO_MSG_*) and the URL it downloads from (on the
 * stand-in file server once it has a file id). Chat voice messages and topics hold these.
 */
public class AudioRecord {
    public int duration;
    public String localPath = "";
    public String fileId = "";
    public int status = 1;

    public String url() {
        return fileId.isEmpty() ? "" : PhotoRecord.DOWNLOAD + fileId;
    }
}
