/*
 * Wraps a native topic-management object behind a Java facade. A single shared instance is built
 * lazily from a pointer returned by shareInstanceNative, and every instance method passes that
 * stored pointer as the first argument to a matching native method. The request methods whose
 * names start with "req" get a sequence number from native code, pass it to
 * MNotificationCenter.addListener together with a fixed numeric code and the caller's listener,
 * then return the number. The other methods return lists, words, counts or flags straight from
 * native code, and the single-object getters turn a zero pointer into null and wrap any other
 * value in a TopicInfo or TopicCommentInfo.
 */
package com.ellenex.ggtalk.model;

import java.util.ArrayList;

public class TopicManager {
	/**
	 * Address of the native counterpart. It is set once in the constructor and passed unchanged to
	 * every native instance call, so an instance is only as usable as the pointer it was built
	 * with.
	 */
	private long mNativePtr;
	
	/**
	 * Stores ptr exactly as given, zero included. The constructor is public, so callers can wrap
	 * pointers other than the shared one.
	 */
	public TopicManager(long ptr){
		this.mNativePtr = ptr;
	}
	
	/**
	 * Cached shared instance; it stays null until the first call to shareInstance.
	 */
	private static TopicManager m_shareInstance = null;
	
	/**
	 * On the first call this asks native code for a pointer and wraps it. Each later call returns
	 * that same object without calling native code again.
	 */
	public static TopicManager shareInstance(){
		if(null == m_shareInstance)
        {
			m_shareInstance = new TopicManager(shareInstanceNative());
        }
        
        return m_shareInstance;
	}
	
	public TopicInfo CreateTopicInfo(){
		long ptr = CreateTopicInfoNative(mNativePtr);
		// A zero pointer from native code means no object was produced, so the caller gets null
		// rather than a wrapper around address 0 and must check for it.
		return (ptr != 0)?new TopicInfo(ptr):null; 
	}
	
	/**
	 * Uses the same zero-to-null rule, looking up by key_word. A nonzero result is wrapped in a
	 * new TopicInfo on every call, so two calls give two distinct Java objects even for the same
	 * pointer.
	 */
	public TopicInfo getDraftTopic(String key_word){
		long ptr = getDraftTopicNative(mNativePtr,key_word);
		return (ptr == 0)?null:new TopicInfo(ptr);
	}
	
	/**
	 * Uses the same zero-to-null rule for a draft comment, looked up by comment_id.
	 */
	public TopicCommentInfo getDrafComment(long comment_id){
		long ptr = getDrafCommentNative(mNativePtr,comment_id);
		return (ptr == 0)?null:new TopicCommentInfo(ptr);
	}
	
	/**
	 * Returns the native int result unchanged; this class gives its values no meaning.
	 */
	public int storeDraftTopic(TopicInfo topic){
		return storeDraftTopicNative(mNativePtr,topic);
	}
	
	public int storeDraftComment(TopicCommentInfo comment){
		return storeDraftCommentNative(mNativePtr,comment);
	}
	
	/**
	 * Codes 0 to 5 naming the kind of change a topic has gone through, with 0 for an unchanged
	 * topic.
	 */
	public final static int MODIFY_NONE = 0;//话题正常
	public final static int MODIFY_ADMIN = 1;//话题已被修改管理员和权限
	public final static int MODIFY_TEXT = 2;//话题已被修改文本信息
	public final static int MODIFY_IMAGES = 3;//话题已被修改图片
	public final static int MODIFY_VOICE = 4;//话题已被修改音频
	public final static int MODIFY_ADDRINFO = 5;//话题已被修改地址信息
	/**
	 * 修改当前缓存话题管理员信息\n
	 * @param topic_id 话题id
	 * @param rsplistener 响应监听器
	 */
	public int reqModifyTopicAdmin(long topic_id,INotificationListener rsplistener){
		// This is the pattern every req method follows. The native call returns a sequence number,
		// and the listener can only be registered after that, because the registration needs the
		// number. The same seq is then returned to the caller.
		int seq  = ReqModifyTopicAdminNative(mNativePtr,topic_id);
		// All five modify requests pass the same code, 40019, so within this class only seq tells
		// their registrations apart.
		MNotificationCenter.addListener(40019, seq, rsplistener);
		return seq;
	}
	
