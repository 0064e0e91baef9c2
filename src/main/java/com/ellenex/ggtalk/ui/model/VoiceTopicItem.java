/*
 * Mutable data holder for one entry in a voice topic list: display strings, media URLs, an
 * AudioMsg, topic and comment info, and several flags and int codes. It only stores and returns
 * values, with no validation or derivation, and each field stays null, false or 0 until it is set.
 * nextItem lets one item point to the item after it, forming a chain that callers walk; hasNext is
 * a separate flag that nothing here keeps in step with nextItem.
 */
package com.ellenex.ggtalk.ui.model;

import com.ellenex.ggtalk.model.AudioMsg;
import com.ellenex.ggtalk.model.TopicCommentInfo;
import com.ellenex.ggtalk.model.TopicInfo;

public class VoiceTopicItem {
	private String content;
	private String title;
	private String address;
	/**
	 * Counts and times are kept as strings exactly as they are set; nothing here parses or formats
	 * them.
	 */
	private String readerNum;
	private String nickName;
	private String createTime;
	/**
	 * The getter for this flag is named getBuleV, not isBuleV.
	 */
	private boolean buleV;
	/**
	 * Set independently of nextItem, so hasNext can be true while nextItem is still null.
	 */
	private boolean hasNext;
	private VoiceTopicItem nextItem;
	private TopicInfo topicInfo;
	private String headUrl;
	private String bgUrl;
	private String soundUrl;
	private TopicCommentInfo commentInfo;

	private AudioMsg audioMsg;

	private boolean anony;
	/**
	 * Plain int codes with no constants defined in this class; the meaning of each value lies with
	 * the callers.
	 */
	private int type;
	private int vip;
	private int fresh;

	/**
	 * The hasComment field is declared below its accessors and defaults to false.
	 */
	public boolean isHasComment() {
		return hasComment;
	}

	public void setHasComment(boolean hasComment) {
		this.hasComment = hasComment;
	}

	private boolean hasComment;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getReaderNum() {
		return readerNum;
	}

	public void setReaderNum(String readerNum) {
		this.readerNum = readerNum;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public boolean getBuleV() {
		return buleV;
	}

	public void setBuleV(boolean buleV) {
		this.buleV = buleV;
	}

	public boolean isHasNext() {
		return hasNext;
	}

	public void setHasNext(boolean hasNext) {
		this.hasNext = hasNext;
	}

	public VoiceTopicItem getNextItem() {
		return nextItem;
	}

	public void setNextItem(VoiceTopicItem nextItem) {
		this.nextItem = nextItem;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public TopicInfo getTopicInfo() {
		return topicInfo;
	}

	public void setTopicInfo(TopicInfo topicInfo) {
		this.topicInfo = topicInfo;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getBgUrl() {
		return bgUrl;
	}

	public void setBgUrl(String bgUrl) {
		this.bgUrl = bgUrl;
	}

	public String getSoundUrl() {
		return soundUrl;
	}

	public void setSoundUrl(String soundUrl) {
		this.soundUrl = soundUrl;
	}

	public AudioMsg getAudioMsg() {
		return audioMsg;
	}

	public void setAudioMsg(AudioMsg audioMsg) {
		this.audioMsg = audioMsg;
	}

	public boolean isAnony() {
		return anony;
	}

	public void setAnony(boolean anony) {
		this.anony = anony;
	}

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public int getFresh() {
		return fresh;
	}

	public void setFresh(int fresh) {
		this.fresh = fresh;
	}

	/**
	 * Independent of the hasComment flag; setting one does not change the other.
	 */
	public TopicCommentInfo getCommentInfo() {
		return commentInfo;
	}

	public void setCommentInfo(TopicCommentInfo commentInfo) {
		this.commentInfo = commentInfo;
	}

}
