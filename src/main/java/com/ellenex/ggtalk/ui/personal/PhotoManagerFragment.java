/*
 * Shows one user's photos in a full-screen dialog pager and sends photo actions for them: delete,
 * set as main head photo, send flowers and report. onCreateView reads the arguments and builds one
 * combined page list: the main head photo first when it has a URL, then the public album, then the
 * private album. It also maps the requested album index to a pager index. onPageSelected maps each
 * selected page back to its album, its index in that album and the isAlbumHead/isAlbumPublic
 * flags. onTouch uses that state to send requests with this fragment as listener, and excute
 * receives the replies, removes deleted photos and relabels the pager. Every close path that calls
 * dismissWithCallback notifies the host activity's Callback.
 */
package com.ellenex.ggtalk.ui.personal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.Album;
import com.ellenex.ggtalk.model.INotificationListener;
import com.ellenex.ggtalk.model.MessageArgument;
import com.ellenex.ggtalk.model.Photo;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserManager;
import com.ellenex.ggtalk.ui.transformer.DepthPageTransformer;
import com.ellenex.ggtalk.view.ExtendedViewPager;
import com.ellenex.ggtalk.view.LogoProgressDialog;
import com.ellenex.ggtalk.view.SelectivelyTitleBarView;
import com.ellenex.ggtalk.view.TouchImageView;
import com.ellenex.util.AutoFitProxy;
import com.ellenex.util.StringUtil;
import com.ellenex.util.ThemeManager;
import com.ellenex.util.Toasts;
import com.ellenex.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Acts as its own touch listener for the footer buttons, page-change listener for the pager and
 * notification listener for the requests it sends.
 */