	/**
	 * 修改当前缓存话题文本内容\n
	 * @param topic_id 话题id
	 * @param rsplistener 响应监听器
	 */
	public int reqModifyTopicText(long topic_id,INotificationListener rsplistener){
		int seq  = ReqModifyTopicTextNative(mNativePtr,topic_id);
		MNotificationCenter.addListener(40019, seq, rsplistener);
		return seq;
	}
	
	/**
	 * 修改当前缓存话题图片内容\n
	 * @param topic_id 话题id
	 * @param rsplistener 响应监听器
	 */
	public int reqModifyTopicImages(long topic_id,INotificationListener rsplistener){
		int seq  = ReqModifyTopicImagesNative(mNativePtr,topic_id);
		MNotificationCenter.addListener(40019, seq, rsplistener);
		return seq;
	}
	
	/**
	 * 修改当前缓存话题语音内容\n
	 * @param topic_id 话题id
	 * @param rsplistener 响应监听器
	 */
	public int reqModifyTopicVoice(long topic_id,INotificationListener rsplistener){
		int seq  = ReqModifyTopicVoiceNative(mNativePtr,topic_id);
		MNotificationCenter.addListener(40019, seq, rsplistener);
		return seq;
	}
	
	/**
	 * 修改当前缓存话题地址信息\n
	 * @param topic_id 话题id
	 * @param rsplistener 响应监听器
	 */
	public int reqModifyTopicAddrInfo(long topic_id,INotificationListener rsplistener){
		int seq  = ReqModifyTopicAddrInfoNative(mNativePtr,topic_id);
		MNotificationCenter.addListener(40019, seq, rsplistener);
		return seq;
	}
	
	/**
	 * 创建一个topic\n
	 * @param topic 创建话题
	 * @param rsplistener 响应监听器
	 */
	public int reqCreateTopic(TopicInfo topic,INotificationListener rsplistener){
		// Unlike the modify requests, this takes a whole TopicInfo object rather than an id, and
		// it registers under 40001.
		int seq  = ReqCreateTopicNative(mNativePtr,topic);
		MNotificationCenter.addListener(40001, seq, rsplistener);
		return seq;
	}

	/**
	 * 搜索指定的word\n
	 * @param words 标签字符串
	 * @param rsplistener 响应监听器
	 */
	public int reqSearchTopic(String words ,INotificationListener rsplistener){
		// words is forwarded without checks or trimming, and the registration uses code 40006.
		int seq  = ReqSearchTopicNative(mNativePtr,words);
		MNotificationCenter.addListener(40006, seq, rsplistener);
		return seq;
	}
	
	//收藏相关
	public final static int STORE_TOPIC = 1;             //收藏话题
	/**
	 * Action values 1 and 2. The store, delete and store-all requests below pass neither value to
	 * native code, and all three register under 40007.
	 */
	public final static int DELETE_TOPIC = 2;            //删除收藏话题
	/**
	 * 收藏一个话题\n
	 * @param topic_id 话题id
	 * @param rsplistener 响应监听器
	 */
	public int reqStoreTopic(long topic_id,boolean need_recommend,INotificationListener rsplistener){
		// need_recommend is forwarded as a plain boolean alongside the single topic id.
		int seq  = ReqStoreTopicNative(mNativePtr,topic_id,need_recommend);
		MNotificationCenter.addListener(40007, seq, rsplistener);
		return seq;
	}
	
	/**
	 * 删除收藏的一个话题\n
	 * @param topic_id 话题id
	 * @param rsplistener 响应监听器
	 */
    public int reqDeleteStoredTopic(long topic_id ,INotificationListener rsplistener){
    	// Shares code 40007 with both store requests, so only seq separates a delete from a store.
    	int seq = ReqDeleteStoredTopicNative(mNativePtr,topic_id);
		MNotificationCenter.addListener(40007, seq, rsplistener);
		return seq;
	}
    
