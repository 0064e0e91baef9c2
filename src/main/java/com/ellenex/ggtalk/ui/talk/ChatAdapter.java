/*
 * Renders a conversation between the logged-in user and one other user as a RecyclerView list, one
 * row per ChatMessage. getItemViewType turns each message's numeric type and direction (isToMe)
 * into a TYPE_ constant, onCreateViewHolder inflates the matching holder, and onBindViewHolder
 * fills it, wires clicks to the Callback and, for voice rows whose local file is absent, posts a
 * download request to ChatHandler. ChatHandler drops repeat requests for a file id and runs
 * VoiceDownRunnable on the supplied executor. The runnable streams the audio to disk and posts the
 * outcome back, which sets the message status and rebinds that row.
 */
package com.ellenex.ggtalk.ui.talk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.audio.Player;
import com.ellenex.ggtalk.model.AudioMsg;
import com.ellenex.ggtalk.model.ChatMessage;
import com.ellenex.ggtalk.model.INotificationListener;
import com.ellenex.ggtalk.model.Photo;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserManager;
import com.ellenex.ggtalk.ui.model.BigPhotos;
import com.ellenex.ggtalk.ui.personal.PhotoManagerFragment;
import com.ellenex.ggtalk.ui.talk.viewholder.BuyVipHolder;
import com.ellenex.ggtalk.ui.talk.viewholder.ChatHolder;
import com.ellenex.ggtalk.ui.talk.viewholder.FlowerHolder;
import com.ellenex.ggtalk.ui.talk.viewholder.FollowHolder;
import com.ellenex.ggtalk.ui.talk.viewholder.LeftFlashHolder;
import com.ellenex.ggtalk.ui.talk.viewholder.LeftMapHolder;
import com.ellenex.ggtalk.ui.talk.viewholder.LeftTextHolder;
import com.ellenex.ggtalk.ui.talk.viewholder.LeftVoiceHolder;
import com.ellenex.ggtalk.ui.talk.viewholder.MatchHolder;
import com.ellenex.ggtalk.ui.talk.viewholder.RightFlashHolder;
import com.ellenex.ggtalk.ui.talk.viewholder.RightMapHolder;
import com.ellenex.ggtalk.ui.talk.viewholder.RightTextHolder;
import com.ellenex.ggtalk.ui.talk.viewholder.RightVoiceHolder;
import com.ellenex.ggtalk.ui.talk.viewholder.ShareErrorHolder;
import com.ellenex.ggtalk.ui.talk.viewholder.SharePrivateHolder;
import com.ellenex.ggtalk.ui.talk.viewholder.TimeHolder;
import com.ellenex.ggtalk.ui.talk.viewholder.UnknownHolder;
import com.ellenex.ggtalk.ui.talk.viewholder.VersionHolder;
import com.ellenex.util.AutoFitProxy;
import com.ellenex.util.StringUtil;
import com.ellenex.util.TextUtil;
import com.ellenex.util.Toasts;
import com.ellenex.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

