/*
 * Builds a title bar with three tappable parts (left, title, right), a drop-down option list, a
 * tap-to-close background, a stick button and a notification strip. Styled attributes supply the
 * starting texts, drawables and stick visibility at construction. init(TitleBarItemState) must be
 * called before the menus work, because every click handler uses that state for adapters, saved
 * indexes and title text. Opening the list goes through showAnim and closing it through
 * showDissmissAnim, with isItemShow making each a no-op when repeated. Separately, the user's
 * system notifications are shown one at a time, each sliding in and then being dropped after a
 * delay.
 */
package com.ellenex.ggtalk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.ChatMessage;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.state.FindTitleItemState;
import com.ellenex.ggtalk.state.TitleBarItemState;
import com.ellenex.util.AudioUtil;
import com.ellenex.util.AutoFitProxy;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class SelectivelyTitleBarView extends SkinnableLayout {

	// 节点高度
	public static final int P_HEIGHT = 250;
	// 时间
	private static int ANIM_DURATION = 500;

	/**
	 * Milliseconds from the start of a notification's slide-in until its dismissal is posted.
	 */
	private static int DISMISS_DURATION = 2000;
	// 点击类型
	private int type = 0;

	private AutoFitProxy mAutofitProxy;
	// 是否在缩放
	private boolean iScale = false;
	// titlebar 动画回调
	private OnTitleBarAnimListener mTitleBarAnimListener;
	// 是否处在通知中
	private boolean mIsNotify = false;
	private RelativeLayout mTitleBarRoot;
	// titlebar
	private MenuTitleBarLayout mTitleBar;
	// 左边文字
	private String mStrLeft = "";
	// 中间文字
	private String mStrTitle = "";
	// 右侧文字
	private String mStrRight = "";

	// 选项列表
	private ListView mListItems;

	// 选项列表高度
	private int mListHeight = 0;

	// titlebar的点击的回调
	private OnTitleBarItemClickListener mItemClickListener;

	// 是否选择项显示
	private boolean isItemShow = false;

	private View mClearView;

	// TitleBar的State
	private TitleBarItemState mTitleBarState;

	public ImageButton mBtnStick;

	// 左边drawables
	private Drawable mLeftDrawableLeft;
	private Drawable mLeftDrawableRight;

	// 中间drawables
	private Drawable mTitleDrawableLeft;
	private Drawable mTitleDrawableRight;

	// 右侧drawables
	private Drawable mRightDrawableLeft;
	private Drawable mRightDrawableRight;

	private View mViewNotify;

	private TextView mTextNotify;

	private User mCurrentUser;

	public User getCurrentUser() {
		return mCurrentUser;
	}

	public void setCurrentUser(User currentUser) {
		this.mCurrentUser = currentUser;
	}

	// 消失的标记hander
	Handler hander = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			notifyDismiss((ChatMessage) msg.obj);
		}

	};
	// 是否显示stick标记
	private boolean mStickVisbility = true;

	public SelectivelyTitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// Start time for the construction duration logged under the "time" tag at the end.
		long t = System.currentTimeMillis();

		mAutofitProxy = new AutoFitProxy(context);

		// With no attributes the strings stay empty and the drawables null.
		if (attrs != null) {
			final TypedArray ta = context.obtainStyledAttributes(attrs,
					R.styleable.SelectivelyTitleBarView);
			// The numbers are positions in the SelectivelyTitleBarView styleable array; getString
			// returns null for an attribute that is not set, hence the null checks below.
			mStickVisbility = ta.getBoolean(9, true);
			mStrLeft = ta.getString(1);
			mStrTitle = ta.getString(0);
			mStrRight = ta.getString(2);

			// 左侧drawables
			mLeftDrawableLeft = ta.getDrawable(5);
			mLeftDrawableRight = ta.getDrawable(6);

			// 中间drawables
			mTitleDrawableLeft = ta.getDrawable(3);
			mTitleDrawableRight = ta.getDrawable(4);

			// 右侧drawables
			mRightDrawableLeft = ta.getDrawable(7);
			mRightDrawableRight = ta.getDrawable(8);
			ta.recycle();
		}

		// Inflated with attachToRoot true, so the returned view is this layout and the lookups
		// search its new children.
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_titlebar_selectively, this, true);
		mTitleBar = (MenuTitleBarLayout) view
				.findViewById(R.id.titlebar_selectively_bar);
		mTitleBarRoot = (RelativeLayout) view
				.findViewById(R.id.titlebar_selectively_bar_root);
		mAutofitProxy.autoFitHeight(mTitleBar, 150);

		mBtnStick = (ImageButton) view
				.findViewById(R.id.titlebar_selectively_stick);
		mAutofitProxy.autoFitHeight(mBtnStick, 20);
		mAutofitProxy.autoFitWidth(mBtnStick, 265);

		mListItems = (ListView) view
				.findViewById(R.id.titlebar_selectively_list);
		mListItems.setOverScrollMode(View.OVER_SCROLL_NEVER);

		mClearView = (View) view.findViewById(R.id.titlebar_selectively_bg);
		// Hidden until the fade-in listener makes it visible at the start of showAnim's animation.
		mClearView.setVisibility(View.GONE);

		if(mStickVisbility){
			mBtnStick.setVisibility(View.VISIBLE);
			mTitleBar.getImageArrow().setVisibility(View.VISIBLE);
		}else{
			mBtnStick.setVisibility(View.GONE);
			mTitleBar.getImageArrow().setVisibility(View.GONE);
		}
		
		mTitleBar.setTitleClickable(true);
		
		mViewNotify = findViewById(R.id.titlebar_selectively_notify);

		mTextNotify = (TextView) findViewById(R.id.notify_title);
		mAutofitProxy.autoFitHeight(mViewNotify, 100);
		mAutofitProxy.autoFitTextSize(mTextNotify, 32f);
		mAutofitProxy.autoFitPadding(mTextNotify, 15, 0, 0, 15);
		
		// 向上快速滑动列表时收起选项
		mListItems.setOnTouchListener(new OnTouchListener() {

			float downY = 0;

			VelocityTracker mVelocityTracker = null;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mVelocityTracker == null) {
					mVelocityTracker = VelocityTracker.obtain();
				}
				mVelocityTracker.addMovement(event);
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					// Units of 1000 give pixels per second. Example: down at y=400, up at y=150 at
					// -1200 px/s closes the list; the same move at -500 px/s does not.
					mVelocityTracker.computeCurrentVelocity(1000);
					float velocitY = mVelocityTracker.getYVelocity();
					float mgY = event.getY();
					if (mgY - downY < 0 && velocitY < -800 && isItemShow) {
						showDissmissAnim();
					}
					// The tracker is released on each up and a new one is obtained on the next
					// event.
					mVelocityTracker.clear();
					mVelocityTracker.recycle();
					mVelocityTracker = null;
					break;
				default:
					break;
				}
				// Returning false lets the ListView still scroll and deliver item clicks.
				return false;
			}
		});

		if (mStrLeft != null) {
			mTitleBar.updateLeftText(mStrLeft);
		}

		if (mStrTitle != null) {
			mTitleBar.updateTitleText(mStrTitle);
		}

		if (mStrRight != null) {
			mTitleBar.updateRightText(mStrRight);
		}

		// 设置左侧drawables
		if (mLeftDrawableLeft != null) {
			mTitleBar.setLeftDrawable(mLeftDrawableLeft, null, null, null);
		}
		if (mLeftDrawableRight != null) {
			mTitleBar.setLeftDrawable(null, null, mLeftDrawableRight, null);
		}

		// 设置中间drawables
		if (mTitleDrawableLeft != null) {
			mTitleBar.setTitleDrawable(mTitleDrawableLeft, null, null, null);
		}
		if (mTitleDrawableRight != null) {
			mTitleBar.setTitleDrawable(null, null, mTitleDrawableRight, null);
		}

		// 设置右侧drawables
		if (mRightDrawableLeft != null) {
			mTitleBar.setRightDrawable(mRightDrawableLeft, null, null, null);
		}
		if (mRightDrawableRight != null) {
			mTitleBar.setRightDrawable(null, null, mRightDrawableRight, null);
		}

		setListener();

		Log.i("time", (System.currentTimeMillis() - t) + "");
	}

	// 设置自定义布局
	public void setCustomView(View v) {
		// Clears every child of the bar root, then adds v as its only child.
		mTitleBarRoot.removeAllViews();
		mTitleBarRoot.addView(v);
	}

	public void setListener() {
		// Tapping the bar body closes the list and restores a shrunk bar; both calls do nothing
		// when already closed or unshrunk.
		mTitleBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mTitleBar.setIntercept(false);

				showDissmissAnim();
				animTitleBarOut();
			}
		});
	}

	/**
	 * Hooks this view to a state object; initTitle is called for parts 0, 1 and 2 in order.
	 */
	public void init(TitleBarItemState state) {

		mTitleBarState = state;

		mTitleBarState.initTitle(mTitleBar, 0);
		mTitleBarState.initTitle(mTitleBar, 1);
		mTitleBarState.initTitle(mTitleBar, 2);

		mClearView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isItemShow) {
					showDissmissAnim();
				}

			}
		});

		// Plain right tap: stores index 0 under type 2 and reports index 2 to the listener without
		// opening the list.
		mTitleBar.setRightOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setType(2);
				// 设置titlebar 点击位置索引
				mTitleBarState.saveIndex(type, 0);

				// 设置回调
				if (mItemClickListener != null) {
					mItemClickListener.onTitleBarItemClick(type, 2);
				}
			}
		});

		// The stick toggles the same title list as a title tap, using type 1.
		mBtnStick.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isItemShow) {
					showDissmissAnim();
				} else {
					setType(1);
					mTitleBarState.setTitleAdapter(mListItems);
					showAnim();
				}
			}
		});

		if (state.isLeftMenu()) {
			mTitleBar.setLeftOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (isItemShow) {
						showDissmissAnim();
					} else {
						setType(0);
						mTitleBarState.setLeftAdapter(mListItems);
						showAnim();
					}
				}

			});
		}

		if (state.isTitleMenu()) {
			mTitleBar.setTitleOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isItemShow) {
						showDissmissAnim();
					} else {
						setType(1);
						mTitleBarState.setTitleAdapter(mListItems);
						showAnim();
					}
				}
			});
		}

		// For a right menu the listener is told first, with index -1, then the list is filled from
		// the state's titles for index 0.
		if (state.isRightMenu()) {
			mTitleBar.setRightOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isItemShow) {
						showDissmissAnim();
					} else {
						setType(2);
						if (mItemClickListener != null) {
							mItemClickListener.onTitleBarItemClick(type, -1);
						}
						mTitleBarState.setRightAdapter(mListItems,
								state.getTitles(getContext(), 0));

						showAnim();
					}
				}
			});
		}

		// Stores the position under the current type before setTitle reads it, closes the list,
		// and then reports the pick.
		mListItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View arg1,
					int position, long arg3) {
				// 设置titlebar 点击位置索引
				mTitleBarState.saveIndex(type, position);

				setTitle(position);

				showDissmissAnim();

				// 设置回调
				if (mItemClickListener != null) {
					mItemClickListener.onTitleBarItemClick(type, position);
				}
			}
		});
	}

	/**
	 * Builds every row through the adapter with no recycled view, measures it unconstrained and
	 * sums the heights. Example: 4 rows of 120 px give 480; an empty list gives 0, so the slide
	 * moves no distance.
	 */
	private int getListHeight(ListView listview) {
		int totalHeight = 0;
		for (int i = 0; i < listview.getCount(); i++) {
			View listItem = listview.getAdapter().getView(i, null, listview);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		return totalHeight;
	}

	/**
	 * Disables clicks on all three parts until mAnimStickShow re-enables them at the end of the
	 * stick slide.
	 */
	private void showAnim() {
		if (!isItemShow) {

			AudioUtil.playAudio(getContext(), "menu.mp3");

			isItemShow = true;

			mTitleBar.setIntercept(true);
			mTitleBar.getImageArrow().setVisibility(View.GONE);
			mTitleBar.setTitleClickable(false);
			mTitleBar.setLeftClickable(false);
			mTitleBar.setRightClickable(false);

			mListItems.setVisibility(View.VISIBLE);

			// Measured after the list is made visible, from the adapter just set by the caller.
			mListHeight = getListHeight(mListItems);

			// 显示mClearView背景
			ViewPropertyAnimator.animate(mClearView).alpha(1f)
					.setDuration(ANIM_DURATION).setListener(mAnimClearViewShow);

			// listview动画
			TranslateAnimation tranAnim = new TranslateAnimation(0, 0,
					-mListHeight, 0);
			tranAnim.setDuration(ANIM_DURATION);
			mListItems.startAnimation(tranAnim);

			// mbtnstick动画
			TranslateAnimation tranAnim1 = new TranslateAnimation(0, 0,
					-mListHeight, 0);
			tranAnim1.setDuration(ANIM_DURATION);
			tranAnim1.setAnimationListener(mAnimStickShow);

			mBtnStick.startAnimation(tranAnim1);
		}
	}

	/**
	 * The flag is cleared first, so a repeat call during the animation does nothing.
	 */
	private void showDissmissAnim() {
		if (isItemShow) {

			isItemShow = false;

			mTitleBar.setIntercept(false);
			// Clicks stay off until mAnimStickDismiss ends.
			mTitleBar.setTitleClickable(false);
			mTitleBar.setLeftClickable(false);
			mTitleBar.setRightClickable(false);

			mListItems.setVisibility(View.GONE);

			// 隐藏mClearView动画
			ViewPropertyAnimator.animate(mClearView).alpha(0f)
					.setDuration(ANIM_DURATION)
					.setListener(mAnimClearViewDismiss);

			// listview 消失动画

			TranslateAnimation translateAnim = new TranslateAnimation(0, 0, 0,
					-mListHeight);
			translateAnim.setDuration(ANIM_DURATION);
			mListItems.startAnimation(translateAnim);

			// mbtnstick 消失动画
			TranslateAnimation tranAnim1 = new TranslateAnimation(0, 0,
					mListHeight, 0);
			tranAnim1.setDuration(ANIM_DURATION);
			tranAnim1.setAnimationListener(mAnimStickDismiss);

			mBtnStick.startAnimation(tranAnim1);

		}
	}

	/**
	 * After the fade-out the background is set GONE so it no longer catches taps.
	 */
	Animator.AnimatorListener mAnimClearViewDismiss = new Animator.AnimatorListener() {
		@Override
		public void onAnimationCancel(Animator arg0) {

		}

		@Override
		public void onAnimationEnd(Animator arg0) {
			mClearView.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animator arg0) {

		}

		@Override
		public void onAnimationStart(Animator arg0) {

		}

	};

	/**
	 * Makes the background visible as the fade-in begins.
	 */
	Animator.AnimatorListener mAnimClearViewShow = new Animator.AnimatorListener() {
		@Override
		public void onAnimationCancel(Animator arg0) {

		}

		@Override
		public void onAnimationEnd(Animator arg0) {

		}

		@Override
		public void onAnimationRepeat(Animator arg0) {

		}

		@Override
		public void onAnimationStart(Animator arg0) {
			mClearView.setVisibility(View.VISIBLE);

		}

	};

	Animation.AnimationListener mAnimStickShow = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation arg0) {

		}

		@Override
		public void onAnimationRepeat(Animation arg0) {

		}

		@Override
		public void onAnimationEnd(Animation arg0) {
			mTitleBar.setTitleClickable(true);
			mTitleBar.setLeftClickable(true);
			mTitleBar.setRightClickable(true);
		}

	};

	Animation.AnimationListener mAnimStickDismiss = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation arg0) {

		}

		@Override
		public void onAnimationRepeat(Animation arg0) {

		}

		// Clicks come back, and the arrow returns only when the stick itself is visible, matching
		// mStickVisbility.
		@Override
		public void onAnimationEnd(Animation arg0) {
			mTitleBar.setTitleClickable(true);
			mTitleBar.setLeftClickable(true);
			mTitleBar.setRightClickable(true);

			if (mBtnStick.getVisibility() == View.VISIBLE) {
				mTitleBar.getImageArrow().setVisibility(View.VISIBLE);
			}
		}

	};

	/**
	 * Uses the current type, so setType must run first, as the click handlers do.
	 */
	public void setTitle(int index) {
		mTitleBarState.setTitle(mTitleBar, getType(), index);
	}

	/**
	 * Shrinks the bar to half height pinned to its top edge and centred horizontally, squeezes the
	 * three texts to half width and fades the side texts over 300 ms; the stick and arrow vanish
	 * at once.
	 */
	public void animTitleBarIn() {

		if (!iScale) {
			iScale = true;

			mTitleBar.setIntercept(true);

			ViewHelper.setPivotX(mTitleBar, mTitleBar.getWidth() / 2);
			ViewHelper.setPivotY(mTitleBar, 0);

			ViewHelper.setAlpha(mBtnStick, 0);
			ViewHelper.setAlpha(mTitleBar.getImageArrow(), 0);

			ViewPropertyAnimator.animate(mTitleBar.getTextTitle())
					.scaleX(0.5f).setDuration(300);
			ViewPropertyAnimator.animate(mTitleBar.getTextLeft()).scaleX(0.5f)
					.setDuration(300);
			ViewPropertyAnimator.animate(mTitleBar.getTextRight()).scaleX(0.5f)
					.setDuration(300);

			ViewPropertyAnimator.animate(mTitleBar).scaleY(0.5f)
					.setDuration(300);

			ViewPropertyAnimator.animate(mTitleBar.getTextRight()).alpha(0f)
					.setDuration(300);

			ViewPropertyAnimator.animate(mTitleBar.getTextLeft()).alpha(0f)
					.setDuration(300);
		}
	}

	/**
	 * Reverses animTitleBarIn; the stick and arrow alpha come back only when the left-text fade
	 * ends.
	 */
	public void animTitleBarOut() {
		if (iScale) {
			iScale = false;

			mTitleBar.setIntercept(false);

			ViewHelper.setPivotX(mTitleBar, mTitleBar.getWidth() / 2);
			ViewHelper.setPivotY(mTitleBar, 0);

			ViewPropertyAnimator.animate(mTitleBar.getTextLeft()).scaleX(1f)
					.setDuration(300);
			ViewPropertyAnimator.animate(mTitleBar.getTextRight()).scaleX(1f)
					.setDuration(300);
			ViewPropertyAnimator.animate(mTitleBar.getTextTitle()).scaleX(1f)
					.setDuration(300);

			ViewPropertyAnimator.animate(mTitleBar).scaleY(1f).setDuration(300);

			ViewPropertyAnimator.animate(mTitleBar.getTextRight()).alpha(1f)
					.setDuration(300);
			ViewPropertyAnimator.animate(mTitleBar.getTextLeft()).alpha(1f)
					.setDuration(300)
					.setListener(new Animator.AnimatorListener() {

						@Override
						public void onAnimationStart(Animator animation) {
							if (!iScale && mTitleBarAnimListener != null) {
								// 开始出现初始的titlebar
								mTitleBarAnimListener.onTitleBarAnimFinish(true,
										iScale);

							}
						}

						@Override
						public void onAnimationRepeat(Animator animation) {

						}

						@Override
						public void onAnimationEnd(Animator animation) {
							if (!iScale) {
								ViewHelper.setAlpha(mBtnStick, 1);
								ViewHelper.setAlpha(mTitleBar.getImageArrow(),
										1);

								mTitleBar.setIntercept(false);
								if (mTitleBarAnimListener != null) {
									mTitleBarAnimListener
											.onTitleBarAnimFinish(false, iScale);
								}
							}
						}

						@Override
						public void onAnimationCancel(Animator animation) {

						}
					});
		}
	}

	public interface OnTitleBarItemClickListener {
		/**
		 * index is the picked row, 2 from a plain right tap, or -1 when the right menu opens.
		 */
		public void onTitleBarItemClick(int type, int index);
	}

	public void setOnItemClickListener(OnTitleBarItemClickListener listener) {
		mItemClickListener = listener;
	}

	public interface OnTitleBarAnimListener {
		public void onTitleBarAnimFinish(boolean isStart, boolean isScale);
	}

	public void setOnTitleBarAnimListener(OnTitleBarAnimListener listener) {
		mTitleBarAnimListener = listener;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void updateDrawable(int tag) {
		mTitleBarState.updateDrawable(mTitleBar, tag);
	}

	/**
	 * 通知结束
	 */
	private void notifyDismiss(final ChatMessage msg) {
		// Only a visible strip is dismissed; it slides up by its own height over 1 s.
		if (mViewNotify.getVisibility() == View.VISIBLE) {
			TranslateAnimation ta = new TranslateAnimation(0, 0, 0,
					-mViewNotify.getHeight());
			ta.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// INVISIBLE rather than GONE keeps the strip laid out, so its height is still
					// known for the next slide-in.
					mViewNotify.setVisibility(View.INVISIBLE);
					if (mCurrentUser != null) {
						mCurrentUser.DropSysNotification(msg);
						// After the drop the front of the queue is the next notification; if there
						// is none the chain ends and mIsNotify is cleared.
						ChatMessage msg = mCurrentUser
								.GetFrontSysNotification();
						if (msg != null) {
							notifyTitle(msg);
						} else {
							mIsNotify = false;
						}
					}
				}
			});
			ta.setDuration(1000);
			ta.setInterpolator(AnimationUtils.loadInterpolator(getContext(),
					android.R.anim.accelerate_decelerate_interpolator));
			mViewNotify.startAnimation(ta);
		}
	}

	/**
	 * Starts the notification chain only when none is running and a user is set; an empty queue
	 * leaves it idle.
	 */
	public void notifyBegin() {
		if (!mIsNotify && mCurrentUser != null) {
			ChatMessage msg = mCurrentUser.GetFrontSysNotification();
			if (msg != null) {
				notifyTitle(msg);
			}
		}
	}

	/**
	 * 显示通知
	 */
	private void notifyTitle(final ChatMessage msg) {

		AudioUtil.playAudio(getContext(), "global_notification.mp3");
		mIsNotify = true;
		mViewNotify.setVisibility(View.VISIBLE);
		// The empty listener makes the strip clickable, so taps on it are consumed and do not
		// reach the views beneath.
		mViewNotify.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});

		// One message type is formatted through the FlowerGetNote string with the description as
		// its argument; every other type shows the description as it is.
		if (msg.getMsgType() == 20005) {
			mTextNotify.setText(getContext().getString(R.string.FlowerGetNote,
					msg.getSystemMsgdescription()));
		} else {
			mTextNotify.setText(msg.getSystemMsgdescription());
		}
		// Slides in from one strip height above over 1 s with a bounce.
		TranslateAnimation ta = new TranslateAnimation(0, 0,
				-mViewNotify.getHeight(), 0);
		ta.setDuration(1000);
		ta.setInterpolator(AnimationUtils.loadInterpolator(getContext(),
				android.R.anim.bounce_interpolator));
		mViewNotify.startAnimation(ta);

		// Example: the slide-in starts at 0 ms and lands at 1000; the dismissal starts at 2000 and
		// ends at 3000, when the next notification, if any, is shown.
		Message tempMsg = Message.obtain();
		tempMsg.obj = msg;
		hander.sendMessageDelayed(tempMsg, DISMISS_DURATION);
	}

	public MenuTitleBarLayout getTitleBar() {
		return mTitleBar;
	}

	public void undoOnline() {
		// Only a FindTitleItemState has an online state to undo; with any other state this does
		// nothing.
		if (mTitleBarState instanceof FindTitleItemState) {
			FindTitleItemState state = (FindTitleItemState) mTitleBarState;
			state.undoOnline();
		}
	}
}