    /**
	 * 收藏所有话题\n
	 * @param topic_list 所有收藏的话题列表
	 * @param rsplistener 响应监听器
	 */
	public int reqStoreAllTopic(ArrayList<TopicInfo> topic_list,boolean need_recommend,INotificationListener rsplistener){
		// Flattens the list into an id array because the native method takes primitive ids, not
		// TopicInfo objects. For example, topics with ids 5, 9 and 12 give {5, 9, 12} and a count
		// of 3. A null list throws NullPointerException here.
		long topic_ids[] = new long[topic_list.size()];
		// An empty list leaves a zero-length array, and a count of 0 is still sent to native code.
		for(int i = 0;i < topic_list.size();i++)
			topic_ids[i] = topic_list.get(i).getTopicId();

		// The count is passed separately, although it always equals topic_ids.length.
		int seq  = ReqStoreAllTopicNative(mNativePtr,topic_ids,topic_list.size(),need_recommend);
		MNotificationCenter.addListener(40007, seq, rsplistener);
		return seq;
	}
	
	/**
	 * 举报一个topic\n
	 * @param topic_id 话题id
	 * @param rsplistener 响应监听器
	 */
	public int reqReportTopic(long topic_id,INotificationListener rsplistener){
    	// The three report requests (topic, voice and comment) all register under 40008.
    	int seq = ReqReportTopicNative(mNativePtr,topic_id);
		MNotificationCenter.addListener(40008, seq, rsplistener);
		return seq;
	}
	
	/**
	 * 举报音频\n
	 * @param topic_id 话题id
	 * @param comment_id 评论id
	 * @param rsplistener 响应监听器
	 */
	public int reqReportTopicVoice(long topic_id,long comment_id,INotificationListener rsplistener){
		// A voice report is identified by both a topic id and a comment id.
		int seq = ReqReportTopicVoiceNative(mNativePtr,topic_id,comment_id);
		MNotificationCenter.addListener(40008, seq, rsplistener);
		return seq;
	}
	
	/**
	 * 举报评论\n
	 * @param topic_id 话题id
	 * @param comment_id 评论id
	 * @param rsplistener 响应监听器
	 */
	public int reqReportTopicComment(long topic_id,long comment_id,INotificationListener rsplistener){
    	int seq = ReqReportTopicCommentNative(mNativePtr,topic_id,comment_id);
		MNotificationCenter.addListener(40008, seq, rsplistener);
		return seq;
	}
	
	/**
	 * 当前位置查询\n
	 * @param rsplistener 响应监听器
	 */
	public int reqQueryLocationTopic(INotificationListener rsplistener){
		// The location and hot-topic queries both register under 40002, and neither passes a
		// position or filter from Java.
		int seq = ReqQueryLocationTopicNative(mNativePtr);
		MNotificationCenter.addListener(40002, seq, rsplistener);
		return seq;
	}
	/**
	 * 查询热门话题\n
	 * @param rsplistener 响应监听器
	 */
	public int reqQueryHotTopic(INotificationListener rsplistener){
    	int seq = ReqQueryHotTopicNative(mNativePtr);
		MNotificationCenter.addListener(40002, seq, rsplistener);
		return seq;
	}
	/**
	 * 查询推荐话题\n
	 * @param rsplistener 响应监听器
	 */
	public int reqRecommentTopic(INotificationListener rsplistener){
		// Registers under 40013, separate from the other topic queries.
		int seq = ReqRecommentTopicNative(mNativePtr);
		MNotificationCenter.addListener(40013, seq, rsplistener);
		return seq;
	}

	//黑名单相关
	public final static int SET_BLACK = 0;               //设置黑名单
	public final static int CANCEL_SET_BLACK = 1;        //取消黑名单
    /**
	 * 设置黑名单\n
	 * @param admin_userid 管理员用户id
	 * @param topic_id 话题id
	 * @param black_userid 话题成员id
	 */
	public int reqSetTopicBlack(long admin_userid,long topic_id,long black_userid,INotificationListener rsplistener){
    	// The set, cancel and fetch blacklist requests all use 40012. admin_userid is forwarded as
    	// given, with no comparison against any user in this class.
    	int seq = ReqSetTopicBlackNative(mNativePtr,admin_userid,topic_id,black_userid);
		MNotificationCenter.addListener(40012, seq, rsplistener);
		return seq;
	}
	
