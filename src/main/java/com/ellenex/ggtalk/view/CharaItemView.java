/*
 * An abstract frame that shows tag chips decoded from a 64-bit mask: bits 0-19 are profile tags,
 * 20-39 character tags and 40-59 hobby tags, each mapped to an entry of a string array.
 * refreshView rebuilds one flat list from the three groups, then shows either the subclass's
 * empty-state view or the sized grid. The frame intercepts every touch, so the grid and its items
 * never receive touches.
 */
package com.ellenex.ggtalk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ellenex.ggtalk.R;
import com.ellenex.util.AutoFitProxy;

import java.util.ArrayList;

/**
 * 特征、喜好 列表
 */
public abstract class CharaItemView extends FrameLayout {

	/**
	 * Design units for the grid's vertical and horizontal spacing.
	 */
	public static final int COMMON_MARGIN = 25;
	/**
	 * Design units for the height of one chip.
	 */
	public static final int ITEM_HEIGHT = 84;
	public static final int ITEM_WIDTH = 194;

	/** Profile_* */
	public static final int TYPE_PROFILE = 10;
	/** Chara_* */
	public static final int TYPE_CHARA = 11;
	/** Hobby_* */
	public static final int TYPE_HOBBY = 12;

	/**动画切换*/
	private ViewFlipper mViewFlipper;
	/**标题*/
	protected TextView mTextTitle;
	/**箭头*/
	protected ImageView mTextArrow;
	/**特征列表*/
	protected GridView mGridView;

	/**特征列表适配器*/
	private CharacterAdapter mCharacterAdapter;
	/**
	 * The adapter holds this same list, so clearing and refilling it and then calling
	 * notifyDataSetChanged updates the grid.
	 */
	private ArrayList<CharacterItem> mDatas;
	private ArrayList<String> mListProfile, mListChara, mListHobby;
	private String[] mStrsProfile, mStrsChara, mStrsHobby;

	/**自动适配类*/
	private AutoFitProxy mAutoFitProxy;

	/**操作回调*/
	private Callback mCallback;
	public void setCallback(Callback callback) {
		this.mCallback = callback;
	}

