/*
 * Shows a user's photos full screen in a dialog, one swipeable page per photo, with the photos
 * taken from a list of BigPhotos groups passed in as arguments. getInstance packs the arguments,
 * onCreate unpacks them, picks whose photos are shown and builds one zoomable view per photo, and
 * onCreateView then looks up the widgets, sizes them, wires the listeners and fills the title. The
 * follow and share buttons send requests through the current user with this fragment as listener,
 * and excute handles the replies by notification code, updating the follow button or showing a
 * toast. The host activity, if it implements Callback, is told when the title bar's back button
 * closes the dialog.
 */
package com.ellenex.ggtalk.ui.personal;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.INotificationListener;
import com.ellenex.ggtalk.model.MessageArgument;
import com.ellenex.ggtalk.model.Photo;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.Wallet;
import com.ellenex.ggtalk.ui.model.BigPhotos;
import com.ellenex.ggtalk.ui.transformer.DepthPageTransformer;
import com.ellenex.ggtalk.view.ExtendedViewPager;
import com.ellenex.ggtalk.view.LogoProgressDialog;
import com.ellenex.ggtalk.view.SelectivelyTitleBarView;
import com.ellenex.ggtalk.view.TouchImageView;
import com.ellenex.util.AutoFitProxy;
import com.ellenex.util.FunctionProxy;
import com.ellenex.util.ThemeManager;
import com.ellenex.util.Toasts;
import com.ellenex.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BigPhotoFragment extends DialogFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, INotificationListener
{
    public static final int TYPE_OTHER      = 1;
    public static final int TYPE_SELF       = 2;
    public static final int TYPE_PUBLIC     = 3;
    public static final int TYPE_PRIVATE    = 4;
    
    /**
     * Chooses mUser in onCreate: true shows the current user's own photos, false shows the other
     * user's.
     */
    private boolean isSelf = false;
    private boolean isShared;
    
    /**
     * Stays null when the host activity does not implement Callback, which dismissWithCallback
     * checks before using it.
     */
    private Callback mCallback;
    
    private View mViewFlag;
    private View mFunctionBar;
    private ImageView mImgFlag;
    private TextView mTextFlag;
    private TextView mTextNum;
    private TextView mTextType;
    private SelectivelyTitleBarView mTitleBar;
    
    private TextView mTextFollow;
    private TextView mTextShare;
    private TextView mTextReport;
    private TextView mTextFlower;
    
    private View mViewFollow;
    private View mViewShare;
    private View mViewReport;
    private View mViewFlower;
    
    private ImageView mFuncFollow;
    private ImageView mFuncShare;
    private ImageView mFuncReport;
    private ImageView mFuncFlower;
    
    /**
     * Flattened from every BigPhotos group, so an index here is also the pager position and the
     * index into mViews.
     */
    private ArrayList<Photo> mPhotos = new ArrayList<Photo>();
    /**
     * Built in onCreate with one view per photo and reused by the adapter, so a page keeps its
     * view and loaded image when it scrolls out and back.
     */
    private ArrayList<TouchImageView> mViews;
    private BigPhotoAdapter mBigPhotoAdapter;
    private ExtendedViewPager mViewPager;
    private AutoFitProxy mAutoFitProxy;
    private ThemeManager mThemeManager;
    private FunctionProxy mFunctionProxy;
    
    private User mCurrentUser;
    /**
     * Either the same object as mCurrentUser or as mOtherUser; all relation checks, the title and
     * the album checks use this user.
     */
    private User mUser;
    private User mOtherUser;
    /**
     * Position of the last selected page, whose zoom is reset when another page is selected;
     * starts at page 0, which setData shows first.
     */
    private int mResetViewIndex = 0;
    
    public LogoProgressDialog mProgressDialog;
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The dialog exists by this point, so its window can take the push style used for its show
        // and hide animations.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogfragment_push_style;
    }
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // A host that does not implement Callback is tolerated: the cast fails, the exception
            // is only printed and mCallback stays null.
            mCallback = (Callback)activity;
        }
        catch (ClassCastException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * The keys written here must match those read in onCreate; userCurrent goes under "User" and
     * userBody under "otheruser".
     */
    public static BigPhotoFragment getInstance(ArrayList<BigPhotos> data, User userCurrent, User userBody, boolean isShared, boolean isSelf)
    {
        BigPhotoFragment frag = new BigPhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("data", data);
        bundle.putBoolean("shared", isShared);
        bundle.putBoolean("isSelf", isSelf);
        bundle.putParcelable("otheruser", userBody);
        bundle.putParcelable("User", userCurrent);
        frag.setArguments(bundle);
        return frag;
    }

	/**
	 * Android recreates fragments through a public no-argument constructor, so all input travels
	 * in the arguments bundle instead.
	 */
	public BigPhotoFragment()
	{
		
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, which is why it sits in onCreate and
        // not in onCreateView.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Light_NoTitleBar);
        
        mAutoFitProxy = new AutoFitProxy(getActivity());
        mThemeManager = new ThemeManager(getActivity());

        Bundle args = getArguments();
        ArrayList<BigPhotos> photos = args.getParcelableArrayList("data");
        if (photos == null)
        {
            dismissAllowingStateLoss();
        }
        
        mCurrentUser = (User)args.getParcelable("User");
        mOtherUser = (User)args.getParcelable("otheruser");
        isShared = args.getBoolean("shared", false);
        isSelf = args.getBoolean("isSelf", false);
        if (isSelf)
        {
            mUser = mCurrentUser;
        }
        else
        {
            mUser = mOtherUser;
        }
        
        // Groups are appended in order; for example groups of 3 and 2 photos give 5 pages, with
        // the second group at positions 3 and 4.
        for (BigPhotos bigphotos : photos)
        {
            mPhotos.addAll(bigphotos.getList());
        }
        
        mViews = new ArrayList<TouchImageView>();
        for (int i = 0;i < (mPhotos.size());i++)
        {
            TouchImageView imageView = new TouchImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mViews.add(imageView);
        }
        
        mBigPhotoAdapter = new BigPhotoAdapter();
        // Holds both users for the report and flower actions triggered from onClick.
        mFunctionProxy = new FunctionProxy(getActivity(), mCurrentUser, mOtherUser);
        mProgressDialog = LogoProgressDialog.createDialog(getActivity());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.frag_bigphoto, null);
        
        // findView must run first because autoFit, setListener and setData all use the fields it
        // assigns.
        findView(view);
        autoFit();
        setListener();
        setData();
        
        return view;
    }
    
    private void findView(View view)
    {
        mViewPager = (ExtendedViewPager)view.findViewById(R.id.bigphoto_viewpager);
        // The true argument asks ViewPager to draw pages in reverse order while the transformer
        // animates them.
        mViewPager.setPageTransformer(true, new DepthPageTransformer());
        
        mViewFlag = (View)view.findViewById(R.id.bigphoto_flag);
        mImgFlag = (ImageView)view.findViewById(R.id.bigphoto_img_flag);
        mTextFlag = (TextView)view.findViewById(R.id.bigphoto_text_flag);
        mTextNum = (TextView)view.findViewById(R.id.bigphoto_text_num);
        mTextType = (TextView)view.findViewById(R.id.bigphoto_text_type);
        mTitleBar = (SelectivelyTitleBarView)view.findViewById(R.id.frag_photomanager_titlebar);
        mFunctionBar = (View)view.findViewById(R.id.bigphoto_function_otherroot);
        
        mFuncReport = (ImageView)view.findViewById(R.id.bigphoto_function_img_report);
        mFuncFlower = (ImageView)view.findViewById(R.id.bigphoto_function_img_flower);
        mFuncShare = (ImageView)view.findViewById(R.id.bigphoto_function_img_share);
        mFuncFollow = (ImageView)view.findViewById(R.id.bigphoto_function_img_follow);
        
        mTextFollow = (TextView)view.findViewById(R.id.bigphoto_function_text_follow);
        mTextShare = (TextView)view.findViewById(R.id.bigphoto_function_text_share);
        mTextReport = (TextView)view.findViewById(R.id.bigphoto_function_text_report);
        mTextFlower = (TextView)view.findViewById(R.id.bigphoto_function_text_flower);
        
        mViewReport = (View)view.findViewById(R.id.bigphoto_function_report);
        mViewFlower = (View)view.findViewById(R.id.bigphoto_function_flower);
        mViewShare = (View)view.findViewById(R.id.bigphoto_function_share);
        mViewFollow = (View)view.findViewById(R.id.bigphoto_function_follow);
        
        mThemeManager.setBackgroundDrawable(mViewFlag,"bg_photo_film");
        mThemeManager.setStateDrawable(new View[]{mFuncFollow}, "ic_guest_nav_focus", 0);
        mThemeManager.setStateDrawable(new View[]{mFuncReport}, "ic_photo_report", 0);
        mThemeManager.setStateDrawable(new View[]{mFuncFlower}, "ic_guest_nav_flower", 0);
        mThemeManager.setStateDrawable(new View[]{mFuncShare}, "ic_guest_nav_private", 0);
        
        // The relation is a bit set read for mUser: 0x20 here, 8 for follow and 0x10 for the
        // shared private album further down.
        long relationType = mCurrentUser.getRelationshipChain().getRelationWithSomeBody((int)mUser.getAccount().getUserid());
        // bit 0x20 of the relation marks a blacklisted user
        boolean blacklist = ((0x20L & relationType) == 32L);
        // Report and flower stay usable only when viewing someone else who is not blacklisted;
        // viewing one's own photos gives equal ids and disables both.
        if ((mCurrentUser.getAccount().getUserid() != mUser.getAccount().getUserid()) && !blacklist)
        {
            enableView();
        }
        else
        {
            disableView();
        }
        
        // The back button both dismisses and notifies the host, then sets the activity's
        // transition to the push animations.
        mTitleBar.getTitleBar().setLeftOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View arg0)
            {
                dismissWithCallback();
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            }
        });
        
    }
    
    /**
     * The numbers are layout values handed to AutoFitProxy, which scales them for the screen; the
     * order matters only where the same view and property are set twice.
     */
    private void autoFit()
    {
        mAutoFitProxy.autoFitTextSize(mTextType, 40.0F);
        mAutoFitProxy.autoFitTextSize(mTextNum, 40.0F);
        mAutoFitProxy.autoFitMargin(mTextNum, 30, 0, 10, 0);
        mAutoFitProxy.autoFitHeight(mImgFlag, 57);
        mAutoFitProxy.autoFitWidth(mImgFlag, 73);
        mAutoFitProxy.autoFitMargin(mViewFlag, 22, 254, 0, 0);
        mAutoFitProxy.autoFitHeight(mImgFlag, 103);
        mAutoFitProxy.autoFitHeight(mFunctionBar, 169);
        
        mAutoFitProxy.autoFitMargin(mFuncReport, 0, 25, 0, 6);
        mAutoFitProxy.autoFitMargin(mFuncFlower, 0, 25, 0, 6);
        mAutoFitProxy.autoFitMargin(mFuncShare, 0, 25, 0, 6);
        mAutoFitProxy.autoFitMargin(mFuncFollow, 0, 25, 0, 6);
        mAutoFitProxy.autoFitSize(mFuncReport, 72, 72, true);
        mAutoFitProxy.autoFitSize(mFuncFlower, 72, 72, true);
        mAutoFitProxy.autoFitSize(mFuncShare, 72, 72, true);
        mAutoFitProxy.autoFitSize(mFuncFollow, 72, 72, true);
        mAutoFitProxy.autoFitMargin(mTextFollow, 0, 0, 0, 10);
        mAutoFitProxy.autoFitMargin(mTextReport, 0, 0, 0, 10);
        mAutoFitProxy.autoFitMargin(mTextShare, 0, 0, 0, 10);
        mAutoFitProxy.autoFitMargin(mTextFlower, 0, 0, 0, 10);
        mAutoFitProxy.autoFitTextSize(mTextFollow, 33.0F);
        mAutoFitProxy.autoFitTextSize(mTextReport, 33.0F);
        mAutoFitProxy.autoFitTextSize(mTextShare, 33.0F);
        mAutoFitProxy.autoFitTextSize(mTextFlower, 33.0F);
    }
    
    private void setListener()
    {
        mViewPager.setOnPageChangeListener(this);
        mViewReport.setOnClickListener(this);
        mViewFlower.setOnClickListener(this);
        mViewShare.setOnClickListener(this);
        mViewFollow.setOnClickListener(this);
    }
    
    private void setData()
    {
        mViewPager.setAdapter(mBigPhotoAdapter);
        // The first page is shown at once, so the flag is set from photo 0 here; onPageSelected
        // keeps it in step after that.
        mViewPager.setCurrentItem(0);
        
        // Assumes at least one photo; an empty list makes this get throw
        // IndexOutOfBoundsException.
        Photo photo =  mPhotos.get(0);

        // Type 0 hides the flag and type 1 shows it; any other type leaves the visibility as it
        // was.
        if (photo.getType() == 0)
        {
            mViewFlag.setVisibility(View.INVISIBLE);
        }
        else if (photo.getType() == 1)
        {
            mViewFlag.setVisibility(View.VISIBLE);
        }
        
        String name = mUser.getUserProfile().getNickname();
        // An empty nickname falls back to the default name string so the title is never blank.
        if(name.isEmpty())
        {
        	name = getActivity().getString(R.string.NickDefault);
        }
        mTitleBar.getTitleBar().updateTitleText(name);
        // Account type 2 puts an icon in the third drawable slot of the title; any other type
        // clears all four slots.
        if (mUser.getAccount().getAccountType() == 2)
        {
            mTitleBar.getTitleBar().setTitleDrawable(0, 0, R.drawable.ic_focus_vip, 0);
        }
        else
        {
            mTitleBar.getTitleBar().setTitleDrawable(0, 0, 0, 0);
        }
        
    }
    
    /**
     * Serves the prebuilt views from mViews, and each page object is its own view, which is why
     * isViewFromObject compares identity.
     */
    private class BigPhotoAdapter extends PagerAdapter
    {
        @Override
        public int getCount()
        {
            return mPhotos.size();
        }
        
        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Only detaches the view from the pager; it stays in mViews so instantiateItem can add
            // it again later.
            container.removeView(mViews.get(position));
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            TouchImageView imageView = mViews.get(position);
            Photo photo = mPhotos.get(position);
            // The photo's size is set to 300 by 300 before each load, every time the page is
            // instantiated.
            photo.setWidth(300);
            photo.setHeight(300);
            // ImageLoader fetches the image asynchronously and draws it into the cached view when
            // it arrives.
            ImageLoader.getInstance().displayImage(photo.getImgurl(), imageView);
            container.addView(imageView);

            return imageView;
        }

    }
    
    /**
     * Used only by the title bar's back button; other ways of closing the dialog do not notify the
     * host.
     */
    private void dismissWithCallback()
    {
        dismiss();
        if (mCallback != null)
        {
            mCallback.photoManagerDismiss();
        }
    }
    
    public interface Callback
    {
        void photoManagerDismiss();
    }
    
    @Override
    public void onPageScrollStateChanged(int arg0)
    {
        
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        
    }
    
    @Override
    public void onPageSelected(int position)
    {
        // Applies the same flag rule as setData for types 0 and 1.
        Photo photo = mPhotos.get(position);
        if (photo.getType() == 0)
        {
            mViewFlag.setVisibility(View.INVISIBLE);
        }
        else if (photo.getType() == 1)
        {
            mViewFlag.setVisibility(View.VISIBLE);
        }
        
        // Resets the zoom of the page being left; for example, going from page 0 to 2 resets page
        // 0 and records 2 for the next change.
        mViews.get(mResetViewIndex).resetZoom();
        mResetViewIndex = position;
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.bigphoto_function_follow:
            {
                // Bit 8 marks an existing follow, so a request is sent only when it is clear; the
                // progress dialog opened here is closed when excute receives code 20006.
                long relationType = mCurrentUser.getRelationshipChain().getRelationWithSomeBody(mUser.getAccount().getUserid());
                if ((relationType & 8L) != 8L)
                {
                    mCurrentUser.reqModifyIdol(1, mUser.getAccount().getUserid(), this);
                    mProgressDialog.show();
                }
                break;
            }
                
            case R.id.bigphoto_function_share:
            {
                // Bit 0x10 marks an already shared private album; when it is set, the tap does
                // nothing.
                long relationShare = mCurrentUser.getRelationshipChain().getRelationWithSomeBody(mUser.getAccount().getUserid());
                if ((relationShare & 0x10L) != 16L)
                {
                    MobclickAgent.onEvent(getActivity(), "Info_Share_Click");
                    
                    // Both albums are checked: if the viewed user's album is empty the PrivateNull
                    // toast is shown, else if the current user's album is empty another toast is
                    // shown, and only when both have photos is the share request sent.
                    int size = mUser.getPrivateAlbum().getPhotolist().size();
                    int sizeS = mCurrentUser.getPrivateAlbum().getPhotolist().size();
                    
                    if(size == 0)
                    {
                        Toasts.showToast(getActivity(), R.string.PrivateNull, Toast.LENGTH_SHORT);
                    }
                    else if(sizeS == 0)
                    {
                        Toasts.showToast(getActivity(), R.string.PrivateEmpty, R.string.PrivateShare, Toast.LENGTH_SHORT);
                    }
                    else
                    {
                        // Its reply comes back through excute as code 30001 with arg1 equal to 5.
                        mCurrentUser.reqSharePrivateAlbum(mUser.getAccount().getUserid(), this);
                    }
                }
                break;
            }
            
            case R.id.bigphoto_function_report:
            	MobclickAgent.onEvent(getActivity(), "Info_Report");
                mFunctionProxy.reportDialog();
                break;
            
            case R.id.bigphoto_function_flower:
                // isFastRepeatClick filters rapid repeated taps so the flower dialog is not opened
                // twice.
                if (!Utils.isFastRepeatClick())
                {
                    mFunctionProxy.sendFlowerDialog(new INotificationListener()
                    {
                        @Override
                        public int excute(int notificationCode, int errcode, String errdescription, int seq, long arg, Object params)
                        {
                            // On success the flower count is read from mUser's wallet; a null
                            // wallet leaves the label unchanged.
                            if (errcode == 0)
                            {
                                Wallet wallet = mUser.getWallet();
                                if (wallet != null)
                                {
                                    mTextFlower.setText("" + wallet.getFlowers());
                                }
                            }
                            return 0;
                        }
                    }, true);
                }
                break;
            
            default:
                break;
        }
    }

    /**
     * Receives replies to requests sent with this fragment as listener; codes other than 20006 and
     * 30001 are ignored, and 0 is returned in every case.
     */
    @Override
    public int excute(int notificationCode, int errcode, String errdescription, int seq, long arg, Object params)
    {
        switch (notificationCode)
        {
            case 20006:
            {
                // Closes the progress dialog opened by the follow tap, whether the request
                // succeeded or failed.
                if (mProgressDialog != null)
                {
                    mProgressDialog.dismiss();
                }
                
                if (errcode == 0)
                {
                    // The relation is read again after success so the button reflects the state
                    // the reply left, not the state before the tap.
                    long relationType = mCurrentUser.getRelationshipChain().getRelationWithSomeBody(mUser.getAccount().getUserid());
                    refreshFollow(relationType);
                }
                else if (errcode == 5)
                {
                    Toasts.showToast(getActivity(), R.string.FollowExceed, Toast.LENGTH_SHORT);
                }
                else
                {
                    Toasts.showToast(getActivity(), R.string.FollowFailure, Toast.LENGTH_SHORT);
                }
                break;
            }
    
            case 30001:
            {
                // params must be a MessageArgument for this code; only replies with arg1 equal to
                // 5, the private album share, show a toast.
                MessageArgument argument = (MessageArgument)params;
                if (argument.arg1 == 5L)
                {
                    if (errcode == 0)
                    {
                        Toasts.showToast(getActivity(), R.string.PrivateSendToast, Toast.LENGTH_LONG);
                        
                    }
                    else
                    {
                        Toasts.showToast(getActivity(), R.string.ModifyFailed, Toast.LENGTH_SHORT);
                    }
                }
                break;
            }
            default:
                break;
        }
        
        return 0;
    }
    
    /**
     * With bit 8 set, follow is disabled and its label shows the followed text in the disabled
     * colour; otherwise it is enabled with the normal label.
     */
    private void refreshFollow(long relationType)
    {
        // getString and getResources need an attached fragment, so nothing is touched when a reply
        // arrives after detaching; the same guard is used in enableView, disableView and
        // refreshPrivateAlbum.
        if (getActivity() != null)
        {
            if ((relationType & 8L) == 8L)
            {
                mFuncFollow.setEnabled(false);
                mTextFollow.setText(getString(R.string.FollowToast));
                mTextFollow.setTextColor(getResources().getColor(R.color.guest_nav_text_disable));
            }
            else
            {
                mFuncFollow.setEnabled(true);
                mTextFollow.setTextColor(getResources().getColor(R.color.guest_nav_text));
                mTextFollow.setText(getString(R.string.Follow));
            }
        }
    }
    
    /**
     * enableView and disableView switch only report and flower, pairing each button's enabled
     * state with its label colour; follow and share are left alone.
     */
    private void enableView()
    {
        if (getActivity() != null)
        {
            mFuncReport.setEnabled(true);
            mTextReport.setTextColor(getResources().getColor(R.color.guest_nav_text));
            mFuncFlower.setEnabled(true);
            mTextFlower.setTextColor(getResources().getColor(R.color.guest_nav_text));
        }
    }
    
    private void disableView()
    {
        if (getActivity() != null)
        {
            mFuncReport.setEnabled(false);
            mTextReport.setTextColor(getResources().getColor(R.color.guest_nav_text_disable));
            mFuncFlower.setEnabled(false);
            mTextFlower.setTextColor(getResources().getColor(R.color.guest_nav_text_disable));
        }
    }
    
    /**
     * For another user, bit 0x10 makes the share label read as the view text and a clear bit as
     * the share text; for the current user's own photos it always reads as the view text.
     */
    public void refreshPrivateAlbum(long relationType)
    {
        if (getActivity() != null)
        {
            if (mCurrentUser.getAccount().getUserid() != mUser.getAccount().getUserid())
            {
                if ((relationType & 0x10L) == 16L)
                {
                    mTextShare.setText(getActivity().getString(R.string.PrivateView));
                }
                else
                {
                    mTextShare.setText(getActivity().getString(R.string.PrivateShare));
                }
            }
            else
            {
                mTextShare.setText(getActivity().getString(R.string.PrivateView));
            }
        }
    }
}