	/**
	 * 取消黑名单\n
	 * @param admin_userid 管理员用户id
	 * @param topic_id 话题id
	 * @param black_userid 话题成员id
	 */
	public int reqCancelSetTopicBlack(long admin_userid,long topic_id,long black_userid,INotificationListener rsplistener){
    	// Takes the same arguments as setting a blacklist entry and differs only in which native
    	// method it calls.
    	int seq = ReqCancelSetTopicBlackNative(mNativePtr,admin_userid,topic_id,black_userid);
		MNotificationCenter.addListener(40012, seq, rsplistener);
		return seq;
	}
	
	/**
	 * 拉取当前黑名单数据\n
	 * @param admin_userid 管理员用户id
	 * @param topic_id 话题id
	 */
	public int reqGetTopicBlackList(long admin_userid,long topic_id,INotificationListener rsplistener){
    	// Takes no black user id. Only the seq comes back here; the list itself is not returned by
    	// this method.
    	int seq = ReqGetTopicBlackListNative(mNativePtr,admin_userid,topic_id);
		MNotificationCenter.addListener(40012, seq, rsplistener);
		return seq;
	}
	
	
	
	/**
	 * 返回缓存的热门话题列表\n
	 */
	public ArrayList<TopicInfo> getHotTopicList(){
		// Returns the native result directly, with no copy or null check in Java; the same holds
		// for the list getters below.
		return getHotTopicListNative(mNativePtr);
	}
	/**
	 * 返回缓存的位置话题列表\n
	 */
	public ArrayList<TopicInfo> getAroundTopicList(){
		return getAroundTopicListNative(mNativePtr);
	}
	
	/**
	 * 返回缓存的推荐话题word列表\n
	 */
	public String[] getReommentTopicWords(){
		return getReommentTopicWordsNative(mNativePtr);
	}
	
	/**
	 * 返回搜索的话题列表\n
	 */
	public ArrayList<TopicInfo> getSearchTopicList(){
		return getSearchTopicListNative(mNativePtr);
	}
	
	/**
	 * 返回收藏的话题推荐列表\n
	 */
	public ArrayList<TopicInfo> getCollectRecommendedList(){
		return getCollectRecommendedListNative(mNativePtr);
	}
	
	/**
	 * 返回收藏的话题列表\n
	 */
	public ArrayList<TopicInfo> getCollectTopicList(){
		return getCollectTopicListNative(mNativePtr);
	}
	
	/**
	 * 判断话题是否被收藏\n
	 */
	public boolean topicHasCollected(long topicid){
		// Synchronous: it returns a boolean directly, with no sequence number or listener
		// involved.
		return topicHasCollectedNative(mNativePtr,topicid);
	}
	
	/**
	 * 返回缓存的评论列表\n
	 */
	public ArrayList<TopicCommentInfo> getMyCommentList(){
		return getMyCommentListNative(mNativePtr);
	}
	
	/**
	 * 返回当前的评论列表\n
	 */
	public ArrayList<TopicCommentInfo> getMyCurrentCommentList(){
		return getMyCurrentCommentListNative(mNativePtr);
	}
	
	/**
	 * 返回当前的收藏列表\n
	 */
	public ArrayList<TopicInfo> getCurrentCollectTopicList(){
		return getCurrentCollectTopicListNative(mNativePtr);
	}
	
	/**
	 * 评论列表\n
	 */
	public int reqMyCommentList(INotificationListener rsplistener){
		// Registers under 40016, the same code as the next-page request.
		int seq = ReqMyCommentListNative(mNativePtr);
		MNotificationCenter.addListener(40016, seq, rsplistener);
		return seq;
	}
	
	/**
	 * 评论列表下一页\n
	 */
	public int reqMyCommentListNextPage(INotificationListener rsplistener){
		// No page index is passed from Java, so the paging position is not kept in this class.
		int seq = ReqMyCommentListNextPageNative(mNativePtr);
		MNotificationCenter.addListener(40016, seq, rsplistener);
		return seq;
	}
	
	/**
	 * 收藏列表\n
	 */
	public int reqCollectList(INotificationListener rsplistener){
		// Registers under 40017, the same code as the next-page request.
		int seq = ReqCollectListNative(mNativePtr);
		MNotificationCenter.addListener(40017, seq, rsplistener);
		return seq;
	}
	