/**
 * Holds the caller's message list by reference, so the caller must call a notify method after
 * changing it to keep counts and positions in step. The context must be an Activity because the
 * constructor casts it for ChatHandler. showBigPhotoFragment further casts it to FragmentActivity.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for inflating layouts, resolving strings, toasts and analytics events, and cast to
     * Activity and FragmentActivity where needed.
     */
    private Context mContext;
    /**
     * Scales pixel values to the screen; handed to every holder and used for the voice bubble
     * padding.
     */
    private AutoFitProxy mAutoFitProxy;
    /**
     * One Player shared by every voice row, so starting a clip first stops whatever another row
     * was playing.
     */
    private Player mPlayer;
    /**
     * The exact list passed to the constructor; its indices are the adapter positions used in
     * binds, clicks and download results.
     */
    private ArrayList<ChatMessage> mListMsg;
    /**
     * The other party in the chat: its nickname fills the system notes, its head photo shows on
     * received rows and its flag drives the badge.
     */
    private User mUser;
    public ViewFlipper mFlipperSound;
    /**
     * Stays null until setCallback is called; every use checks for null, so clicks are silently
     * ignored before that.
     */
    private Callback mCallback;
    /**
     * Logged-in user read once in the constructor; used for the own head photo, the private album
     * check and relationship lookups.
     */
    private User mCurrentUser;
    /**
     * Head photo objects fetched only in the constructor and reused for the head image on every
     * row.
     */
    private Photo mHeadPhoto;
    private Photo mOtherPhoto;
    /**
     * Never cleared in this class, so it lives as long as the adapter and is shared by sent and
     * received map rows at the same point.
     */
    private HashMap<String,String> mMapLoc;
    /**
     * Created in the constructor, so it posts to the looper of the thread that built the adapter;
     * download results come back on that thread.
     */
    private ChatHandler mChatHandler;
    /**
     * Supplied by the caller, which keeps ownership; the adapter only submits download tasks to
     * it.
     */
    private ExecutorService mExecutorService;

    /**
     * Reads both users' main head photos and sets their width and height to 150 before any row
     * binds. getCurrentLoginUser must return a user with a profile, as it is dereferenced at once.
     */
    public ChatAdapter(Context context, User user, ArrayList<ChatMessage> listMsg, ExecutorService service) {
        this.mContext = context;
        this.mAutoFitProxy = new AutoFitProxy(context);
        this.mListMsg = listMsg;
        this.mUser = user;

        mCurrentUser = UserManager.shareInstance().getCurrentLoginUser();
        mHeadPhoto =  mCurrentUser.getUserProfile().getMainHeadPhoto();
        mHeadPhoto.setWidth(150);
        mHeadPhoto.setHeight(150);

        mOtherPhoto =  mUser.getUserProfile().getMainHeadPhoto();
        mOtherPhoto.setWidth(150);
        mOtherPhoto.setHeight(150);

        mPlayer = new Player();
        // Built here so it binds to the constructing thread's looper; it keeps the Activity only
        // through a weak reference.
        mChatHandler = new ChatHandler((Activity)mContext);
        mExecutorService = service;
        mMapLoc = new HashMap<String, String>();
    }

    /**
     * View type ids produced by getItemViewType and read by onCreateViewHolder and
     * onBindViewHolder; the three methods must agree on every value. Most kinds come in SELF and
     * OTHER pairs for sent and received rows.
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_TXT_SELF = 1;
    public static final int TYPE_TXT_OTHER = 2;
    public static final int TYPE_MAP_SELF = 3;
    public static final int TYPE_MAP_OTHER = 4;
    public static final int TYPE_FLASH_SELF = 5;
    public static final int TYPE_FLASH_OTHER = 6;
    public static final int TYPE_VOICE_SELF = 7;
    public static final int TYPE_VOICE_OTHER = 8;
    public static final int TYPE_FLOWER_SELF = 9;
    public static final int TYPE_FLOWER_OTHER = 10;
    public static final int TYPE_REQ_SHAREP_SELF = 11;
    public static final int TYPE_REQ_SHAREP_OTHER = 12;
    public static final int TYPE_RSP_SHAREP_SELF = 13;
    public static final int TYPE_RSP_SHAREP_OTHER = 14;
    public static final int TYPE_FOLLOW_SELF = 15;
    public static final int TYPE_FOLLOW_OTHER = 16;
    public static final int TYPE_TIME = 17;
    public static final int TYPE_VERSION = 18;
    public static final int TYPE_BUYVIP = 19;
    public static final int TYPE_SHARE_ERROR = 20;
    public static final int TYPE_MATCH = 21;

    @Override
    public int getItemCount() {
        // Counts the caller's list directly with no filtering, so TYPE_UNKNOWN messages still take
        // a slot and are hidden only at bind time.
        return mListMsg.size();
    }

    /**
     * Gives the host the shared Player used by voice rows.
     */
    public Player getPlayer() {
        return mPlayer;
    }

    /**
     * Message types 9 and 20005 ignore direction and always give the flower types, 20001 always
     * gives TYPE_FOLLOW_OTHER, and any value not listed falls to TYPE_UNKNOWN. Example: type 102
     * with isToMe true returns TYPE_VOICE_OTHER (8), with isToMe false TYPE_VOICE_SELF (7).
     */
    @Override
    public int getItemViewType(int position) {

        ChatMessage message = mListMsg.get(position);
        message.getMsgType();
        // maps the message type of the chat message to a view type
        switch (message.getMsgType()) {
            case 1:
                // A message addressed to the user is received, so it gets the OTHER type, which
                // onCreateViewHolder inflates with a left-side holder; false gives the SELF type
                // and a right-side holder.
                if (message.isToMe()) {
                    return TYPE_TXT_OTHER;
                } else {
                    return TYPE_TXT_SELF;
                }
            case 4:
                if (message.isToMe()) {
                    return TYPE_MAP_OTHER;
                } else {
                    return TYPE_MAP_SELF;
                }
            case 5:
                if (message.isToMe()) {
                    return TYPE_REQ_SHAREP_OTHER;
                } else {
                    return TYPE_REQ_SHAREP_SELF;
                }
            case 6:
                if (message.isToMe()) {
                    return TYPE_RSP_SHAREP_OTHER;
                } else {
                    return TYPE_RSP_SHAREP_SELF;
                }
            case 7:
                if (message.isToMe()) {
                    return TYPE_FLASH_OTHER;
                } else {
                    return TYPE_FLASH_SELF;
                }
            case 9:
                return TYPE_FLOWER_SELF;
            case 10:
                return TYPE_TIME;
            case 13:
                if(message.isToMe()){
                    return TYPE_FOLLOW_OTHER;
                }else{
                    return TYPE_FOLLOW_SELF;
                }
            case 102:
                if (message.isToMe()) {
                    return TYPE_VOICE_OTHER;
                } else {
                    return TYPE_VOICE_SELF;
                }
            case 269:
                return TYPE_BUYVIP;
            case 20001:
                return TYPE_FOLLOW_OTHER;
            case 20005:
                return TYPE_FLOWER_OTHER;
            case 20008:
                return TYPE_MATCH;
            case 20011:
                return TYPE_SHARE_ERROR;
            case 30001:
                return TYPE_VERSION;
            default:
                return TYPE_UNKNOWN;
        }
    }

    /**
     * Every holder is cast to ChatHolder, so every holder class built in onCreateViewHolder must
     * extend it. The type is recomputed from the message, the matching branch fills the row, and
     * the head image and badge common to all rows are set last. Click listeners capture the
     * bind-time position and read the list again at click time.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ChatMessage message = mListMsg.get(position);
        final int type = getItemViewType(position);
        final int status = message.getMsgStatus();
        ChatHolder temp=(ChatHolder)holder;
        if(temp.mImgHead!=null){
            // Reassigned on each bind because holders are recycled; the new listener replaces the
            // one left from the previous message shown in this view.
            temp.mImgHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mCallback!=null){
                        // Passes isToMe of the message at the captured position, so the host can
                        // tell which user's head was tapped.
                        mCallback.onHeadClick(mListMsg.get(position).isToMe());
                    }
                }
            });
        }


        if (type == TYPE_TXT_SELF) {
            // setSendState decides spinner and failure icon visibility from the message status
            // before the content is filled.
            setSendState((ChatHolder) holder, status);
            ((ChatHolder) holder).mTextContent.setTextColor(Color.WHITE);
            ((ChatHolder) holder).mTextContent.setMovementMethod(LinkMovementMethod.getInstance());
            ((ChatHolder) holder).mTextContent.setText(message.getTxtMsg());
            ((ChatHolder) holder).mTextContent.setText(TextUtil.getSpanString(mContext, ((ChatHolder) holder).mTextContent.getText(),R.color.info_text_3));
        } else if (type == TYPE_TXT_OTHER) {
            setRevState((ChatHolder) holder, status);
            ((ChatHolder) holder).mTextContent.setMovementMethod(LinkMovementMethod.getInstance());
            ((ChatHolder) holder).mTextContent.setText(message.getTxtMsg());
            ((ChatHolder) holder).mTextContent.setText(TextUtil.getSpanString(mContext, ((ChatHolder) holder).mTextContent.getText(),R.color.info_text_0));
        } else if (type == TYPE_MAP_SELF) {
            setSendState((ChatHolder) holder, status);
            // Map rows cache the string returned by init() per point in mMapLoc, so a rebind
            // reuses it instead of recomputing from getLocationMsg(). The key is the message's
            // latitude and longitude, so inserting rows above does not move entries.
            String key = message.getLocationMsg().getLatitude() + "," + message.getLocationMsg().getLongitude();
            String val = mMapLoc.get(key);
            // An empty cached string counts as missing, so init runs again from the location and
            // its result overwrites the entry.
            if(val!=null&&!val.isEmpty()){
                ((RightMapHolder) holder).init(val);
            }else{
                val = ((RightMapHolder) holder).init(message.getLocationMsg());
                mMapLoc.put(key,val);
            }
        } else if (type == TYPE_MAP_OTHER) {
            setRevState((ChatHolder) holder, status);
            // Logged on every bind of a received location row, so scrolling the row back into view
            // logs it again.
            MobclickAgent.onEvent(mContext, "Chat_Position_Recieved");
            String key = message.getLocationMsg().getLatitude() + "," + message.getLocationMsg().getLongitude();
            String val = mMapLoc.get(key);
            if(val!=null&&!val.isEmpty()){
                ((LeftMapHolder) holder).init(val);
            }else{
                val = ((LeftMapHolder) holder).init(message.getLocationMsg());
                mMapLoc.put(key,val);
            }
        } else if (type == TYPE_FLASH_SELF) {
            setSendState((ChatHolder) holder, status);
            Photo photo = message.getImgMsg().getPhoto();
            // Sets the width on the message's own Photo on each bind, before its URL is read.
            photo.setWidth(300);
            String url = photo.getImgurl();
            // The File constructor throws NullPointerException for a null path, so sent flash
            // photos must carry a local path.
            File file = new File(photo.getLocalFilePath());
            // A local copy takes priority; the URL is tried only when the file is absent, and the
            // placeholder is shown only when the URL is also null or empty.
            if (file.exists()) {
                ((RightFlashHolder) holder).mImgContent.setImageURI(Uri.fromFile(file));
            } else {
                if (url != null && !url.isEmpty()) {
                    ImageLoader.getInstance().displayImage(url, ((RightFlashHolder)holder).mImgContent);
                } else {
                    ((ChatHolder)holder).mImgContent.setOnClickListener(null);
                    ((ChatHolder)holder).mImgContent.setImageResource(R.drawable.bg_private_right_see);
                }
            }
            ((ChatHolder)holder).mImgContent.setOnClickListener(new View.OnClickListener() {
                // Attached after the image choice for every sent flash row, so it replaces the
                // null listener set in the placeholder case and the host always receives the tap.
                @Override
                public void onClick(View v) {
                    if(mCallback!=null){
                        mCallback.onItemClick(type,position);
                    }
                }
            });
        } else if (type == TYPE_FLASH_OTHER) {
            setRevState((ChatHolder) holder, status);
            ((LeftFlashHolder) holder).mImgContent.setImageResource(R.drawable.bg_private_left);
            // Received flash rows always show the left placeholder and never load the photo here;
            // a non-empty URL only makes the row clickable, otherwise the second placeholder is
            // shown and clicks are cleared.
            Photo photo = message.getImgMsg().getPhoto();
            photo.setWidth(300);
            String url = photo.getImgurl();
            if (url != null && !url.isEmpty()) {
                ((ChatHolder)holder).mImgContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mCallback!=null){
                            mCallback.onItemClick(type,position);
                        }
                    }
                });
            } else {
                ((ChatHolder) holder).mImgContent.setOnClickListener(null);
                ((ChatHolder)holder).mImgContent.setImageResource(R.drawable.bg_private_left_see);
            }

        } else if (type == TYPE_VOICE_SELF) {
            setSendState((ChatHolder) holder, status);
            final AudioMsg audio = message.getAudioMsg();
            final RightVoiceHolder tempHolder = (RightVoiceHolder)holder;
            // getLocalPath must be non-null for the File constructor, even before any download has
            // happened.
            String local = audio.getLocalPath();
            File file = new File(local);
            // A missing file does not block the bind: a request is posted, and ChatHandler rebinds
            // this row once the download reports back.
            if (!file.exists()) {
                // arg1 carries the adapter position later used by notifyItemChanged, and obj the
                // ChatMessage whose status the result updates.
                Message msg = Message.obtain();
                msg.arg1 = position;
                msg.what = ChatHandler.DOWN_LOW_VOICE;
                msg.obj = message;

                // Queued rather than handled inline, so handleMessage runs after this bind
                // returns, on the handler's looper.
                mChatHandler.sendMessage(msg);
            }
            ((RightVoiceHolder)holder).itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Sent voice plays only for statuses 2, 5 and 6, the same ones setSendState
                    // shows with neither spinner nor failure icon.
                    if(status == 2||status == 6||status == 5) {
                        MobclickAgent.onEvent(mContext, "Chat_Voice_Play");
                        // Stops whatever the shared player is playing, then waits 500 ms on the
                        // click thread before starting this row's clip.
                        mPlayer.stopPlay();

                        try {
                            Thread.sleep(500L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Plays from the local path, which is the file VoiceDownRunnable writes.
                        mPlayer.startPlay(audio.getLocalPath());
                        // The stop listener is replaced on each click, so when playback stops only
                        // the row clicked most recently resets its flipper.
                        mPlayer.setOnPlayerStopListener(new Player.OnPlayerStopListener() {
                            @Override
                            public void onPlayerStop() {
                                // The stop callback may arrive on another thread; the flipper is
                                // touched directly only on the main thread, and through post
                                // otherwise.
                                if (Looper.myLooper() == Looper.getMainLooper()) {
                                    resetFlipper(tempHolder.mFlipperSound);
                                } else {
                                    tempHolder.mFlipperSound.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            resetFlipper(tempHolder.mFlipperSound);
                                        }
                                    });
                                }
                            }
                        });
                        // Resetting first makes a repeat tap restart the animation from the first
                        // child instead of continuing mid-cycle.
                        if (tempHolder.mFlipperSound.isFlipping()) {
                            resetFlipper(tempHolder.mFlipperSound);
                        }
                        tempHolder.mFlipperSound.startFlipping();
                    }
                }
            });
            // Shorter clips get more padding, so their bubble is narrower: w = 500 - 25 * (time -
            // 1) below 20 seconds, else 0. Examples: 1s gives 500, 10s gives 275, 19s gives 50,
            // 30s gives 0; 0s gives 525. The value is scaled by getFitWValue and applied as left
            // padding here.
            int time = audio.getDuration();
            int w = 0;
            if (time < 20) {
                w = 500 - 25 * (time - 1);
            }
            tempHolder.itemView.setPadding(mAutoFitProxy.getFitWValue(w), tempHolder.itemView.getPaddingTop(), tempHolder.itemView.getPaddingRight(), tempHolder.itemView.getPaddingBottom());
            // Only the label is capped at 60 seconds; the padding above was already worked out
            // from the uncapped duration.
            time = time > 60 ? 60 : time;
            tempHolder.mTextDuration.setText(time+"s");
        } else if (type == TYPE_VOICE_OTHER) {
            setRevState((ChatHolder) holder, status);
            final AudioMsg audio = message.getAudioMsg();

            String local = audio.getLocalPath();
            File file = new File(local);
            if (!file.exists()) {
                Message msg = Message.obtain();
                msg.arg1 = position;
                msg.what = ChatHandler.DOWN_LOW_VOICE;
                msg.obj = message;

                mChatHandler.sendMessage(msg);
            }
            final LeftVoiceHolder tempHolder =	(LeftVoiceHolder)holder;
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Received voice plays only for status 5 or 6; a successful download sets
                    // status 5, which enables playback after the rebind.
                    if(status == 5||status == 6) {
                        MobclickAgent.onEvent(mContext, "Chat_Voice_Play");
                        mPlayer.stopPlay();

                        try {
                            Thread.sleep(500L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        mPlayer.startPlay(audio.getLocalPath());
                        mPlayer.setOnPlayerStopListener(new Player.OnPlayerStopListener() {
                            @Override
                            public void onPlayerStop() {
                                if (Looper.myLooper() == Looper.getMainLooper()) {
                                    // Code running in the UI thread
                                    resetFlipper(tempHolder.mFlipperSound);
                                } else {
                                    tempHolder.mFlipperSound.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            resetFlipper(tempHolder.mFlipperSound);
                                        }
                                    });
                                }
                            }
                        });
                        if (tempHolder.mFlipperSound.isFlipping()) {
                            resetFlipper(tempHolder.mFlipperSound);
                        }
                        tempHolder.mFlipperSound.startFlipping();
                    }
                }
            });
            // Same width rule as sent voice rows, but applied as right padding because received
            // bubbles sit on the left.
            int time = audio.getDuration();
            int w = 0;
            if (time < 20) {
                w = 500 - 25 * (time - 1);
            }
            holder.itemView.setPadding(holder.itemView.getPaddingLeft(), holder.itemView.getPaddingTop(), mAutoFitProxy.getFitWValue(w), holder.itemView.getPaddingBottom());
            time = time > 60 ? 60 : time;
            tempHolder.mTextDuration.setText(time + "s");
        } else if(type==TYPE_FLOWER_OTHER){
            ((FlowerHolder)holder).mTextTitle.setText(mContext.getString(R.string.FlowerGetNote,mUser.getUserProfile().getNickname()));
        }else if(type==TYPE_FLOWER_SELF){
            ((FlowerHolder)holder).mTextTitle.setText(mContext.getString(R.string.FloweredNote,mUser.getUserProfile().getNickname()));
        }else if(type==TYPE_REQ_SHAREP_SELF){
            ((SharePrivateHolder)holder).mShareTitle.setText(mContext.getString(R.string.PrivateSendToast));
            ((SharePrivateHolder)holder).mTextSeeIt.setVisibility(View.GONE);
            ((SharePrivateHolder)holder).mBtnAccept.setVisibility(View.GONE);
            ((SharePrivateHolder)holder).mBtnRefuse.setVisibility(View.GONE);
        }else if(type == TYPE_REQ_SHAREP_OTHER){
            // Share status 1 or 0 hides accept and refuse, any other value shows both; the click
            // listeners below are attached in every case.
            final int shareStatus = message.getSharePhotoMsgStatus();
            ((SharePrivateHolder)holder).mTextSeeIt.setVisibility(View.GONE);

            if(shareStatus==1) {
                ((SharePrivateHolder) holder).mBtnAccept.setVisibility(View.GONE);
                ((SharePrivateHolder) holder).mBtnRefuse.setVisibility(View.GONE);
            }
            else if(shareStatus==0) {
                ((SharePrivateHolder) holder).mBtnAccept.setVisibility(View.GONE);
                ((SharePrivateHolder) holder).mBtnRefuse.setVisibility(View.GONE);
            }else{
                ((SharePrivateHolder) holder).mBtnAccept.setVisibility(View.VISIBLE);
                ((SharePrivateHolder) holder).mBtnRefuse.setVisibility(View.VISIBLE);
            }
            ((SharePrivateHolder)holder).mShareTitle.setText(mContext.getString(R.string.PrivateInvite,mUser.getUserProfile().getNickname()));
            ((SharePrivateHolder)holder).mBtnAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Accepting requires at least one photo in the logged-in user's private album;
                    // with none, a toast is shown and no response is sent.
                    int nums = mCurrentUser.getPrivateAlbum().getPhotolist().size();
                    if(nums==0){
                        Toasts.showToast(mContext, R.string.PrivateEmpty,R.string.PrivateShare, Toast.LENGTH_SHORT);
                    }else {
                        MobclickAgent.onEvent(mContext, "Info_Share_Accept");
                        // Sends an accepting response for this request message to the other user;
                        // errcode 0 asks the host to refreshAll, any other code shows a failure
                        // toast.
                        mCurrentUser.rspSharePrivateAlbum(message, true, mUser.getAccount().getUserid(), new INotificationListener() {
                            @Override
                            public int excute(int notificationCode, int errcode, String errdescription, int seq, long arg,
                                              Object params) {
                                if (errcode == 0) {
                                    if(mCallback!=null){
                                        mCallback.refreshAll();
                                    }

                                } else {
                                    Toasts.showToast(mContext, R.string.shareEdit_post_fail, Toast.LENGTH_SHORT);
                                }
                                return 0;
                            }
                        });
                    }
                }
            });
            ((SharePrivateHolder)holder).mBtnRefuse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Refusing sends a false response with no album check; the result is handled
                    // the same way as for accepting.
                    mCurrentUser.rspSharePrivateAlbum(message, false, mUser.getAccount().getUserid(), new INotificationListener() {
                        @Override
                        public int excute(int notificationCode, int errcode, String errdescription, int seq, long arg,
                                          Object params) {
                            if (errcode == 0) {
                                if(mCallback!=null){
                                    mCallback.refreshAll();
                                }
                            } else {
                                Toasts.showToast(mContext, R.string.shareEdit_post_fail, Toast.LENGTH_SHORT);
                            }
                            return 0;
                        }
                    });
                }
            });

        }else if(type==TYPE_RSP_SHAREP_OTHER){
            // Status 1 shows the see-it link with the shared note; any other status hides the link
            // and shows the refused note.
            int shareStatus = message.getSharePhotoMsgStatus();
            if(shareStatus==1) {
                ((SharePrivateHolder) holder).mTextSeeIt.setVisibility(View.VISIBLE);
                // refreshSeeIt sets the link's enabled state and click handling from the current
                // relationship with the other user.
                refreshSeeIt(((SharePrivateHolder) holder).mTextSeeIt);
                ((SharePrivateHolder) holder).mShareTitle.setText(mContext.getString(R.string.PrivateSharedNote,mUser.getUserProfile().getNickname()));
            }else {
                ((SharePrivateHolder) holder).mTextSeeIt.setVisibility(View.GONE);
                ((SharePrivateHolder) holder).mShareTitle.setText(mContext.getString(R.string.PrivateRefusedNote,mUser.getUserProfile().getNickname()));
            }

            ((SharePrivateHolder) holder).mBtnAccept.setVisibility(View.GONE);
            ((SharePrivateHolder) holder).mBtnRefuse.setVisibility(View.GONE);
        }else if(type==TYPE_RSP_SHAREP_SELF){
            ((SharePrivateHolder) holder).mBtnAccept.setVisibility(View.GONE);
            ((SharePrivateHolder) holder).mBtnRefuse.setVisibility(View.GONE);
            // Buttons are hidden before the status check, so this row never offers accept or
            // refuse whatever the status is.
            int shareStatus = message.getSharePhotoMsgStatus();
            if(shareStatus==1) {
                ((SharePrivateHolder) holder).mTextSeeIt.setVisibility(View.VISIBLE);
                refreshSeeIt(((SharePrivateHolder) holder).mTextSeeIt);
                ((SharePrivateHolder) holder).mShareTitle.setText(mContext.getString(R.string.PrivateSharedNote,mUser.getUserProfile().getNickname()));
            }else {
                ((SharePrivateHolder) holder).mTextSeeIt.setVisibility(View.GONE);
                ((SharePrivateHolder) holder).mShareTitle.setText(mContext.getString(R.string.PrivateRefuseNote,mUser.getUserProfile().getNickname()));
            }
        }else if(type==TYPE_FOLLOW_SELF) {
            ((FollowHolder) holder).mTextTitle.setText(mContext.getString(R.string.FollowNote,mUser.getUserProfile().getNickname()));
        }else if(type==TYPE_FOLLOW_OTHER) {
            ((FollowHolder) holder).mTextTitle.setText(mContext.getString(R.string.FansNote,mUser.getUserProfile().getNickname()));
        }else if(type==TYPE_TIME){
            ((TimeHolder)holder).mTextTitle.setText(StringUtil.getChatTime(mContext.getResources(),message.getSendTime()));
        }else if(type==TYPE_VERSION){
            ((VersionHolder)holder).mTextTitle.setText(message.getSystemMsgdescription());
        }else if(type==TYPE_UNKNOWN){
            // Only UnknownHolder views reach this branch, and RecyclerView pools holders by view
            // type, so this GONE state stays with unknown rows.
            holder.itemView.setVisibility(View.GONE);
        }else if(type==TYPE_BUYVIP){
            ((BuyVipHolder)holder).mTextTitle.setText(mContext.getString(R.string.VIPCloudNote));
            ((BuyVipHolder)holder).mTextTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mCallback!=null){
                        mCallback.onItemClick(type,position);
                    }
                }
            });
        }else if(type==TYPE_SHARE_ERROR){
            ((ShareErrorHolder)holder).mTextTitle.setText(mContext.getString(R.string.PrivateBrokeNote,mUser.getUserProfile().getNickname()));
        }else if(type==TYPE_MATCH){
            ((MatchHolder)holder).mTextTitle.setText(mContext.getString(R.string.GTMatched,mUser.getUserProfile().getNickname()));
            // The left head shows the logged-in user and reports false, the right shows the other
            // user and reports true, matching the isToMe value sent by the row head listener.
            Utils.showImageUrl(mHeadPhoto.getImgurl(), ((MatchHolder) holder).mImgLeftHead);
            Utils.showImageUrl(mOtherPhoto.getImgurl(), ((MatchHolder) holder).mImgRightHead);
            ((MatchHolder)holder).mImgLeftHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mCallback!=null){
                        mCallback.onHeadClick(false);
                    }
                }
            });
            ((MatchHolder)holder).mImgRightHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mCallback!=null){
                        mCallback.onHeadClick(true);
                    }
                }
            });
        }

        // Runs after every branch: received rows show the other user's head, sent rows the
        // logged-in user's.
        if(((ChatHolder)holder).mImgHead!=null) {
            if (mListMsg.get(position).isToMe()) {
                Utils.showImageUrl(mOtherPhoto.getImgurl(), ((ChatHolder) holder).mImgHead);
            } else {
                Utils.showImageUrl(mHeadPhoto.getImgurl(), ((ChatHolder) holder).mImgHead);
            }
        }
        // The badge visibility comes from the other user's flag on every row that has the view,
        // whatever the message direction.
        if(((ChatHolder)holder).mImgFresh!=null){
            ((ChatHolder)holder).mImgFresh.setImageResource(R.drawable.ic_freshguy);
            ((ChatHolder)holder).mImgFresh.setVisibility(Utils.getFreshVisiable(mUser.getUserProfile().getFreshBeautyManFlag()));
        }
    }

    /**
     * Stops the animation and shows the first child, so the bubble returns to its idle frame.
     */
    private void resetFlipper(final ViewFlipper flipper) {
        flipper.stopFlipping();
        flipper.setDisplayedChild(0); // 将动画复位
    }

    /**
     * The link is enabled only when bit 0x10 of the relationship value is set. The click handler
     * reads the relationship again, so a change after binding is taken into account, and a cleared
     * bit makes the tap do nothing.
     */
    private void refreshSeeIt(final TextView See) {
        long relationship = mCurrentUser.getRelationshipChain().getRelationWithSomeBody(mUser.getAccount().getUserid());
        if ((relationship & 0x10L) == 16L) {
            See.setEnabled(true);
        } else {
            See.setEnabled(false);
        }
        See.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long relationship = mCurrentUser.getRelationshipChain().getRelationWithSomeBody(mUser.getAccount().getUserid());
                if ((relationship & 0x10L) != 16L) {
                    return;
                }

                // The photo view opens when reqVisit returns 0 directly, or when its listener
                // later reports errcode 0.
                int result = mUser.reqVisit(new INotificationListener() {
                    @Override
                    public int excute(int notificationCode, int errcode, String errdescription, int seq, long arg, Object params) {
                        if (errcode == 0) {
                            showBigPhotoFragment();
                        }
                        return 0;
                    }
                });
                if (result == 0) {
                    showBigPhotoFragment();
                }
            }
        });
    }

    /**
     * Shows PhotoManagerFragment as a dialog over the other user's private album photo list. The
     * cast to FragmentActivity or the show call may throw; any exception is printed and the dialog
     * is simply not shown.
     */
    private void showBigPhotoFragment() {

        BigPhotos photos = new BigPhotos();

        ArrayList<Photo> photoList = mUser.getPrivateAlbum().getPhotolist();
        int size = photoList.size();
        for(int i = 0;i<size;i++){

            photos.add(photoList.get(i));
        }

        ArrayList<BigPhotos> list = new ArrayList<BigPhotos>();
        list.add(photos);
        PhotoManagerFragment photoManagerFragment = PhotoManagerFragment.newInstance(mUser.getPrivateAlbum().getPhotolist(), 1, 4, 0, mUser, 0);
        try{
            photoManagerFragment.show(((FragmentActivity) mContext).getSupportFragmentManager(),"PhotoManagerFragment" );
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Received rows: status 5 or 6 hides both spinner and failure icon, 4 shows only the spinner,
     * and anything else shows both. Example: status 0, set after a failed download, shows both.
     */
    private void setRevState(ChatHolder holder, final int state) {
        if (state == 5 || state == 6) {
            holder.mProgressBar.setVisibility(View.INVISIBLE);
            holder.mImgFailure.setVisibility(View.INVISIBLE);
        } else if (state == 4) {
            holder.mProgressBar.setVisibility(View.VISIBLE);
            holder.mImgFailure.setVisibility(View.INVISIBLE);
        } else {
            holder.mProgressBar.setVisibility(View.VISIBLE);
            holder.mImgFailure.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sent rows: status 2, 5 or 6 hides both indicators, 3 shows only the failure icon, and
     * anything else shows only the spinner. Example: status 0 after a failed download shows the
     * spinner.
     */
    private void setSendState(ChatHolder holder, final int state) {
        if (state == 2 || state == 6 || state == 5) {
            holder.mProgressBar.setVisibility(View.INVISIBLE);
            holder.mImgFailure.setVisibility(View.INVISIBLE);
        } else if (state == 3) {
            holder.mProgressBar.setVisibility(View.INVISIBLE);
            holder.mImgFailure.setVisibility(View.VISIBLE);
        } else {
            holder.mProgressBar.setVisibility(View.VISIBLE);
            holder.mImgFailure.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each view type gets its own layout and holder. The flower pair, the four share types and the
     * follow pair each share one layout. TYPE_UNKNOWN and any unmatched value get UnknownHolder,
     * so the returned holder is never null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        RecyclerView.ViewHolder holder = null;
        if (type == TYPE_TXT_SELF) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_right, viewGroup, false);
            holder = new RightTextHolder(mAutoFitProxy, view);
        } else if (type == TYPE_TXT_OTHER) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_left, viewGroup, false);
            holder = new LeftTextHolder(mAutoFitProxy, view);
        } else if (type == TYPE_MAP_OTHER) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_leftmap, viewGroup, false);
            holder = new LeftMapHolder(mContext, mAutoFitProxy, view);
        } else if (type == TYPE_MAP_SELF) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_rightmap, viewGroup, false);
            holder = new RightMapHolder(mContext, mAutoFitProxy, view);
        } else if (type == TYPE_VOICE_OTHER) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_leftvoice, viewGroup, false);
            holder = new LeftVoiceHolder(mAutoFitProxy, view);
        } else if (type == TYPE_VOICE_SELF) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_rightvoice, viewGroup, false);
            holder = new RightVoiceHolder(mAutoFitProxy, view);
        } else if (type == TYPE_FLASH_OTHER) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_leftflash, viewGroup, false);
            holder = new LeftFlashHolder(mAutoFitProxy, view);
        } else if (type == TYPE_FLASH_SELF) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_rightflash, viewGroup, false);
            holder = new RightFlashHolder(mAutoFitProxy, view);
        } else if (type == TYPE_FLOWER_OTHER) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_flower, viewGroup, false);
            holder = new FlowerHolder(mAutoFitProxy, view);
        }else if(type == TYPE_FLOWER_SELF){
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_flower, viewGroup, false);
            holder = new FlowerHolder(mAutoFitProxy, view);
        }else if(type == TYPE_RSP_SHAREP_SELF||type==TYPE_RSP_SHAREP_OTHER
                ||type==TYPE_REQ_SHAREP_SELF||type==TYPE_REQ_SHAREP_OTHER
                ){
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_private, viewGroup, false);
            holder = new SharePrivateHolder(mAutoFitProxy, view);
        }else if(type == TYPE_FOLLOW_OTHER||type == TYPE_FOLLOW_SELF){
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_follow, viewGroup, false);
            holder = new FollowHolder(mAutoFitProxy, view);
        }else if(type == TYPE_TIME){
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_time, viewGroup, false);
            holder = new TimeHolder(mAutoFitProxy, view);
        }else if(type == TYPE_VERSION){
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_version, viewGroup, false);
            holder = new VersionHolder(mAutoFitProxy, view);
        }else if(type == TYPE_BUYVIP){
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_buyvip, viewGroup, false);
            holder = new BuyVipHolder(mAutoFitProxy, view);
        }else if(type==TYPE_UNKNOWN){
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_unknown, viewGroup, false);
            holder = new UnknownHolder(mAutoFitProxy,view);
        }else if(type==TYPE_SHARE_ERROR){
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_shareerror, viewGroup, false);
            holder = new ShareErrorHolder(mAutoFitProxy, view);
        }else if(type==TYPE_MATCH){
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_match, viewGroup, false);
            holder = new MatchHolder(mAutoFitProxy,view);
        }
        else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_unknown, viewGroup, false);
            holder = new UnknownHolder(mAutoFitProxy,view);
        }

        return holder;
    }

    /**
     * Host hooks: onHeadClick receives the direction of the tapped head, onItemClick receives the
     * view type and position of tapped flash and buy-VIP rows, and refreshAll follows a successful
     * share response.
     */
    public static interface Callback {
         void onHeadClick(boolean isSelf);
         void onContentClick();
         void onItemClick(int itemType, int position);
         void refreshAll();
    }

    /**
     * Listeners read mCallback when tapped, so a callback set or replaced after binding is still
     * the one used.
     */
    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    /**
     * Inner class so it can reach mExecutorService and notifyItemChanged. It takes request
     * messages from onBindViewHolder and result messages from VoiceDownRunnable, all handled on
     * its looper.
     */
    class ChatHandler extends Handler {

        /**
         * DOWN_LOW_VOICE asks for a download; DOWN_READY_VOICE carries the result, with arg2 0 for
         * success.
         */
        public static final int DOWN_LOW_VOICE = 0;
        public static final int DOWN_READY_VOICE = 1;

        /**
         * Weak so a pending message does not keep the Activity alive; once it is collected both
         * kinds of message are ignored.
         */
        private WeakReference<Activity> mActivity;
        /**
         * File ids with a download in flight; rebinding a row during its download then does not
         * start a second one.
         */
        private ArrayList<String> mStrId;

        ChatHandler(Activity activity) {
            mActivity = new WeakReference<Activity>(activity);
            mStrId =new ArrayList<String>();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (mActivity.get() == null) {
                return;
            }

            switch (msg.what) {
                case DOWN_LOW_VOICE:
                    ChatMessage msgChat = (ChatMessage) msg.obj;
                    AudioMsg msgAudio = msgChat.getAudioMsg();
                    if(msgAudio!=null){
                        String str = msgAudio.getFileId();
                        boolean has = false;
                        int size = mStrId.size();
                        // Linear scan with equals over in-flight ids. Example: two voice rows with
                        // the same file id bound in turn start only one download.
                        for(int i=0;i<size;i++){
                            String temp = mStrId.get(i);
                            if(temp.equals(str)){
                                has = true;
                            }
                        }

                        if(!has) {
                            mStrId.add(msgAudio.getFileId());
                            // The id is recorded before the task is submitted, so a request queued
                            // right after this one is already treated as a duplicate.
                            VoiceDownRunnable runnable = new VoiceDownRunnable(msg);
                            mExecutorService.execute(runnable);
                        }
                    }

                    break;
                case DOWN_READY_VOICE:
                    ChatMessage msgChat1 = (ChatMessage) msg.obj;
                    AudioMsg msgAudio1 = msgChat1.getAudioMsg();
                    if(msgAudio1!=null){
                        // The id is removed before the status changes, so a later bind whose file
                        // is still missing can request the download again.
                        mStrId.remove(msgAudio1.getFileId());

                        // Status 5 lets both sent and received rows play and hides their
                        // indicators; status 0 leaves sent rows with a spinner and received rows
                        // with both indicators.
                        if(msg.arg2==0){//成功
                            msgChat1.ModifyMessageStatus(5);

                        }else{//失败
                            msgChat1.ModifyMessageStatus(0);
                        }

                        // Rebinds the row at the position recorded when the request was made,
                        // which picks up the new status and file.
                        notifyItemChanged(msg.arg1);
                    }

                    break;

            }
        }


    }

    /**
     * Runs on an executor thread and touches no views; it reports only by sending its message copy
     * to mChatHandler.
     */
    public class VoiceDownRunnable implements Runnable {

        private Message mMsg;

        public VoiceDownRunnable(Message msg) {
            // The Looper recycles the original message after handleMessage returns, so the task
            // keeps its own copy holding arg1 and obj, retagged as the result.
            mMsg = Message.obtain(msg);
            mMsg.what = ChatHandler.DOWN_READY_VOICE;
        }

        @Override
        public void run() {
            try {
                AudioMsg msgAudio = (((ChatMessage) mMsg.obj).getAudioMsg());

                if(msgAudio!=null){
                    // Opens a connection to the audio URL with default settings; a malformed URL
                    // or I/O failure jumps to the catch branch.
                    URL url = new URL(msgAudio.getUrl());
                    URLConnection con = url.openConnection();

                    InputStream is = con.getInputStream();

                    byte[] bs = new byte[1024];
                    int len;

                    String path = msgAudio.getLocalPath();
                    // Derives the parent directory from the local path, e.g. "/data/voice/a1"
                    // gives "/data/voice", and creates it if missing. A path with no separator
                    // makes lastIndexOf return -1, so substring throws and the failure branch
                    // runs.
                    int index= path.lastIndexOf(File.separator);
                    String root = path.substring(0,index);
                    File file1 = new File(root);
                    if(!file1.exists()){
                        file1.mkdirs();
                    }

                    File file = new File(msgAudio.getLocalPath());
                    if (!file.exists()) {
                        file.createNewFile();
                    }

                    // Opens the file for writing from the start, replacing any previous content,
                    // then copies the stream in 1024-byte chunks until read returns -1.
                    OutputStream os = new FileOutputStream(path);

                    while(true){
                        len=is.read(bs);
                        if(len==-1){
                            break;
                        }
                        os.write(bs,0,len);
                    }
                    os.close();
                    is.close();

                    // arg2 0 reports success; the handler then sets status 5 and rebinds the row.
                    mMsg.arg2 = 0;
                    mChatHandler.sendMessage(mMsg);

                    // Returning here means the failure report is sent only on an exception; when
                    // getAudioMsg is null no result message is posted.
                    return;
                }
            }catch(Exception e){
                e.printStackTrace();
                //失败
                AudioMsg failedAudio = ((ChatMessage) mMsg.obj).getAudioMsg();
                // Deleting the partial file makes the next bind find it missing and request the
                // download again.
                if (failedAudio != null && failedAudio.getLocalPath() != null) {
                    new File(failedAudio.getLocalPath()).delete();
                }
                // arg2 1 reports failure; the handler then sets status 0 and rebinds the row.
                mMsg.arg2 = 1;
                mChatHandler.sendMessage(mMsg);
            }
        }
    }
}