public class PhotoManagerFragment extends DialogFragment implements View.OnTouchListener,
        ViewPager.OnPageChangeListener, INotificationListener {

    /**
     * Shown before each request is sent and cancelled when a reply reaches excute or the fragment
     * stops; it is set to null in onDestroy, so excute checks it before cancelling.
     */
    public LogoProgressDialog mProgressDialog;
    /**
     * photoType is compared elsewhere against the plain literals 1, 2, 5 and 6. Values 1 and 5
     * show the guest footer ll_other, and 2 and 6 show the owner footer ll_personal. albumType is
     * compared against TYPE_PUBLIC, TYPE_PRIVATE and the two head-browse constants.
     */
    public final static int TYPE_OTHER = 1;
    public final static int TYPE_PERSONAL = 2;
    public  final static int TYPE_PUBLIC= 3;
    public final static int TYPE_PRIVATE= 4;
    public final static int TYPE_BROSWERHEAD_FROMOTHER = 5;//从他人主页浏览头像
    public final static int TYPE_BROSWERHEAD_FROMPERSONAL = 6;//从个人主页浏览头像

    /**
     * Every callback returns false, so the two footer touch listeners that delegate here never
     * consume a touch.
     */
    GestureDetector.OnDoubleTapListener gesture = new GestureDetector.OnDoubleTapListener() {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            return false;
        }
    };

    private View view;
    /**
     * Argument list that only decides whether the pager index gets offset and which setup branch
     * runs; the pages themselves come from the user's albums through tmpPhotos.
     */
    private ArrayList<Photo> photos;
    /**
     * Taken directly from mUser's albums, so the removals in excute change those album lists too.
     */
    private ArrayList<Photo> publicPhotos;
    private ArrayList<Photo> privatePhotos;
    private ExtendedViewPager mViewPager;
    private ImagePagerAdapter mImageAdapter;
    /**
     * Pager index of the previously selected page, whose zoom onPageSelected resets; starts at 0.
     */
    private int resetImgIndex;
    private int photoType;
    /**
     * Index of the current photo inside its own album (0 for the head page); excute removes album
     * entries at this index.
     */
    private int position;
    private int albumType;
    /**
     * One slot per page, filled by instantiateItem; the array is sized once from tmpPhotos in
     * onCreateView.
     */
    private TouchImageView[] views;
    private TextView tv_delete;
    private TextView tv_sethead; //照片设置为头像
    private TextView tv_photoflower;
    private TextView tv_photoreport;

    private ImageView img_delete;
    private ImageView img_sethead;
    private ImageView img_flower;
    private ImageView img_report;
    private ImageView img_film_type;

    private LinearLayout ll_del;
    private LinearLayout ll_sethead;
    private LinearLayout ll_flower;
    private LinearLayout ll_report;

    private User mUser; // 被操作的对象 
    private User mCurrentUser; // 当前登录的用户

    private Album mAlbumPublic; // 被操作的公开相册
    private Album mAlbumPrivate; // 被操作的私人相册
    private ArrayList<Photo> headPhotos; // 头像相册
    /**
     * Combined page list in the order head photo (if any), public, private; it is the same list
     * object the pager adapter reads.
     */
    private ArrayList<Photo> tmpPhotos;
    private LinearLayout ll_film;
    private LinearLayout ll_public;
    /**
     * Pager index into tmpPhotos of the current page, kept in step by onPageSelected and used by
     * excute when removing.
     */
    private int tmpPosition;
    /**
     * True only while the pager reports scroll state 1 (ViewPager.SCROLL_STATE_DRAGGING).
     */
    private boolean isScrolling = false;
    private int lastValue = -1;
    private SelectivelyTitleBarView mTitleBar;
    /**
     * Together with isAlbumHead this records which album the current page belongs to; when both
     * are false the page is treated as private.
     */
    private boolean isAlbumPublic;// 是否是公开相册
    private boolean isAlbumHead;// 是否是头像相册
    private LinearLayout ll_other;
    private LinearLayout ll_personal;
    /**
     * Counters kept apart from the list sizes and decremented by excute after each delete; the
     * index labels are built from them.
     */
    private int publicAlbumSize;
    private int privateAlbumSize;
    private TextView public_type;
    private TextView index_total;
    private TextView film_type; // 虚拟相册标题
    /**
     * Rebuilt for each "k/n" index label that is written.
     */
    private StringBuffer sb;
    private AutoFitProxy mAutoFitProxy;
    /**
     * Read from relationValue in onResume; when true, onTouch ignores all footer buttons.
     */
    private boolean isBlackList;
    private ThemeManager mThemeManager;
    /**
     * When 2, flower and report are drawn disabled, onTouch refuses every button and private
     * photos load without the placeholder.
     */
    private int mType;
    private TextView tv_photo_state;
    /**
     * Set by the caller through setFocusedFlag; excute reads it to choose which follow-result
     * toast to show.
     */
    private boolean isFocused;  //关注成功标识
    private boolean setHead;  //设置主页照片标识


    /**
     * Packs the arguments into the bundle under the keys onCreateView reads back; "mType" falls
     * back to 0 when missing.
     */
    public static PhotoManagerFragment newInstance(ArrayList<Photo> photos, int photoType, int albumType, int position,
            User user, int mType) {
        PhotoManagerFragment frag = new PhotoManagerFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("photos", photos);
        bundle.putInt("phototype", photoType);
        bundle.putInt("albumtype", albumType);
        bundle.putInt("position", position);
        bundle.putParcelable("user", user);
        bundle.putInt("mType", mType);
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * An empty public constructor lets the framework re-create the fragment from its saved
     * arguments.
     */
    public PhotoManagerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Light_NoTitleBar);
        mThemeManager = new ThemeManager(getActivity());
        mProgressDialog = LogoProgressDialog.createDialog(getActivity());
    }

    /** 
     * Callback interface for PhotoManager dismiss
     */
    public interface Callback {
        /**
         * Implemented by the host activity and called from dismissWithCallback after the dialog is
         * dismissed.
         */
        public void photoManagerDismiss();
    }

    /**
     * Remains null when the host activity does not implement Callback; dismissWithCallback checks
     * for that.
     */
    private Callback mCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mCallback = (Callback) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            photos = bundle.getParcelableArrayList("photos");
            mUser = bundle.getParcelable("user");
            // Both album lists come from the user argument, so a bundle without a user cannot be
            // shown.
            publicPhotos = mUser.getPublicAlbum().getPhotolist();
            privatePhotos = mUser.getPrivateAlbum().getPhotolist();
            photoType = bundle.getInt("phototype");
            albumType = bundle.getInt("albumtype");
            position = bundle.getInt("position");
            mType = bundle.getInt("mType", 0);
        }
        view = inflater.inflate(R.layout.frag_photo_manager, null, false);
        view.setBackgroundColor(getResources().getColor(R.color.photo_bk_color));
        // Looks up the views and applies the first labels; it needs the inflated view and the
        // fields read above.
        findView();
        publicAlbumSize = publicPhotos.size();
        privateAlbumSize = privatePhotos.size();
        mViewPager = (ExtendedViewPager) view.findViewById(R.id.photo_manager_viewpager);
        mViewPager.setPageTransformer(true, new DepthPageTransformer());
        tmpPhotos = new ArrayList<Photo>();
        Photo headPhoto = mUser.getUserProfile().getMainHeadPhoto();
        // The head photo becomes page 0 only when its URL is non-null and non-empty; otherwise
        // headPhotos stays null, which the many null checks below depend on.
        if (headPhoto.getImgurl() != null && !headPhoto.getImgurl().equals("")) {
            headPhotos = new ArrayList<Photo>();
            headPhotos.add(headPhoto);
            tmpPhotos.addAll(headPhotos);
        }
        if (photos != null && photos.size() != 0) {
            // With a head page in front, every album index shifts one page to the right.
            if ((headPhotos != null && headPhotos.size() > 0)) {
                tmpPosition = position + 1;
            } else {
                tmpPosition = position;
            }
            // Both album types add public then private, so the order is always the same; a private
            // index is also shifted past the whole public album. For any other albumType only the
            // head photo is in the list.
            if (albumType == TYPE_PUBLIC) {
                MobclickAgent.onEvent(getActivity(), "Pic_From_Public");
                tmpPhotos.addAll(publicPhotos);
                tmpPhotos.addAll(privatePhotos);
            } else if (albumType == TYPE_PRIVATE) {
                MobclickAgent.onEvent(getActivity(), "Pic_From_Private");
                tmpPhotos.addAll(publicPhotos);
                tmpPhotos.addAll(privatePhotos);
                tmpPosition = publicPhotos.size() + tmpPosition;
            }
            mImageAdapter = new ImagePagerAdapter(tmpPhotos);
            mViewPager.setAdapter(mImageAdapter);
            mViewPager.setCurrentItem(tmpPosition);
        } else if (photos == null && mUser != null) { //从个人主页进入
            tmpPhotos.addAll(publicPhotos);
            tmpPhotos.addAll(privatePhotos);
            mImageAdapter = new ImagePagerAdapter(tmpPhotos);
            mViewPager.setAdapter(mImageAdapter);
            tmpPosition = position;
        }
        if (headPhotos != null && albumType == TYPE_BROSWERHEAD_FROMPERSONAL) {
            isAlbumHead = true;
        }
        // Sized after all additions, so instantiateItem can store every page by its pager index.
        views = new TouchImageView[tmpPhotos.size()];
        return view;
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogfragment_push_style;
    }

    @Override
    public void onStart() {
        super.onStart();
        // An empty page list or an index past its end closes the dialog. Example: tmpPosition 5
        // with 4 pages gives 5 < 4 false, so the dialog dismisses.
        if (0 <= tmpPosition && tmpPosition < tmpPhotos.size()) {
            Photo tmpPhoto = tmpPhotos.get(tmpPosition);
            if (tmpPhoto.getType() == 0) { //相册类型, 0:普通相册,1:虚拟相册 
                ll_film.setVisibility(View.INVISIBLE);
            } else if (tmpPhoto.getType() == 1) {
                ll_film.setVisibility(View.VISIBLE);
            }
            getPhotoState(tmpPhoto); //照片状态审核
            getSetHeadPhotoState(tmpPhoto);

            mViewPager.setOnPageChangeListener(this);
        } else {
            dismissAllowingStateLoss();
        }
    }

    //照片状态审核
    void getPhotoState(Photo photo) {
        if (photoType == 1) {
            tv_photo_state.setVisibility(View.INVISIBLE);
        } else {
            tv_photo_state.setVisibility(View.VISIBLE);
            int status = photo.getStatus();
            String strStatus = StringUtil.getPhotoStatus(getResources(), status);
            if (strStatus.isEmpty()) {
                tv_photo_state.setVisibility(View.INVISIBLE);
            } else {
                tv_photo_state.setText(StringUtil.getPhotoStatus(getResources(), status));
            }
        }
    }

    //主页照片标识
    void getSetHeadPhotoState(Photo photo) {
        if (mUser.getUserProfile().getMainHeadPhoto().getFileid().equals(photo.getFileid())) {
            mThemeManager.setScrDrawable(img_sethead, "ic_chat_avatar_disabled");
            tv_sethead.setTextColor(getResources().getColor(R.color.guest_nav_text_disable));
            tv_sethead.setText(R.string.PortraitSetted);
            ll_sethead.setClickable(false);
        } else if (((albumType == TYPE_PRIVATE && !isAlbumHead && !isAlbumPublic) || (!isAlbumHead && !isAlbumPublic))) {
            mThemeManager.setScrDrawable(img_sethead, "ic_chat_avatar");
            tv_sethead.setText(R.string.PortraitSet);
            tv_sethead.setTextColor(getResources().getColor(R.color.guest_nav_text));
        } else {
            mThemeManager.setScrDrawable(img_sethead, "ic_chat_avatar");
            tv_sethead.setText(R.string.PortraitSet);
            tv_sethead.setTextColor(getResources().getColor(R.color.guest_nav_text));
        }
    }

    /**
     * Binds the views, scales them through AutoFitProxy, reads the relation with the viewed user,
     * chooses the footer and first labels, and wires the title bar, dismiss and key handlers.
     */
    void findView() {
        mAutoFitProxy = new AutoFitProxy(getActivity());
        // ll_footer_other
        ll_other = (LinearLayout) view.findViewById(R.id.ll_other);
        ll_personal = (LinearLayout) view.findViewById(R.id.ll_personal);
        // The owner and guest footer containers pass touches to the gesture listener, which
        // returns false, so the touches are not consumed there.
        ll_personal.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture.onDoubleTapEvent(event);
            }
        });

        ll_other.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture.onDoubleTap(event);
            }
        });

        ll_film = (LinearLayout) view.findViewById(R.id.ll_film);
        ll_public = (LinearLayout) view.findViewById(R.id.ll_public);

        // TextView
        tv_delete = (TextView) view.findViewById(R.id.tv_del);
        tv_sethead = (TextView) view.findViewById(R.id.tv_sethead);
        tv_photoflower = (TextView) view.findViewById(R.id.tv_flower);
        tv_photoreport = (TextView) view.findViewById(R.id.tv_report);

        // ImageView
        img_delete = (ImageView) view.findViewById(R.id.img_del);
        img_sethead = (ImageView) view.findViewById(R.id.img_sethead);
        img_flower = (ImageView) view.findViewById(R.id.img_flower);
        img_report = (ImageView) view.findViewById(R.id.img_report);
        img_film_type = (ImageView) view.findViewById(R.id.img_film_type);

        // LinearLayout
        ll_del = (LinearLayout) view.findViewById(R.id.ll_del);
        ll_flower = (LinearLayout) view.findViewById(R.id.ll_flower);
        ll_report = (LinearLayout) view.findViewById(R.id.ll_report);
        ll_sethead = (LinearLayout) view.findViewById(R.id.ll_sethead);

        tv_photo_state = (TextView) view.findViewById(R.id.tv_photo_state);
        mAutoFitProxy.autoFitMargin(tv_photo_state, 0, 0, 0, 229);//照片状态

        mAutoFitProxy.autoFitSize(img_delete, 72, 72, true);
        mAutoFitProxy.autoFitSize(img_sethead, 72, 72, true);
        mAutoFitProxy.autoFitSize(img_flower, 72, 72, true);
        mAutoFitProxy.autoFitSize(img_report, 72, 72, true);
        mAutoFitProxy.autoFitSize(img_film_type, 73, 57, true);
        // The four action rows use this fragment's onTouch, which tells them apart by view id.
        ll_del.setOnTouchListener(this);
        ll_sethead.setOnTouchListener(this);
        tv_photoreport = (TextView) view.findViewById(R.id.tv_report);
        mAutoFitProxy.autoFitTextSize(tv_delete, 32);
        mAutoFitProxy.autoFitTextSize(tv_sethead, 32);
        mAutoFitProxy.autoFitTextSize(tv_photoflower, 32);
        mAutoFitProxy.autoFitTextSize(tv_photoreport, 32);
        ll_flower.setOnTouchListener(this);
        ll_report.setOnTouchListener(this);

        // relationValue is read once here as a bit set: bit 0x10 sets typeOfPrivate, which
        // instantiateItem uses for private photos, and bit 0x20 is read later in onResume.
        mCurrentUser = UserManager.shareInstance().getCurrentLoginUser();
        relationValue = mCurrentUser.getRelationshipChain().getRelationWithSomeBody(mUser.getAccount().getUserid());
        typeOfPrivate = (relationValue & 0x10L) == 16L;
        
        // 设置显示伪牵主或者客人
        if (photoType == 1) {
            ll_other.setVisibility(View.VISIBLE);
            ll_personal.setVisibility(View.GONE);
            tv_photo_state.setVisibility(View.INVISIBLE);
        } else if (photoType == 2) {
            ll_other.setVisibility(View.GONE);
            ll_personal.setVisibility(View.VISIBLE);
        } else if (photoType == 5) { //从他人身份浏览头像
            ll_public.setVisibility(View.VISIBLE);
            ll_other.setVisibility(View.VISIBLE);
            // With mType 2 the guest footer only looks disabled here; onTouch is what actually
            // refuses the presses.
            if (2 == mType) {
                mThemeManager.setScrDrawable(img_flower, "ic_chat_flower_disabled");
                tv_photoflower.setTextColor(getResources().getColor(R.color.photo_focustext));
                mThemeManager.setBackgroundDrawable(img_report, "ic_chat_report_disabled");
                tv_photoreport.setTextColor(getResources().getColor(R.color.guest_nav_text_disable));
            }
            ll_personal.setVisibility(View.GONE);
        } else if (photoType == 6) { //从个人身份浏览头像
            ll_public.setVisibility(View.VISIBLE);
            ll_other.setVisibility(View.GONE);
            ll_personal.setVisibility(View.VISIBLE);
        }
        mTitleBar = (SelectivelyTitleBarView) view.findViewById(R.id.frag_photomanager_titlebar);
        // The title bar's left button closes the dialog through dismissWithCallback and then
        // applies the slide-out transition to the activity.
        mTitleBar.getTitleBar().setLeftOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissWithCallback();
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            }
        });

        film_type = (TextView) view.findViewById(R.id.film_type);
        public_type = (TextView) view.findViewById(R.id.public_type);
        index_total = (TextView) view.findViewById(R.id.index_total);
        mAutoFitProxy.autoFitTextSize(film_type, 32);
        mAutoFitProxy.autoFitTextSize(public_type, 32);
        mAutoFitProxy.autoFitTextSize(index_total, 32);
        mAutoFitProxy.autoFitMargin(ll_film, 22, 254, 0, 0);
        mAutoFitProxy.autoFitMargin(ll_public, 0, 254, 22, 0);
        mAutoFitProxy.autoFitHeight(ll_public, 103);
        mAutoFitProxy.autoFitHeight(ll_public, 103);
        mAutoFitProxy.autoFitMargin(film_type, 30, 0, 30, 0);
        mAutoFitProxy.autoFitMargin(img_film_type, 36, 0, 0, 0);
        mAutoFitProxy.autoFitMargin(public_type, 30, 0, 10, 0);
        mAutoFitProxy.autoFitMargin(index_total, 30, 0, 20, 0);
        mAutoFitProxy.autoFitHeight(ll_film, 103);

        sb = new StringBuffer();
        mAlbumPublic = mUser.getPublicAlbum();
        mAlbumPrivate = mUser.getPrivateAlbum();
        // Writes the first album label and a one-based "k/n" index. Example: public album,
        // position 0, 4 public photos gives "1/4"; both head-browse types always show "1/1".
        if (albumType == TYPE_PUBLIC) {
            public_type.setText(R.string.Public);
            isAlbumPublic = true;
            sb.append("").append(position + 1).append("/").append(publicPhotos.size());
            index_total.setText(sb.toString());
        } else if (albumType == TYPE_PRIVATE) {
            public_type.setText(R.string.Private);
            isAlbumPublic = false;
            sb.append("").append(position + 1).append("/").append(privatePhotos.size());
            index_total.setText(sb.toString());
            mThemeManager.setScrDrawable(img_sethead, "ic_chat_avatar");
            tv_sethead.setTextColor(getResources().getColor(R.color.guest_nav_text));
        } else if (albumType == TYPE_BROSWERHEAD_FROMOTHER) {
            public_type.setText(R.string.HeadPhoto);
            isAlbumPublic = false;
            sb.append("1/1");
            index_total.setText(sb.toString());
        } else if (albumType == TYPE_BROSWERHEAD_FROMPERSONAL) {
            public_type.setText(R.string.HeadPhoto);
            isAlbumPublic = false;
            sb.append("1/1");
            index_total.setText(sb.toString());
        }

        mTitleBar.getTitleBar().updateTitleText(mUser.getUserProfile().getNickname()); //标题
        // An account type of 2 adds an extra drawable next to the title.
        boolean isGold = mUser.getAccount().getAccountType() == 2; //判断是否是Gold用户
        if (isGold) {
            mTitleBar.getTitleBar().setTitleDrawable(0, 0, R.drawable.ic_focus_vip, 0);
        }
        mAutoFitProxy.autoFitHeight(ll_personal, 169);
        mAutoFitProxy.autoFitHeight(ll_other, 169);

        // The dismiss listener routes to dismissWithCallback so that the host is told the viewer
        // closed.
        getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                dismissWithCallback();
            }
        });

        // Back calls dismissWithCallback, and the listener returns true for every key, so no key
        // reaches the dialog's default handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissWithCallback();
                }
                return true;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bit 0x20 of the relation value sets isBlackList, and together with mType 2 it decides
        // whether flower and report look disabled.
        isBlackList = (relationValue & 0x20L) == 32L;
        
        if ((relationValue & 8L) == 8L) {
        }
        if (isBlackList || 2 == mType) {
            mThemeManager.setBackgroundDrawable(img_flower, "ic_chat_flower_disabled");
            tv_photoflower.setTextColor(getResources().getColor(R.color.guest_nav_text_disable));
            mThemeManager.setBackgroundDrawable(img_report, "ic_chat_report_disabled");
            tv_photoreport.setTextColor(getResources().getColor(R.color.guest_nav_text_disable));
        } else {
            mThemeManager.setBackgroundDrawable(img_flower, "ic_chat_flower");
            mThemeManager.setBackgroundDrawable(img_report, "ic_chat_report");
        }
        mThemeManager.setBackgroundDrawable(img_delete, "ic_chat_delete");
        // The private-album case also resets the set-head text and colour, while the other case
        // only sets the icon.
        if ((albumType == TYPE_PRIVATE && !isAlbumHead && !isAlbumPublic)) {
            mThemeManager.setBackgroundDrawable(img_sethead, "ic_chat_avatar");
            tv_sethead.setText(R.string.PortraitSet);
            tv_sethead.setTextColor(getResources().getColor(R.color.guest_nav_text));
        } else {
            mThemeManager.setBackgroundDrawable(img_sethead, "ic_chat_avatar");
        }
        mThemeManager.setBackgroundDrawable(img_film_type, "ic_photo_film");
        mThemeManager.setBackgroundDrawable(ll_film, "bg_photo_film");
        mThemeManager.setBackgroundDrawable(ll_public, "bg_photo_public");
        mThemeManager.setBackgroundDrawable(tv_photo_state, "bg_photo_film");

    }

    public void setHeadFlag(boolean setHead) {
        this.setHead = setHead;
    }

    /**
     * True when the photo's fileid equals the viewed user's main head fileid; onTouch uses it to
     * skip a request for the photo that is already the head.
     */
    public boolean getHeadFlag(Photo photo) {
        boolean flag = mUser.getUserProfile().getMainHeadPhoto().getFileid().equals(photo.getFileid());
        return flag;
    }

    public boolean getFocusedFlag() {
        return isFocused;
    }

    /**
     * The follow-result branch of excute reads this flag to choose which toast, if any, to show.
     */
    public void setFocusedFlag(boolean isFocused) {
        this.isFocused = isFocused;
    }

    /**
     * Pages the list it is given; onCreateView passes tmpPhotos itself, so removals made in excute
     * appear after notifyDataSetChanged.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;
        private ArrayList<Photo> photos;
        private ProgressBar bar; //加载进度条

        ImagePagerAdapter(ArrayList<Photo> photos) {
            this.photos = photos;
            inflater = getActivity().getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public int getItemPosition(Object object) {

            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
            assert imageLayout != null;
            TouchImageView tImageView = (TouchImageView) imageLayout.findViewById(R.id.image);
            views[position] = tImageView;

            tImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            bar = (ProgressBar) imageLayout.findViewById(R.id.loading);
            Photo photo = photos.get(position);
            photo.setWidth(640);
            photo.setHeight(640);
            // Album membership is found by indexOf on privatePhotos, so any photo not in that
            // list, including the head photo, loads with imgLoadListener.
            if (privatePhotos.indexOf(photo) == -1)
            {
                ImageLoader.getInstance().displayImage(photo.getImgurl(), tImageView, imgLoadListener);
            } else if (privatePhotos.indexOf(photo) != -1) // 隐私照片
            {
                // A guest view is photoType 1 with a public or private album, or photoType 5.
                // There, a relation value without bit 0x10 shows a placeholder bitmap unless mType
                // is 2. Owners and viewers with that bit load the real image, without the
                // analytics listener.
                if ((photoType == 1 && albumType == TYPE_PUBLIC) || (photoType == 1 && albumType == TYPE_PRIVATE) || photoType == 5) //通过他人身份浏览私人照片
                {
                    if (!typeOfPrivate)
                    {
                        if (2 == mType)
                        {
                            ImageLoader.getInstance().displayImage(photo.getImgurl(), tImageView);
                        } else {
                            tImageView.setImageBitmap(Utils.readBitMap(getActivity(), R.drawable.bg_photo_private));
                        }

                    } else {
                        ImageLoader.getInstance().displayImage(photo.getImgurl(), tImageView);
                    }
                } else
                {
                    ImageLoader.getInstance().displayImage(photo.getImgurl(), tImageView);
                }
            }
            view.addView(imageLayout);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }
    }

    public ArrayList<Photo> getPhotos() {
        return photos;
    }

    /**
     * Replaces only the argument list; the pages already come from tmpPhotos, so this does not
     * change what is shown after onCreateView.
     */
    public void setPhotos(ArrayList<Photo> photos) {
        this.photos = photos;
    }

    /**
     * Relation bit set read once in findView and reused by onResume and instantiateItem.
     */
    private long relationValue;
    private boolean typeOfPrivate; 

    /**
     * Records an analytics event for each failed or completed load; only photos outside the
     * private album use it.
     */
    public SimpleImageLoadingListener imgLoadListener = new SimpleImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            MobclickAgent.onEvent(getActivity(), "Pic_Loading_Failed");
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            MobclickAgent.onEvent(getActivity(), "Pic_Opened");
        }

    };

    /**
     * Asks for confirmation first; on OK the report request is sent with this fragment as
     * listener, so its reply reaches excute, and the progress dialog is shown.
     */
    void reportDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.ReportNote, mUser.getUserProfile().getNickname()));
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mCurrentUser.reqReport(mUser.getAccount().getUserid(), PhotoManagerFragment.this);
                mProgressDialog.show();
            }
        });
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * The message is formatted with the nickname and the same count 5 that GCoinNotEnoughDialog
     * uses; on confirm the progress dialog is shown and the flower request is sent with this
     * fragment as listener.
     */
    protected void flowerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.Gyou);
        builder.setMessage(getResources().getString(R.string.FlowerNote, mUser.getUserProfile().getNickname(),
                5));
        builder.setPositiveButton(R.string.Flower, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mProgressDialog.show();
                mCurrentUser.reqSendFlower(mUser.getAccount().getUserid(), PhotoManagerFragment.this);
            }
        });
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Opened from excute when the flower reply has errcode 13; OK starts GFreeGetActivity and
     * dismisses this fragment with plain dismiss, not dismissWithCallback.
     */
    protected void GCoinNotEnoughDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.BalanceExceed, 5));
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent gChargeIntent = new Intent(getActivity(), GFreeGetActivity.class);
                startActivity(gChargeIntent);
                dismiss();
            }
        });
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (1 == state) {
            isScrolling = true;
        } else {
            isScrolling = false;
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int selectedPosition) {
        sb = new StringBuffer();
        tmpPosition = selectedPosition;//ViewPager选中的索引
        // Undoes any zoom on the page being left, using the index remembered at the end of the
        // previous call.
        if (views[resetImgIndex] != null) {
            views[resetImgIndex].resetZoom(); //图像大小恢复
        }
        // Both flags are cleared first so that the membership block below alone decides them for
        // the new page.
        isAlbumHead = false;
        isAlbumPublic = false;
        if (tmpPhotos != null) {
            Photo currentPhoto = tmpPhotos.get(selectedPosition);
            // The page is compared with the logged-in user's head photo and with the viewed user's
            // head photo; which comparison counts depends on the head-browse album type.
            boolean isEqualMainHeadPersonal = currentPhoto.getFileid().equals(
                    mCurrentUser.getUserProfile().getMainHeadPhoto().getFileid());
            boolean isEqualMainHeadOther = currentPhoto.getFileid().equals(
                    mUser.getUserProfile().getMainHeadPhoto().getFileid());
            getPhotoState(currentPhoto);
            // Browsing from a head photo: footers and strips are set by whether the photo is also
            // in the public album and by the browse type.
            if ((isEqualMainHeadOther && albumType == TYPE_BROSWERHEAD_FROMOTHER)
                    || (isEqualMainHeadPersonal && albumType == TYPE_BROSWERHEAD_FROMPERSONAL))
            //从主页浏览头像
            {
                if (publicPhotos.indexOf(currentPhoto) != -1) {
                    if (headPhotos != null)
                    {
                        if (selectedPosition == 0 && isAlbumHead)
                        {
                            public_type.setText(R.string.HeadPhoto);
                        } else {
                            public_type.setText(R.string.Public);
                        }

                    } else {
                        public_type.setText(R.string.Public);
                    }
                    ll_public.setVisibility(View.VISIBLE);
                    ll_film.setVisibility(View.VISIBLE);

                    if (photoType == 5) {
                        ll_other.setVisibility(View.VISIBLE);
                        if (2 == mType) {
                            mThemeManager.setBackgroundDrawable(img_flower, "ic_chat_flower_disabled");
                            tv_photoflower.setTextColor(getResources().getColor(R.color.photo_focustext));
                            mThemeManager.setBackgroundDrawable(img_report, "ic_chat_report_disabled");
                            tv_photoreport.setTextColor(getResources().getColor(R.color.photo_focustext));
                        }
                        ll_personal.setVisibility(View.GONE);
                        tv_photo_state.setVisibility(View.INVISIBLE);
                    } else if (photoType == 6) {
                        ll_other.setVisibility(View.GONE);
                        ll_personal.setVisibility(View.VISIBLE);
                    }
                } else if (albumType == TYPE_BROSWERHEAD_FROMOTHER)
                {
                    ll_public.setVisibility(View.VISIBLE);
                    ll_film.setVisibility(View.INVISIBLE);
                    ll_other.setVisibility(View.VISIBLE);
                    if (2 == mType) {
                        mThemeManager.setBackgroundDrawable(img_flower, "ic_chat_flower_disabled");
                        tv_photoflower.setTextColor(getResources().getColor(R.color.photo_focustext));
                        mThemeManager.setBackgroundDrawable(img_report, "ic_chat_report_disabled");
                        tv_photoreport.setTextColor(getResources().getColor(R.color.photo_focustext));
                    }
                    ll_personal.setVisibility(View.GONE);
                    index_total.setText("1/1");
                    public_type.setText(R.string.HeadPhoto);
                    tv_photo_state.setVisibility(View.INVISIBLE);
                } else if (albumType == TYPE_BROSWERHEAD_FROMPERSONAL) {
                    ll_public.setVisibility(View.VISIBLE);
                    ll_film.setVisibility(View.INVISIBLE);
                    ll_other.setVisibility(View.GONE);
                    ll_personal.setVisibility(View.VISIBLE);
                    index_total.setText("1/1");
                    public_type.setText(R.string.HeadPhoto);
                }
            } else if (photoType == 1) {
                tv_photo_state.setVisibility(View.INVISIBLE);
                if (isEqualMainHeadOther && headPhotos != null)
                {
                    ll_public.setVisibility(View.VISIBLE);
                    ll_film.setVisibility(View.INVISIBLE);
                    public_type.setText(R.string.HeadPhoto);
                    index_total.setText("1/1");
                    ll_other.setVisibility(View.VISIBLE);
                    if (2 == mType) {
                        mThemeManager.setBackgroundDrawable(img_flower, "ic_chat_flower_disabled");
                        tv_photoflower.setTextColor(getResources().getColor(R.color.photo_focustext));
                        mThemeManager.setBackgroundDrawable(img_report, "ic_chat_report_disabled");
                        tv_photoreport.setTextColor(getResources().getColor(R.color.photo_focustext));
                    }
                    ll_personal.setVisibility(View.GONE);
                }
            } else if (photoType == TYPE_PERSONAL) {
                if (isEqualMainHeadPersonal && headPhotos != null) {
                    ll_public.setVisibility(View.VISIBLE);
                    ll_film.setVisibility(View.INVISIBLE);
                    public_type.setText(R.string.HeadPhoto);
                    isAlbumHead = true;
                    isAlbumPublic = false;
                    index_total.setText("1/1");
                    ll_other.setVisibility(View.GONE);
                    ll_personal.setVisibility(View.VISIBLE);
                }
            } else {
                ll_public.setVisibility(View.VISIBLE);
                ll_film.setVisibility(View.VISIBLE);
                if (photoType == 5) {
                    ll_other.setVisibility(View.VISIBLE);
                    if (2 == mType) {
                        mThemeManager.setBackgroundDrawable(img_flower, "ic_chat_flower_disabled");
                        tv_photoflower.setTextColor(getResources().getColor(R.color.photo_focustext));
                        mThemeManager.setBackgroundDrawable(img_report, "ic_chat_report_disabled");
                        tv_photoreport.setTextColor(getResources().getColor(R.color.photo_focustext));
                    }
                    ll_personal.setVisibility(View.GONE);
                    tv_photo_state.setVisibility(View.INVISIBLE);
                } else if (photoType == 6) {
                    ll_other.setVisibility(View.GONE);
                    ll_personal.setVisibility(View.VISIBLE);
                }
            }
            // This block runs for every page and writes the final album label, index label,
            // position and flags; private membership is checked first, then the head page, then
            // the public index.
            int isBelongPrivate = privatePhotos.indexOf(currentPhoto);
            if (isBelongPrivate != -1) {
                sb.append("").append(isBelongPrivate + 1).append("/").append(privatePhotos.size());
                public_type.setText(R.string.Private);
                position = isBelongPrivate;
                isAlbumPublic = false;
                index_total.setText(sb.toString());
            } else {
                int isBelongPublic = publicPhotos.indexOf(currentPhoto);
                // Page 0 is the head photo while headPhotos holds one, because onCreateView always
                // puts it first and a deleted head photo leaves the list empty.
                if (headPhotos != null && headPhotos.size() > 0 && selectedPosition == 0) {
                    public_type.setText(R.string.HeadPhoto);
                    index_total.setText("1/1");
                    isAlbumHead = true;
                    position = 0;
                } else {
                    sb.append("").append(isBelongPublic + 1).append("/").append(publicPhotos.size());
                    public_type.setText(R.string.Public);
                    position = isBelongPublic;
                    isAlbumPublic = true;
                    index_total.setText(sb.toString());
                }
            }
            // The film strip is finally shown or hidden by the photo's own type, 0 or 1, whatever
            // was set above.
            if (currentPhoto.getType() == 0) { //相册类型, 0:普通相册,1:虚拟相册 
                ll_film.setVisibility(View.INVISIBLE);
            } else if (currentPhoto.getType() == 1) {
                ll_film.setVisibility(View.VISIBLE);
            }
            // Remembered so that the next selection resets this page's zoom.
            resetImgIndex = selectedPosition;
            getSetHeadPhotoState(currentPhoto);
        }
    }

    @Override
    public int excute(int notificationCode, int errcode, String errdescription, int seq, long arg, Object param) {
        // On success, deletes the current photo from the lists, choosing the album from the flags
        // onPageSelected left. The photo is removed from tmpPhotos at tmpPosition and from its
        // album at position, so both indices must still point at the same photo.
        if (notificationCode == 20011) {
            if (mProgressDialog != null) {
                mProgressDialog.cancel();
            }
            if (errcode == 0) {
                Toasts.showToast(getActivity(), R.string.DelSucToast, Toast.LENGTH_SHORT);
                if (isAlbumPublic) {
                    tmpPhotos.remove(tmpPosition);
                    publicPhotos.remove(position);
                    publicAlbumSize--;
                    if (publicAlbumSize > 0) {
                        // The deleted photo was the last public one. Example: head, 3 public and 2
                        // private photos, tmpPosition 3 (public index 2) deleted. The public count
                        // becomes 2, which equals position 2, and tmpPhotos[3] is now the first
                        // private photo, labelled "1/2".
                        if (publicAlbumSize == position) {
                            sb = new StringBuffer();
                            if (privateAlbumSize > 0) {
                                sb.append("1/").append(privateAlbumSize);
                                public_type.setText(R.string.Private);
                                index_total.setText(sb.toString());
                                mImageAdapter.notifyDataSetChanged();
                                mViewPager.setCurrentItem(tmpPosition);
                                isAlbumHead = false;
                                isAlbumPublic = false;
                                position = 0;
                            } else {
                                // With no private photos the label shows the previous public photo
                                // as "position/size", for example "2/2" after deleting index 2 of
                                // 3.
                                sb.append("").append(position).append("/").append(publicAlbumSize);
                                public_type.setText(R.string.Public);
                                index_total.setText(sb.toString());
                                mImageAdapter.notifyDataSetChanged();
                                isAlbumPublic = true;
                                isAlbumHead = false;
                            }

                        } else {
                            // A photo in the middle was deleted, so the next one slides into the
                            // same pager index and keeps the one-based label. Example: deleting
                            // public index 0 of 3 gives "1/2".
                            sb = new StringBuffer();
                            sb.append("").append(position + 1).append("/").append(publicAlbumSize);
                            isAlbumPublic = true;
                            isAlbumHead = false;
                            // The set-head button is enabled again unless the photo now at this
                            // page is the main head.
                            if (!mUser.getUserProfile().getMainHeadPhoto().getFileid()
                                    .equals(tmpPhotos.get(tmpPosition).getFileid())) {
                                mThemeManager.setScrDrawable(img_sethead, "ic_photo_head");
                                tv_sethead.setText(R.string.PortraitSet);
                                tv_sethead.setTextColor(getResources().getColor(R.color.guest_nav_text));
                            }
                            index_total.setText(sb.toString());
                            mImageAdapter.notifyDataSetChanged();
                            mViewPager.setCurrentItem(tmpPosition);
                        }
                    } else //公开相册删除完毕
                    {
                        sb = new StringBuffer();
                        if (privateAlbumSize > 0) {
                            sb.append("1/").append(privateAlbumSize);
                            public_type.setText(R.string.Private);
                            index_total.setText(sb.toString());
                            mImageAdapter.notifyDataSetChanged();
                            mViewPager.setCurrentItem(tmpPosition);
                            isAlbumHead = false;
                            isAlbumPublic = false;
                        } else if (headPhotos != null && headPhotos.size() > 0) {
                            sb.append("1/1");
                            public_type.setText(R.string.HeadPhoto);
                            index_total.setText(sb.toString());
                            mImageAdapter.notifyDataSetChanged();
                            mViewPager.setCurrentItem(0);
                            isAlbumHead = true;
                            isAlbumPublic = false;
                        } else {
                            //所有相片删除
                            dismissWithCallback();
                        }
                    }
                } else if (isAlbumHead) {
                    // The head page sits at pager index 0 with position 0, so both removals drop
                    // the same photo; the next page becomes the first public or private photo.
                    tmpPhotos.remove(tmpPosition);
                    headPhotos.remove(position);
                    if (tmpPhotos.size() > 0) {
                        sb = new StringBuffer();
                        if (publicPhotos.size() > 0) {
                            sb.append("").append(position + 1).append("/").append(publicAlbumSize);
                            public_type.setText(R.string.Public);
                            isAlbumPublic = true;
                            isAlbumHead = false;
                            mThemeManager.setScrDrawable(img_sethead, "ic_photo_head");
                            tv_sethead.setText(R.string.PortraitSet);
                            tv_sethead.setTextColor(getResources().getColor(R.color.guest_nav_text));
                        } else {
                            sb.append("").append(position + 1).append("/").append(privateAlbumSize);
                            public_type.setText(R.string.Private);
                            isAlbumPublic = false;
                            isAlbumHead = false;
                        }
                    } else { //所有照片删除
                        dismissWithCallback();
                    }
                    index_total.setText(sb.toString());
                    mImageAdapter.notifyDataSetChanged();
                    mViewPager.setCurrentItem(position);
                } else {
                    // Example: 2 private photos and index 1 deleted. The count becomes 1 and
                    // position 1 equals it, so the label shows "1/1" for the previous photo; a
                    // middle delete keeps position+1.
                    tmpPhotos.remove(tmpPosition);
                    privatePhotos.remove(position);
                    privateAlbumSize--;
                    if (privateAlbumSize > 0) {
                        sb = new StringBuffer();
                        if (position == privateAlbumSize) {
                            sb.append("").append(position).append("/").append(privateAlbumSize);
                        } else {
                            sb.append("").append(position + 1).append("/").append(privateAlbumSize);
                        }
                        index_total.setText(sb.toString());
                        mImageAdapter.notifyDataSetChanged();
                        mViewPager.setCurrentItem(tmpPosition);
                        isAlbumHead = false;
                        isAlbumPublic = false;
                    } else {
                        if (tmpPhotos.size() > 0) {
                        }
                        dismissWithCallback();
                    }
                }
            } else {
                Toasts.showToast(getActivity(), R.string.DelFailToast, Toast.LENGTH_SHORT);
            }
        } else if (notificationCode == 10005) {
            if (mProgressDialog != null) {
                mProgressDialog.cancel();
            }
            if (errcode == 0) {
                if (!mUser.getUserProfile().getMainHeadPhoto().getFileid().equals("")) {
                    setHeadFlag(true);
                    mThemeManager.setScrDrawable(img_sethead, "ic_chat_avatar_disabled");
                    tv_sethead.setText(getResources().getString(R.string.PortraitSetted));
                    tv_sethead.setTextColor(getActivity().getResources().getColor(R.color.guest_nav_text_disable));
                    ll_sethead.setClickable(false);
                    Toasts.showToast(getActivity(), R.string.updateHeadPhotoSuccess, Toast.LENGTH_SHORT);
                } else {
                    if (headPhotos.size() > 0) //头像删除
                    {
                        headPhotos.remove(0);
                        tmpPhotos.remove(0);
                        sb = new StringBuffer();
                        if (publicAlbumSize > 0) {
                            sb.append("1/").append(publicAlbumSize);
                            public_type.setText(R.string.Public);
                            isAlbumPublic = true;
                            isAlbumHead = false;
                            mThemeManager.setScrDrawable(img_sethead, "ic_photo_head");
                            tv_sethead.setText(R.string.PortraitSet);
                            tv_sethead.setTextColor(getResources().getColor(R.color.guest_nav_text));
                        } else if (privateAlbumSize > 0) {
                            sb.append("1/").append(privateAlbumSize);
                            public_type.setText(R.string.Private);
                            isAlbumPublic = false;
                            isAlbumHead = false;
                        }
                        // When the head was the only page, a success toast is shown and the dialog
                        // closes.
                        if (tmpPhotos.size() == 0) {
                            Toasts.showToast(getActivity(), R.string.DelSucToast, Toast.LENGTH_SHORT);
                            dismissWithCallback();
                        }
                        index_total.setText(sb.toString());
                        mImageAdapter.notifyDataSetChanged();
                        mViewPager.setCurrentItem(0);
                    }
                }
            } else {
                Toasts.showToast(getActivity(), R.string.updateHeadPhotoFailure, Toast.LENGTH_SHORT);
            }
        } else if (notificationCode == 20012) {
            if (mProgressDialog != null) {
                mProgressDialog.cancel();
            }
            if (errcode == 0) {
                Toasts.showToast(getActivity(), R.string.FlowerSuccess, Toast.LENGTH_SHORT);
            } else if (errcode == 13) { // GCoin余额不足
                GCoinNotEnoughDialog();
            } else {
                Toasts.showToast(getActivity(), R.string.FlowerFailure, Toast.LENGTH_SHORT);
            }
        } else if (notificationCode == 20013) {
            if (mProgressDialog != null) {
                mProgressDialog.cancel();
            }
            if (0 == errcode) {
                Toasts.showToast(getActivity(), R.string.Reported, Toast.LENGTH_SHORT);
            } else {
                Toasts.showToast(getActivity(), R.string.ReportFailure, Toast.LENGTH_SHORT);
            }
        } else if (notificationCode == 20006) {
            if (mProgressDialog != null) {
                mProgressDialog.cancel();
            }
            if (0 == errcode) {
                if (getActivity() != null && getFocusedFlag()) {
                    Toasts.showToast(getActivity(), R.string.FollowSuccess, Toast.LENGTH_SHORT);
                }
            } else if (errcode == 5) {
                Toasts.showToast(getActivity(), R.string.FollowExceed, Toast.LENGTH_SHORT);
            } else if (!getFocusedFlag()) { //取消不应该提示
                Toasts.showToast(getActivity(), R.string.FollowFailure, Toast.LENGTH_SHORT);
            }
        } else if (notificationCode == 30001) {
            if (0 == errcode) {
                int type = (int) ((MessageArgument) param).arg1;
                if (type == 5) //私密照片访问权限被批准
                {
                    Toasts.showToast(getActivity(), R.string.PrivateSendToast, Toast.LENGTH_SHORT);
                }
            }
        }

        return 0;
    }

    @Override
    public void onStop() {
        // Cancels the progress dialog so it does not stay up after the fragment stops.
        super.onStop();
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mProgressDialog = null;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (2 == mType) {
            return false;
        }
        if (isBlackList) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                switch (view.getId()) {
                    case R.id.ll_report:
                        MobclickAgent.onEvent(getActivity(), "Pic_Report");
                        reportDialog();
                        break;
                    case R.id.ll_flower:
                        flowerDialog();
                        break;
                    case R.id.ll_sethead: {
                        // A private photo cannot become the head: the touch is consumed and
                        // nothing is sent.
                        if (albumType == TYPE_PRIVATE && !isAlbumHead && !isAlbumPublic) {
                            return true;
                        }
                        // Only a head or public page can become the head, and only when it is not
                        // already the head. The main head is set locally before the request, so a
                        // successful reply sees a non-empty fileid.
                        if (isAlbumHead || isAlbumPublic) {
                            if (!getHeadFlag(tmpPhotos.get(tmpPosition))) {
                                mProgressDialog.show();
                                mUser.getUserProfile().setMainHeadPhoto(tmpPhotos.get(tmpPosition));
                                mUser.reqModifyUserHeadPhoto(PhotoManagerFragment.this);
                            }
                        }
                    }
                        break;
                    case R.id.ll_del:
                        // Skipped while Utils.isFastRepeatClick reports a repeat, so a quick
                        // second tap does not send a second delete.
                        if (!Utils.isFastRepeatClick()) {
                            mProgressDialog.show();
                            // The album is chosen by the flags: public and private deletes go
                            // through their album with position as the index, while a head delete
                            // clears the head photo's fileid and URL and sends a head update,
                            // whose reply takes the cleared-fileid path in excute.
                            if (isAlbumPublic && publicPhotos.get(position) != null) {
                                mAlbumPublic.ReqModifyAlbum(2, 1,
                                        publicPhotos.get(position),
                                        PhotoManagerFragment.this);
                            } else if (isAlbumHead) {
                                headPhotos.get(0).setFileid("");
                                headPhotos.get(0).setImgurl("");
                                mUser.getUserProfile().setMainHeadPhoto(headPhotos.get(0));
                                mUser.reqModifyUserHeadPhoto(PhotoManagerFragment.this);
                            } else if (privatePhotos.get(position) != null) {
                                mAlbumPrivate.ReqModifyAlbum(2,
                                        2, privatePhotos.get(position),
                                        PhotoManagerFragment.this);
                            }
                        }
                        break;
                }
                break;
        }
        return true;
    }

    /**
     * Dismisses first and then notifies the host when it implements Callback; every close path in
     * this class except the balance dialog's OK uses this.
     */
    private void dismissWithCallback() {
        dismiss();
        if (mCallback != null) {
            mCallback.photoManagerDismiss();
        }
    }
}