	/**
	 * 收藏列表下一页\n
	 */
	public int reqCollectListNextPage(INotificationListener rsplistener){
		int seq = ReqCollectListNextPageNative(mNativePtr);
		MNotificationCenter.addListener(40017, seq, rsplistener);
		return seq;
	}
	
	//评论相关
	public final static int SET_COMMENT_TOP = 0;         //评论置顶
	public final static int CANCEL_COMMENT_TOP = 1;      //取消评论置顶
	/**
	 * 评论置顶\n
	 * @param topic_id 话题id
	 * @param commend_id 评论id
	 */
	public int reqTopicCommentTop(long topic_id, long commend_id, INotificationListener rsplistener){
		// The commend_id parameter is passed as the native comment_id. Pinning and unpinning both
		// register under 40015.
		int seq = ReqTopicCommentTopNative(mNativePtr,topic_id,commend_id);
		MNotificationCenter.addListener(40015, seq, rsplistener);
		return seq;
	}
	/**
	 * 取消评论置顶\n
	 * @param topic_id 话题id
	 * @param commend_id 评论id
	 */
	public int reqCancelCommentTop(long topic_id, long commend_id, INotificationListener rsplistener){
		int seq = ReqCancelCommentTopNative(mNativePtr,topic_id,commend_id);
		MNotificationCenter.addListener(40015, seq, rsplistener);
		return seq;
	}
	
	/**
	 * 查询用户的话题列表\n
	 * @param userid 用户id
	 */
	public int reqQueryUserTopic(long userid ,INotificationListener rsplistener){
		// The user-topic queries for the first page and the next page both register under 40010.
		int seq = ReqQueryUserTopicNative(mNativePtr,userid);
		MNotificationCenter.addListener(40010, seq, rsplistener);
		return seq;
	}
	
	/**
	 * 查询指定用户的下一页评论列表\n
	 * @param userid 用户id
	 */
	public int reqQueryUserCommentNextPage(long userid ,INotificationListener rsplistener){
		// Registers under 40011 like reqQueryUserComment, not under the topic code 40010.
		int seq = ReqQueryUserCommentNextPageNative(mNativePtr,userid);
		MNotificationCenter.addListener(40011, seq, rsplistener);
		return seq;
	}
	
	/**
	 * 查询指定用户的下一页话题列表\n
	 * @param userid 用户id
	 */
	public int reqQueryUserTopicNextPage(long userid ,INotificationListener rsplistener){
		int seq = ReqQueryUserTopicNextPageNative(mNativePtr,userid);
		MNotificationCenter.addListener(40010, seq, rsplistener);
		return seq;
	}
	
	/**
	 * 查询指定用户的评论列表\n
	 * @param userid 用户id
	 */
	public int reqQueryUserComment(long userid ,INotificationListener rsplistener){
		int seq = ReqQueryUserCommentNative(mNativePtr,userid);
		MNotificationCenter.addListener(40011, seq, rsplistener);
		return seq;
	}
	
	/**
	 * 获取气泡数目\n
	 */
	public int getBubbleNum(){
		// Returns the native int directly; the value is changed through setBubbleNum.
		return getBubbleNumNative(mNativePtr);
	}
	
	/**
	 * 返回指定的评论列表中的话题信息\n
	 * @param comment_id 评论id
	 */
	public TopicInfo getMyCommentTopic(long comment_id){
		// Same zero-to-null rule; a nonzero pointer becomes a fresh TopicInfo on each call.
		long ptr = getMyCommentTopicNative(mNativePtr,comment_id);
		return (ptr== 0)?null:new TopicInfo(ptr);
	}
	
	/**
	 * 重新初始化本地的数据\n
	 */
	public int reStoreTopicData(){
		// Returns the native int result unchanged.
		return ReStoreTopicDataNative(mNativePtr);
	}
	
	/**
	 * 设置气泡数目\n
	 * @param value 气泡数
	 */
	public void setBubbleNum(int value){
		// The int value is widened to long for the native parameter, with no range check in Java.
		setBubbleNumNative(mNativePtr, value);
	}
	