	public CharaItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mAutoFitProxy = new AutoFitProxy(context);

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_chararoot, this, true);

		mTextTitle = (TextView)findViewById(R.id.view_chararoot_title);
		mViewFlipper = (ViewFlipper)findViewById(R.id.view_chararoot_flipper);
		mGridView = (GridView)findViewById(R.id.view_chararoot_grid);
		mTextArrow = (ImageView)findViewById(R.id.view_chararoot_arrow);

		//列表数据源
		mStrsProfile = getResources().getStringArray(R.array.Profile_M);
		mStrsChara = getResources().getStringArray(R.array.Chara_M);
		mStrsHobby = getResources().getStringArray(R.array.Hobby_M);
		mListProfile = new ArrayList<String>();
		mListChara = new ArrayList<String>();
		mListHobby = new ArrayList<String>();
		mDatas = new ArrayList<CharacterItem>();
		mCharacterAdapter = new CharacterAdapter(getContext(), mDatas);
		mGridView.setAdapter(mCharacterAdapter);

		// Inserted at index 0, so setDisplayedChild(0) shows the empty state and
		// setDisplayedChild(1) shows the child that follows from the layout.
		mViewFlipper.addView(getEmptyStateView(context), 0);

		mAutoFitProxy.autoFitTextSize(mTextTitle, 50);
		mAutoFitProxy.autoFitPadding(mGridView, 35, 0, 35, 0);
		mAutoFitProxy.autoFitPadding(mTextArrow, 0, 0, 35, 0);
		mGridView.setVerticalSpacing(mAutoFitProxy.getFitHValue(COMMON_MARGIN));
		mGridView.setHorizontalSpacing(mAutoFitProxy.getFitWValue(COMMON_MARGIN));

		mAutoFitProxy.autoFitInfoTitle(mTextTitle);
		mAutoFitProxy.autoFitTextSize(mTextTitle, 50);
	}

	/**
	 * @param character 本部分的特征、喜好的位标记
	 */
	public void refreshView(long character) {
		mListProfile.clear();
		mListChara.clear();
		mListHobby.clear();
		// Groups are added in a fixed order (profile, character, hobby), so chips appear in that
		// order in the grid.
		mListProfile.addAll(generateData(character, 1));
		mListChara.addAll(generateData(character, 2));
		mListHobby.addAll(generateData(character, 3));

		mDatas.clear();
		int length = mListProfile.size();
		for(int i = 0; i < length; i++) {
			CharacterItem item = new CharacterItem();
			item.text = mListProfile.get(i);
			item.type = TYPE_PROFILE;
			mDatas.add(item);
		}
		length = mListChara.size();
		for(int i = 0; i < length; i++) {
			CharacterItem item = new CharacterItem();
			item.text = mListChara.get(i);
			item.type = TYPE_CHARA;
			mDatas.add(item);
		}
		length = mListHobby.size();
		for(int i = 0; i < length; i++) {
			CharacterItem item = new CharacterItem();
			item.text = mListHobby.get(i);
			item.type = TYPE_HOBBY;
			mDatas.add(item);
		}
		if(mListProfile.size() == 0 && mListChara.size() == 0 && mListHobby.size() == 0) {
			// With no tags at all, the grid's height collapses to 0 behind the empty state.
			mAutoFitProxy.autoFitHeight(mGridView, 0);
			mViewFlipper.setDisplayedChild(0);
			invalidate();
		} else {
			mViewFlipper.setDisplayedChild(1);
			int height = 0;
			// Each row of 4 chips takes 109 design units, e.g. 9 chips give ceil(2.25) = 3 rows,
			// or 327 units.
			height += 109 * Math.ceil(mDatas.size() / 4.0);
			mAutoFitProxy.autoFitHeight(mGridView, height);
		}

		mCharacterAdapter.notifyDataSetChanged();
	}

	/**
	 * 通过位标记得到列表数据源
	 */
	private ArrayList<String> generateData(long character, int type) {
		ArrayList<String> list = new ArrayList<String>();
		String[] strs = mStrsProfile;
		switch (type) {
			case 1: strs = mStrsProfile; break;
			case 2: strs = mStrsChara; break;
			case 3: strs = mStrsHobby; break;
		}

		// Each group covers 20 bits, e.g. type 2 reads bits 20-39 and maps bit 25 to array entry
		// 5.
		int min = (type - 1) * 20;
		int max = type * 20;
		for(int i = min; i < max; i++) {
			// Casting to long before shifting lets bits 32-59 be tested; an int shift would wrap
			// modulo 32.
			long temp = ((long) 1 << i);
			// Adds the tag only when its bit is set in the mask.
			if((temp & character) == temp) {
				list.add(strs[i - min]);
			}
		}
		return list;
	}

	/**
	 * 拦截所有触摸事件
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true sends every touch to this view's own onTouchEvent, so no child view sees
		// it.
		return true;
	}

	/**添加 childView 的回调*/
	public interface Callback {
		void onAddCharacter();
	}

	/**获取empty状态view实例*/
	protected abstract View getEmptyStateView(Context context);

	/**
	 * 特征列表适配器
	 */
	private class CharacterAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		private ArrayList<CharacterItem> mDatas;

		public CharacterAdapter(Context context, ArrayList<CharacterItem> datas) {
			mContext = context;
			mDatas = datas;
			mInflater = LayoutInflater.from(mContext);
		}
		@Override
		public int getCount() {
			return mDatas.size();
		}
		@Override
		public Object getItem(int arg0) {
			return mDatas.get(arg0);
		}
		@Override
		public long getItemId(int arg0) {
			// The item id is simply the position.
			return arg0;
		}
		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			Holder holder;
			// A fresh cell is inflated and given its fitted height once; a recycled cell reuses
			// the holder stored in its tag.
			if(arg1 == null) {
				holder = new Holder();
				arg1 = mInflater.inflate(R.layout.item_character_recycler, null);
				holder.textView = (TextView) arg1.findViewById(R.id.character_recycler_text);
				mAutoFitProxy.autoFitHeight(holder.textView, CharaItemView.ITEM_HEIGHT);
				arg1.setTag(holder);
			} else {
				holder = (Holder) arg1.getTag();
			}
			CharacterItem item = mDatas.get(arg0);
			holder.textView.setText(item.text);
			// The text size is applied again on every bind.
			mAutoFitProxy.autoFitTextSize(holder.textView, 40);
			// Chip color follows the group: blue for profile, green for character, yellow for
			// hobby.
			switch (item.type) {
				case TYPE_PROFILE: holder.textView.setBackgroundResource(R.drawable.bg_characteristic_blue); break;
				case TYPE_CHARA: holder.textView.setBackgroundResource(R.drawable.bg_characteristic_green); break;
				case TYPE_HOBBY: holder.textView.setBackgroundResource(R.drawable.bg_characteristic_yellow); break;
			}
			return arg1;
		}

		/** 列表中每个条目的child view实例 */
		class Holder {
			TextView textView;
		}
	}

	/** 列表中每个条目的数据实体 */
	private class CharacterItem {
		String text;
		/** 类型 TYPE_PROFILE、TYPE_CHARA 或 TYPE_HOBBY */
		int type;
	}
}
