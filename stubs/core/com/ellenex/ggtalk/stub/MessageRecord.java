package com.ellenex.ggtalk.stub;

/**
 * Stand-in for the native core: one chat message or system notice (the handle of ChatMessage and
 * of its ImgMsg and LocationMsg parts). Type and status are ChatMessage's MSG_TYPE_* and
 * MSG_STATUS_*; sendTime is in seconds. A delivered message has a twin, the other side's copy.
 */
public class MessageRecord {
    public final int type;
    public int status;
    public long sendTime = ChatServer.now();
    public boolean toMe;
    public String txt = "";
    public PhotoRecord photo;
    public AudioRecord audio;
    public double latitude;
    public double longitude;
    /** Private-album share answer: 1 agreed, 0 declined, -1 unread. */
    public int shareStatus = -1;
    /** System notices: the text, and the four strings of an activity notice (type 40001). */
    public String description = "";
    public String activeTitle = "";
    public String activeText = "";
    public String activeVercode = "";
    public String activeButtonShow = "";
    public MessageRecord twin;

    public MessageRecord(int type) {
        this.type = type;
    }

    /** The receiver's copy: same content, to me, received. */
    MessageRecord copy(int asType) {
        MessageRecord m = new MessageRecord(asType);
        m.status = 5;
        m.sendTime = sendTime;
        m.toMe = true;
        m.txt = txt;
        m.photo = photo == null ? null : photo.copy();
        if (audio != null) {
            m.audio = new AudioRecord();
            m.audio.duration = audio.duration;
            m.audio.fileId = audio.fileId;
            m.audio.localPath = audio.localPath;
        }
        m.latitude = latitude;
        m.longitude = longitude;
        m.shareStatus = shareStatus;
        m.twin = this;
        twin = m;
        return m;
    }
}