	/**
	 * Static so it can run before any instance exists; its result becomes mNativePtr of the shared
	 * instance.
	 */
	private native static long shareInstanceNative();
	private native long CreateTopicInfoNative(long ptr);
	private native long getDraftTopicNative(long ptr,String key_word);
	private native long getDrafCommentNative(long ptr,long comment_id);
	private native int  storeDraftTopicNative(long ptr,TopicInfo topic);
	private native int  storeDraftCommentNative(long ptr,TopicCommentInfo comment);
	
	/**
	 * Each of these takes the stored pointer first and returns the int sequence number used to
	 * register the listener.
	 */
	private native int  ReqModifyTopicAdminNative(long ptr,long topic_id);
	private native int  ReqModifyTopicTextNative(long ptr,long topic_id);
	private native int  ReqModifyTopicImagesNative(long ptr,long topic_id);
	private native int  ReqModifyTopicVoiceNative(long ptr,long topic_id);
	private native int  ReqModifyTopicAddrInfoNative(long ptr,long topic_id);
	private native int  ReqCreateTopicNative(long ptr,TopicInfo topic);
	private native int  ReqSearchTopicNative(long ptr, String words);
	private native int  ReqStoreTopicNative(long ptr, long topic_id,boolean need_recommend);
    private native int  ReqDeleteStoredTopicNative(long ptr, long topic_id);
	private native int  ReqStoreAllTopicNative(long ptr, long topic_ids[],int topic_size,boolean need_recommend);
    private native int  ReqReportTopicNative(long ptr, long topic_id);
    private native int  ReqReportTopicVoiceNative(long ptr, long topic_id,long comment_id);
    private native int  ReqReportTopicCommentNative(long ptr, long topic_id,long comment_id);
	private native int  ReqQueryLocationTopicNative(long ptr);
	private native int  ReqQueryHotTopicNative(long ptr);
	private native int  ReqRecommentTopicNative(long ptr);
	private native int  ReqSetTopicBlackNative(long ptr, long admin_userid,long topic_id,long black_userid);
	private native int  ReqCancelSetTopicBlackNative(long ptr,long admin_userid,long topic_id,long black_userid);
	private native int  ReqGetTopicBlackListNative(long ptr, long admin_userid,long topic_id);
	private native int  ReqQueryUserTopicNative(long ptr,long userid);
	private native int  ReqQueryUserTopicNextPageNative(long ptr,long userid);
	private native int  ReqQueryUserCommentNative(long ptr,long userid);
	private native int  ReqQueryUserCommentNextPageNative(long ptr,long userid);
	private native int  ReqMyCommentListNative(long ptr);
	private native int  ReqMyCommentListNextPageNative(long ptr);
	private native int  ReqCollectListNative(long ptr);
	private native int  ReqCollectListNextPageNative(long ptr);
	private native int  ReqTopicCommentTopNative(long ptr,long topic_id,long comment_id);
	private native int  ReqCancelCommentTopNative(long ptr,long topic_id,long comment_id);	
	
	/**
	 * Accessors that return Java objects built by native code from the pointer alone.
	 */
	private native ArrayList<TopicInfo>  getHotTopicListNative(long ptr);
	private native ArrayList<TopicInfo>  getAroundTopicListNative(long ptr);
	private native String[]  getReommentTopicWordsNative(long ptr);
	private native ArrayList<TopicInfo>  getSearchTopicListNative(long ptr);
	private native ArrayList<TopicInfo>  getCollectRecommendedListNative(long ptr);
	private native ArrayList<TopicInfo>  getCollectTopicListNative(long ptr);
	private native boolean topicHasCollectedNative(long ptr,long topicd);
	private native ArrayList<TopicCommentInfo>  getMyCommentListNative(long ptr);
	private native ArrayList<TopicCommentInfo>  getMyCurrentCommentListNative(long ptr);
	private native ArrayList<TopicInfo>  getCurrentCollectTopicListNative(long ptr);
	private native int  getBubbleNumNative(long ptr);
	/**
	 * Takes num as long, while getBubbleNumNative returns an int.
	 */
	private native void  setBubbleNumNative(long ptr,long num);
	private native long  getMyCommentTopicNative(long ptr,long commment_id);
	private native int  ReStoreTopicDataNative(long ptr);
}
