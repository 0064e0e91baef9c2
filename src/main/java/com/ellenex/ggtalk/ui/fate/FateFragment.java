/*
 * Shows a list of fate entries whose header is an auto-advancing banner of the recommended
 * entries, and hides or shows the title bar based on vertical fling speed. onCreateView gets the
 * logged-in user's FateManager, wires the views and listeners, and requests the list. initData
 * runs either when that request returns 0 at once or when excute gets notification 20016 with
 * errcode 0, and it rebuilds the list adapter, the banner pages and the indicator dots. A task
 * scheduled in onStart advances the static currentItemIndex every four seconds unless the banner
 * is touched, and posts to mHandler, which moves the pager. Tapping an entry opens the screen that
 * forwardDetail picks from its URL and type.
 */
package com.ellenex.ggtalk.ui.fate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ellenex.ggtalk.BaseNavFragment;
import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.Fate;
import com.ellenex.ggtalk.model.FateManager;
import com.ellenex.ggtalk.model.INotificationListener;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserManager;
import com.ellenex.ggtalk.view.SelectivelyTitleBarView;
import com.ellenex.util.AutoFitProxy;
import com.ellenex.util.ScreenUtil;
import com.ellenex.util.ThemeManager;
import com.ellenex.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class FateFragment extends BaseNavFragment implements  SelectivelyTitleBarView.OnTitleBarAnimListener, INotificationListener, View.OnTouchListener{
	
	public static final int MSG_PHOTO_CHANGE = 1;
	public static final int PHOTO_CHANGE_TIME = 1000;
	public static final String GAME_PLANE = "Plane";
	public static final String GAME_BEAR = "bear";
	/**
	 * URL value that sends an entry to TinderActivity; the list row with this URL also gets the
	 * count badge kept in tinderNumView.
	 */
	public static final String GAME_YJQX = "yjqx";
	
	/**
	 * Index of the recommended item, from 0, not the pager page; the page is this index + 1. Being
	 * static, it is shared by every instance and survives removeInstance.
	 */
	static int currentItemIndex = 0;//viewPager当前坐标 
	
	/**
	 * Single instance handed out by getInstance and cleared by removeInstance.
	 */
	private static BaseNavFragment frag = null;
	
	/**
	 * Created anew in each onStart and shut down in onStop, since a shut-down executor cannot take
	 * new tasks.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	
	public FateManager mFateManager; 
	
	private ViewPager mViewPager;
	private ListView mListView;
	
	private View mFateRecView;
	private ViewGroup mViewGroup;
	
	/**
	 * One indicator dot per recommended entry, rebuilt in initData; dot i belongs to mRecFates
	 * item i.
	 */
	private ImageView [] imageViews = null;  
    private ImageView imageView = null;  		//滚动圆点，创建都要创建一对滚动对象
	
	private ArrayList<Fate> mFateList; 			//fateList
	/**
	 * Entries whose recommend flag is nonzero, in list order; its size is the modulus for the
	 * page-to-item maths and the scroll task.
	 */
	private ArrayList<Fate> mRecFates;			//fateRecommendList
	
	private AutoFitProxy mAutoFitProxy;
	private LayoutInflater mInflater;
	
	private GameListAdapter mGameListAdapter;
	
	private DisplayImageOptions mDefaultOptions2;
	
	/**
	 * Banner pages built by ImageAdapter: recommended count + 2 when there are two or more, 1 for
	 * a single entry, 0 for none.
	 */
	private LinkedList<View> mViews;
	
	/**
	 * Title height in pixels scaled from 150 design units; used as the list's top padding when the
	 * title is shown, and half of it when it animates in.
	 */
	private int mTitleHeight;					//titlebar高度
	/**
	 * Concubine list size minus one; the badge shows only when this is above 0.
	 */
	int gTinderNum;
	
	/**
	 * Badge of the row whose URL equals GAME_YJQX, captured by the adapter when that row is bound,
	 * so onResume and excute can update it; null until then.
	 */
	private TextView tinderNumView;
	
	private boolean isTouch = false;			//true时触摸，轮播图停止第一次，在做动作
	
	private User mCurrentUser;
	private ThemeManager mThemeManager;
	
	private int mWidth = 0;
	
	/**
	 * Run by the executor at a fixed rate from onStart.
	 */
	Runnable task1 = new ScrollTask();
	
	/**
	 * Creates the instance on the first call and returns the same one afterwards, until
	 * removeInstance clears it.
	 */
	public static BaseNavFragment getInstance() {
		if (frag == null) {
			frag = new FateFragment();
		}
		return frag;
	}

	public static void removeInstance() {
		frag = null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
			
		// Set here, before onCreateView, because the list and pager adapters inflate rows with
		// mInflater and scale them with mAutoFitProxy.
		mInflater = LayoutInflater.from(activity);
		mAutoFitProxy = new AutoFitProxy(activity);
		mWidth = ScreenUtil.getScreenWidth(activity.getWindowManager());
		
		// Caches images on disk and in memory, decodes as RGB_565 to use half the memory of
		// ARGB_8888, and shows the same default drawable while loading and on failure.
		mDefaultOptions2 = new DisplayImageOptions.Builder()
        .cacheOnDisk(true).cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
        .showImageOnFail(R.drawable.bg_yuanfen_moren)
        .showImageOnLoading(R.drawable.bg_yuanfen_moren).bitmapConfig(Bitmap.Config.RGB_565)
        .build();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.frag_fate, null, false);
		// Banner header is inflated on its own; findView adds it to the list as a header.
		mFateRecView = inflater.inflate(R.layout.view_fate_recommand, null, false);

		// A user must be logged in here; the fate manager comes from that user.
		mCurrentUser = UserManager.shareInstance().getCurrentLoginUser();
		mFateManager = mCurrentUser.getFateManager();
		
		// Starts empty so the scroll task begun in onStart does nothing until data arrives.
		mRecFates = new ArrayList<Fate>();
		findView(view);
		
		autofit();
		
		setListener();
		
		// May call initData right away if the manager already has the list.
		reqFateList();
		return view;
	}

	
	private void findView(View view){
		// The pager and the dot group live in the header view, not in the fragment root.
		mViewPager = (ViewPager) mFateRecView.findViewById(R.id.view_pager);
		mListView = (ListView) view.findViewById(R.id.fate_list);
		mViewGroup = (ViewGroup) mFateRecView.findViewById(R.id.viewGroup);
		
		// The header takes list position 0, so every row is one position later than its index in
		// mFateList.
		mListView.addHeaderView(mFateRecView);
		
		mTitleBar = (SelectivelyTitleBarView) view
				.findViewById(R.id.fate_titlebarview);
		mTitleBar.getTitleBar().updateTitleText(getString(R.string.Fate));
	}
	
	 /**
	     * 自适应屏幕
	     */
	private void autofit(){
		
		// Design-unit values, converted to screen pixels by AutoFitProxy.
		mTitleHeight = mAutoFitProxy.getFitHValue(150);
		mAutoFitProxy.autoFitHeight(mViewPager, 490);
		mAutoFitProxy.autoFitPadding(mListView, 0, 150, 0, 0);
	}
	
	private void setListener(){
		//设置Titlebar监听接口
		mTitleBar.setOnTitleBarAnimListener(this);
		mListView.setOnTouchListener(this);
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Page p shows item p - 1 of the wrap-around list (page 0 is the copy of the last).
				int item = (position + mRecFates.size() - 1) % mRecFates.size();
				// With 3 recommended entries, page 0 gives item (0 + 2) % 3 = 2 and page 4 gives 6
				// % 3 = 0; only that item's dot is lit.
				for(int i=0; i < imageViews.length; i++){  
	                //spot相当于底部的那几个灰色小图标  
					if (item != i){  
	                    imageViews[i].setBackgroundResource(R.drawable.bg_fate_rolling2);  
	                }else{  
	                    imageViews[item].setBackgroundResource(R.drawable.bg_fate_rolling1);  
	                }  
				}
				
				// With 3 entries the pages are 0 to 4; landing on copy page 0 jumps to page 3, and
				// landing on copy page 4 jumps to page 1. The jump has no animation, so the loop
				// looks endless. Skipped for a single page, which has no copies.
				if (mViews.size() > 1){
					
					if (position < 1) {
						int size = mRecFates.size();
						mViewPager.setCurrentItem(size, false);
					} else if (position > mRecFates.size()) {
						mViewPager.setCurrentItem(1, false);
					}
						
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			
		});
		// Returns false so the pager still gets the swipe; the flag only pauses the auto-advance
		// from down or move until up.
		mViewPager.setOnTouchListener(new View.OnTouchListener() {  
			   
            @Override  
            public boolean onTouch(View v, MotionEvent event) {  
                switch (event.getAction()) {  // 手动状态下
               
                case MotionEvent.ACTION_DOWN:  
                case MotionEvent.ACTION_MOVE:  
                    //暂停自动轮播  
                	isTouch = true;  
                    break;  
                case MotionEvent.ACTION_UP:  
                    //恢复自动轮播
                    isTouch = false;  
                    break;  
                }  
                return false;  
            }  
        });  
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				//list头部有个轮播图，position边+1，防止下标越界
				if (position < 1) {
					return;
				}
				// Entries with skip flag 1 open a detail screen; flag 0 does nothing.
				Fate fate = mFateList.get(position - 1);
				if(fate.getFateIsSkip() == 1){
					forwardDetail(fate);
				}else if(fate.getFateIsSkip() == 0){
					
				}
			}
		});
	}
	
	/**
	 * Registers this fragment as the listener. A result of 0 means the data is ready now, so
	 * loading ends and initData runs here; otherwise excute does it when notification 20016
	 * arrives.
	 */
	private void reqFateList(){
		if(mTitleBar != null){
			mTitleBar.getTitleBar().showLoading();
		}
		int result = mFateManager.ReqFateList(1,1,this);
		if(result == 0){
			if(mTitleBar != null){
				mTitleBar.getTitleBar().finishLoading();
			}
			initData();
		}
	}
	
	/**
	 * Picks one of three routes: the GAME_YJQX URL opens TinderActivity, type 4 opens an ad page
	 * with the entry's URL and name, and all others open GameDetailActivity with the Fate as the
	 * "data" extra.
	 */
	private void forwardDetail(Fate fate){
		String url = fate.getFateUrl();
		if (GAME_YJQX.equals(url)){
			
			// Logs two analytics events before the tinder screen opens.
			MobclickAgent.onEvent(getActivity(), "App_Gtinder_Entered");
			MobclickAgent.onEvent(getActivity(), "App_From_FateList");
			
			Intent tinderIntent = new Intent(getActivity(),TinderActivity.class);
			startActivityAnim(tinderIntent);
		}else{
			
			if(fate.getFateType() == 4){
				Utils.startADActivity(getActivity(), fate.getFateUrl(), fate.getFateName());
			}else{
				
				Intent intent = new Intent(getActivity(),GameDetailActivity.class);
				intent.putExtra("data", fate);
				startActivityAnim(intent);
			}
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(hidden){
			if(mHandler != null){
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop(){
		// shutdown stops later periodic runs of the scroll task while the fragment is not visible;
		// onStart makes a new executor.
		scheduledExecutorService.shutdown(); 
		super.onStop();
	}

	@Override
	public void onStart() {
		// 显示出来后，每四秒钟切换一次图片显示 
		scheduledExecutorService = Executors.newScheduledThreadPool(3);
		scheduledExecutorService.scheduleAtFixedRate(task1,1, 4, TimeUnit.SECONDS); 
		super.onStart();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Example: a list of 3 shows "2". A list of 1 gives 0, so the badge is hidden and the list
		// is requested again; excute shows the badge when reply 20301 arrives.
		gTinderNum = mCurrentUser.getUserGtinder().getConcubineList().size() - 1;
		if(tinderNumView != null){
			
			if(gTinderNum > 0){
				
				tinderNumView.setText("" + gTinderNum);
				tinderNumView.setVisibility(View.VISIBLE);
			}else{
				
				mCurrentUser.getUserGtinder().ReqConcubineList(this,0);
				tinderNumView.setVisibility(View.INVISIBLE);
			}
		}
		
	}
	   /*
	    * 按字符累加像素宽度，超过340时返回前一个字符的下标，否则返回最后一个字符的下标
	    */
		public static int getStringWidth(Paint paint,String str) {  
		    int iRet = 0;  
		    if (str != null && str.length() > 0) {  
		        int len = str.length();  
		        float[] widths = new float[len];  
		        paint.getTextWidths(str, widths);  
		        // The result is a character index, not a width. Widths 100, 120 and 130 give sums
		        // of 100, 220 and 350; the sum passes 340 at j = 2, so 1 is returned. Null or
		        // empty input returns 0.
		        for (int j = 0; j < len; j++) {  
		            iRet += (int) Math.ceil(widths[j]);  
		            if (iRet > 340){
		            	if (j > 0){
		            		iRet = j - 1;
		            		return iRet;
		            	}
		            }	
		        }  
		        iRet = len - 1;
		    }  
		    return iRet;  
		   
		}
	//滚动消息
	@SuppressLint("HandlerLeak") 
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			mViewPager.setCurrentItem(currentItemIndex + 1);// 切换当前显示的图片 (item i is on page i + 1)
			
			//控制掌上上色状态
			for(int i=0;i<imageViews.length;i++){  
                    if (currentItemIndex != i){  
                        imageViews[i].setBackgroundResource(R.drawable.bg_fate_rolling2);  
                    }else{  
                        imageViews[currentItemIndex].setBackgroundResource(R.drawable.bg_fate_rolling1);  
                    }  
            }
		}
	};
	
	/**
	    * 轮播切换任务 
	    */ 
	    private class ScrollTask implements Runnable { 
	    	
	    	@Override 
	    	public void run() { 
	    		synchronized (mViewPager) { 
	    			// Skips the step while the banner is touched or while there are no recommended
	    			// entries, so the modulo below never divides by zero.
	    			if(!isTouch && mRecFates.size() > 0){
	    				// Wraps to 0 after the last item. With 5 recommended fates, index 4 advances
	    				// to 0. The field is static, so every instance shares it.
	    				currentItemIndex = (currentItemIndex + 1) % mRecFates.size(); 
	    				mHandler.obtainMessage().sendToTarget(); // 通过Handler切换图片 
	    			}
	    		}
	    	} 
	    }

		/**
		 * Scale animations are ignored. When the title shows, the navigation is told to show. When
		 * it hides and the header is still first, the list scrolls back to the top if the header's
		 * hidden part is at most half its height. Either way the top padding goes back to the full
		 * title height.
		 */
		@Override
		public void onTitleBarAnimFinish(boolean start, boolean isScale) {
			/* 若是拉伸, 不作回调 */
			if(!isScale){
				if (start) {
					mHideListener.onNavShow();
				} else {
					if (mListView.getFirstVisiblePosition() == 0) {
						View c = mListView.getChildAt(0);
						//当listview-padding小于文字一半时,让文字全部显示
						if (mListView.getPaddingTop() - c.getTop() <= c.getHeight() / 2) {
							mListView.smoothScrollToPosition(0);
						} 
					}
				}
				mListView.setPadding(0, mTitleHeight, 0, 0);
			}
		}
		
		/**
		 * listview适配器
		 *
		 */
		private class GameListAdapter extends BaseAdapter {

			/**
			 * Holds the list it was given, which is the manager's fate list set in initData.
			 */
			private ArrayList<Fate> fateList;

			public GameListAdapter(ArrayList<Fate> fateList) {
				this.fateList = fateList;
			}
			
			@Override
			public int getCount() {
				return fateList.size();
			}

			@Override
			public Object getItem(int position) {
				return fateList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}
			
			class Holder {
				ImageView imgPhoto;
				ImageView imgDivider;
				ImageView imgArrow;
				TextView textName;
				TextView textNum;
				TextView textContent;
				View titleContaier;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				Holder holder = null;
				// Inflates and scales a row only when there is no view to recycle; a recycled row
				// reuses the Holder kept in its tag.
				if (convertView == null){
					
					convertView = mInflater.inflate(R.layout.item_fate_gamelist,
							null);
					AbsListView.LayoutParams params = new AbsListView.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					convertView.setLayoutParams(params);
					
					holder = new Holder();
					
					//首次创建时查找控件并缓存到Holder
					holder.imgPhoto = (ImageView) convertView
							.findViewById(R.id.item_fate_gamelist_photo);
					holder.textName = (TextView) convertView
							.findViewById(R.id.item_fate_gamelist_name);
					holder.textNum = (TextView) convertView
							.findViewById(R.id.item_fate_gamelist_num);
					holder.textContent = (TextView) convertView
							.findViewById(R.id.item_fate_gamelist_content);
					holder.imgArrow = (ImageView) convertView
							.findViewById(R.id.item_fate_gamelist_arrow);
					holder.imgDivider = (ImageView) convertView
							.findViewById(R.id.item_fate_gamelist_divider);
					holder.titleContaier = convertView.findViewById(R.id.item_fate_gamelist_titlecontainer);
					
					// Sizes in design units, scaled by AutoFitProxy as in autofit.
					mAutoFitProxy.autoFitTextSize(holder.textName, 42f);
					mAutoFitProxy.autoFitHeight(convertView, 310);
					mAutoFitProxy.autoFitSize(holder.imgPhoto, 238, 238, true);
					mAutoFitProxy.autoFitMargin(holder.imgPhoto, 35, 35, 35, 35);
					mAutoFitProxy.autoFitMargin(holder.titleContaier, 0, 70, 20, 30);
					mAutoFitProxy.autoFitSize(holder.imgDivider, 1080, 2, true);
					mAutoFitProxy.autoFitTextSize(holder.textNum, 32f);
					mAutoFitProxy.autoFitPadding(holder.textNum, 10, 0, 10, 0);
					mAutoFitProxy.autoFitMargin(holder.imgArrow, 0, 0, 70, 0);
					mAutoFitProxy.autoFitWidth(holder.textContent, 570);
					mAutoFitProxy.autoFitTextSize(holder.textContent, 32f);
					
					convertView.setTag(holder);
				}else{
					holder = (Holder) convertView.getTag();
				}
				
				// The last row hides its divider.
				if(position == fateList.size() - 1){
					holder.imgDivider.setVisibility(View.GONE);
				}else{
					holder.imgDivider.setVisibility(View.VISIBLE);
				}
				
				Fate fate = fateList.get(position);
				
				//设置标题
				holder.textName.setText(fate.getFateName());
				
				//设置内容
				String [] msgStr = fate.getFateMsg();
				if(msgStr != null){
					// Picks a random message on every bind, so a row's text can change when it is
					// bound again while scrolling.
					Random random = new Random();
					int i = random.nextInt(msgStr.length);
					holder.textContent.setText(msgStr[i]);
				}
				
				//设置签签到游戏所需的角标
				holder.textNum.setVisibility(View.INVISIBLE);
				String fateForwardUrl = fate.getFateUrl();
				if(fateForwardUrl != "" && GAME_YJQX.equals(fateForwardUrl)){
					
					tinderNumView = holder.textNum;
					// The count is read only when the last concubine request ended with result 0;
					// the badge shows the size minus one when that is above 0.
					int result = mCurrentUser.getUserGtinder().getGtinderReqResult();
					if(result == 0){
						
						int num = mCurrentUser.getUserGtinder().getConcubineList().size() - 1;
						if(num > 0){
							
							holder.textNum.setVisibility(View.VISIBLE);
							holder.textNum.setText("" + num);
						}
					}
				}
				
				//设置图片
				String tempUrl = "http://file.app-host.example:8080/file/download4?fid=" + fate.getFateFid();
				ImageLoader.getInstance().displayImage(tempUrl, holder.imgPhoto, mDefaultOptions2);
				return convertView;
			}

		}
		
		/**
		 * 轮播图适配器
		 *
		 */
		private class ImageAdapter extends PagerAdapter {
			
			/**
			 * Builds the pages once into mViews. For recommended A, B and C the pages are [C, A,
			 * B, C, A]; a single entry gives just [A], and an empty list gives no pages. Each
			 * page's click goes to its own entry.
			 */
			public ImageAdapter(ArrayList<Fate> mFateLists, LinkedList<View> mViews){
				
				View imageLayout = mInflater.inflate(R.layout.item_pager_game, null);
				ImageView view = (ImageView) imageLayout.findViewById(R.id.pager_game_img);
				
				if (mFateLists != null && mFateLists.size() > 0){
					
					final Fate fate = mFateLists.get(mFateLists.size() - 1);
					String currentItem = "http://file.app-host.example:8080/file/download4?fid=" + fate.getFateRecFid();
					setImageViewResouces(currentItem, view);

					imageLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							setViewPagerClickListener(fate);
						}
					});
					mViews.add(imageLayout);
					
					if (mFateLists.size() > 1){
						
						for(final Fate f : mFateLists){
							
							imageLayout = mInflater.inflate(R.layout.item_pager_game, null);
							ImageView view1 = (ImageView) imageLayout.findViewById(R.id.pager_game_img);
							String currentItem1 = "http://file.app-host.example:8080/file/download4?fid=" + f.getFateRecFid();
							setImageViewResouces(currentItem1, view1);

							imageLayout.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									setViewPagerClickListener(f);
								}
							});
							mViews.add(imageLayout);
						}	
						
						final Fate fate2 = mFateLists.get(0);
						imageLayout = mInflater.inflate(R.layout.item_pager_game, null);
						ImageView view1 = (ImageView) imageLayout.findViewById(R.id.pager_game_img);
						String currentItem2 = "http://file.app-host.example:8080/file/download4?fid=" + fate2.getFateRecFid();
						setImageViewResouces(currentItem2, view1);

						imageLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								setViewPagerClickListener(fate2);
							}
						});
						mViews.add(imageLayout);
					}
				}
			}
			
			/**
			 * Only entries with skip flag 1 react to a banner tap.
			 */
			public void setViewPagerClickListener(Fate fate){
				if (fate.getFateIsSkip() == 1){

					forwardDetail(fate);

				}
			}
			
			@Override
			public int getCount() {
				return mViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				((ViewPager) container).removeView(mViews.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Pages come from mViews and are kept there after destroyItem removes them, so the
				// same view is added back to the container when it is needed again.
				View imageLayout = mViews.get(position);
				container.addView(imageLayout);
				return imageLayout;
			}

		}
		
		/**
		 * 20016 is the fate list reply and rebuilds the screen when errcode is 0; 20301 is the
		 * concubine list reply and updates the badge. The return value is always 0.
		 */
		@Override
		public int excute(int notificationCode, int errcode,
				String errdescription, int seq, long argument, Object params) {
			
			if(notificationCode == 20016){
				if(errcode == 0){
					
					if(mTitleBar != null){
						mTitleBar.getTitleBar().finishLoading();
					}
					initData();
				}
			}else if(notificationCode == 20301){
				
				if(errcode == 0){
					gTinderNum = mCurrentUser.getUserGtinder().getConcubineList().size() - 1;
					if(gTinderNum > 0 && tinderNumView != null){
						tinderNumView.setText("" + gTinderNum);
						tinderNumView.setVisibility(View.VISIBLE);
					}
				}
			}
			return 0;
		}
		
		@Override
		public void resetView() {
			super.resetView();
			mListView.smoothScrollToPosition(0);
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
		}
		
		/**
		 * Passes the screen width from onAttach to the image helper.
		 */
		void setImageViewResouces(String url, ImageView imgView){
			Utils.showFateBigImageUrl(getResources(), url, imgView, mWidth);
		}

		/**
		 * Halves the top padding while the title animates in, then tells the navigation to hide.
		 */
		private void animTextTitleIn(){
			mListView.setPadding(0, mTitleHeight / 2, 0, 0);
			mTitleBar.animTitleBarIn();
			if(mHideListener != null){
				mHideListener.onNavHide();
			}
		}
		
		
		private void animTextTitleOut(){
			mTitleBar.animTitleBarOut();
		}
		
		/**
		 * Runs after each successful list load, including loads started by refreshView, and
		 * rebuilds the adapter, the recommended list, the banner pages and the dots from scratch.
		 */
		private void initData(){
			 mFateList = mFateManager.getFateList();
			 mGameListAdapter = new GameListAdapter(mFateList);
			 mListView.setAdapter(mGameListAdapter);
			 mListView.setDivider(null);
			 
			 //寻找推荐item
			 int listSize = mFateList.size();
	         mRecFates = new ArrayList<Fate>(listSize);
	         for (int i = 0; i < listSize; i++) {
	        	 Fate mFate = mFateList.get(i);
	        	 if (mFate.getFateIsRecommend() != 0 ){
	        		 mRecFates.add(mFate);
	             }
	         }
	       //将这个布局加入其中
			 mViews = new LinkedList<View>();
	         int size = mRecFates.size();
			 mViewPager.setAdapter(new ImageAdapter(mRecFates, mViews));
			 
			 
			 imageViews = new ImageView[size];
			 
			 mAutoFitProxy.autoFitMargin(mViewGroup, 0, 0, 0, 0);
			 // Removes the old dots before new ones are added for the current recommended count.
			 mViewGroup.removeAllViews();
				//循环加入点点图片组 
	         for(int i=0;i < size; i++){  
	        	 imageView = new ImageView(getActivity());  
	        	 LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        	 imageView.setLayoutParams(params2);
	        	 mAutoFitProxy.autoFitSize(imageView, 30, 30, true);
	        	 mAutoFitProxy.autoFitMargin(imageView, 32, 16, 0, 16);
	        	 
	             imageViews[i] = imageView;  
	             if(i==0){  
	                 //默认选中第一张图片  
	            	 imageViews[i].setBackgroundResource(R.drawable.bg_fate_rolling1); 
	             }else{  
	                 imageViews[i].setBackgroundResource(R.drawable.bg_fate_rolling2);  
	             }
	             
	             mViewGroup.addView(imageViews[i]);
	         }
	         // Starts on the first item, not on the copy of the last before it.
	         mViewPager.setCurrentItem(1, false);
		}

		/**
		 * Watches vertical speed on the list. computeCurrentVelocity(1000) gives pixels per
		 * second, and negative values mean upward. On up, mVelocityY still holds the last move's
		 * value: below -1000 runs animTextTitleIn and hides the navigation, and above 1500 brings
		 * the title back and shows the navigation. Returns false so the list still scrolls.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			float mCurY = 0;
			
	    	acquireVelocityTracker(event);
			
			final VelocityTracker verTracker = mVelocityTracker;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mCurY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				releaseVelocityTracker();
				
				if(mVelocityY < -1000){
					animTextTitleIn();
					if(mHideListener != null){
						mHideListener.onNavHide();
					}
				}
				if (mVelocityY > 1500) {
					animTextTitleOut();
					if(mHideListener != null){
						mHideListener.onNavShow();
					}
				}
				
				break;
			case MotionEvent.ACTION_MOVE:				
				verTracker.computeCurrentVelocity(1000);
				
				mVelocityY = verTracker.getYVelocity();
				
				float gap = event.getY() - mCurY;
				
				if(gap > 0 ){
					if(mListView.getFirstVisiblePosition() == 0){
					}
				}else if(gap < 0){
					if(mVelocityY < -1000){
						animTextTitleOut();
						if(mHideListener != null){
							mHideListener.onNavHide();
						}
					}
				}
				mCurY = event.getY();
				
				break;
			}
			
			return false;
		}
		
		/**
		 * Reads the current user and manager again before requesting, so a change of logged-in
		 * user takes effect.
		 */
		@Override
		public void refreshView() {
			mCurrentUser = UserManager.shareInstance().getCurrentLoginUser();
			mFateManager = mCurrentUser.getFateManager(); 
			reqFateList();
		}
}
