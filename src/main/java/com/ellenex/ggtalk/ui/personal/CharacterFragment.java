/*
 * Shows a dialog where the logged-in user picks profile tags in three categories (shape,
 * personality, hobby) and saves them as one 64-bit characteristic value. Each tag gets a bit index
 * of category * PAGE_SIZE + grid position, so each category owns a block of 20 bits. mapSelect
 * maps the index, as a decimal string, to its bit value. It is filled from the stored profile in
 * generateData, then edited by grid clicks. The save button ORs the bits together by summing them
 * and sends the request with this fragment as listener, and excute handles the reply.
 */
package com.ellenex.ggtalk.ui.personal;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ellenex.ggtalk.BaseDialogFragment;
import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.INotificationListener;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserManager;
import com.ellenex.ggtalk.view.SelectivelyTitleBarView;
import com.ellenex.util.AutoFitProxy;
import com.ellenex.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class CharacterFragment extends BaseDialogFragment implements
		INotificationListener {
	public static final long START_INDEX = 1;
	public static final int PAGE_SIZE = 20;
	/**
	 * Labels the grid shows now; it points at one of the three category arrays below, chosen by
	 * the radio group.
	 */
	private String[] mStrsData;
	private String[] mStrsShape;
	private String[] mStrsPersonality;
	private String[] mStrsHobby;
	protected SelectivelyTitleBarView mTitlebar;
	private GridView mGridView;
	private CharacterAdapter mAdapter;
	private LayoutInflater mInflater;
	private AutoFitProxy mAutoFitProxy;
	private ImageView img1, img2, img3, img4;
	private RadioButton rbShape, rbPers, rbHobby;
	private RadioGroup mTypeGroup;
	private Callback mCallback;
	/**
	 * Key is the bit index as a string, value is the Long 1L << index; e.g. hobby position 3 gives
	 * key "43" and value 1L << 43.
	 */
	protected HashMap<String, Object> mapSelect;
	/**
	 * Limit on selected tags within one category, not across all three.
	 */
	protected int mMaxSize;
	private View mViewTypeRoot, mViewContainer;

	public interface Callback {
		public void onRefreshData();
	}

	public static CharacterFragment newInstance() {
		CharacterFragment frag = new CharacterFragment();
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.AppTheme);
		mStrsShape = this.getResources().getStringArray(R.array.Profile_M);
		mStrsPersonality = this.getResources()
				.getStringArray(R.array.Chara_M);
		mStrsHobby = this.getResources().getStringArray(R.array.Hobby_M);
		mStrsData = new String[0];
		mapSelect = new HashMap<String, Object>();
		mInflater = LayoutInflater.from(getActivity());
		mAutoFitProxy = new AutoFitProxy(getActivity());
		// Cleared to an empty array here so the adapter has a valid length before onCreateView
		// picks the shape labels.
		mMaxSize = 4;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogfragment_push_style;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_character, null, false);
		mViewTypeRoot = view.findViewById(R.id.character_typeroot);
		mViewContainer = view.findViewById(R.id.character_container);
		mTypeGroup = (RadioGroup) view.findViewById(R.id.character_type);
		rbShape = (RadioButton) view.findViewById(R.id.character_type_shape);
		// Checked before setListener runs, so the change listener does not fire; type (0) and
		// mStrsData are therefore set directly to match.
		rbShape.setChecked(true);
		mStrsData = mStrsShape;
		rbPers = (RadioButton) view.findViewById(R.id.character_type_pers);
		rbHobby = (RadioButton) view.findViewById(R.id.character_type_hobby);
		mAutoFitProxy.autoFitTextSize(rbShape, 40);
		mAutoFitProxy.autoFitTextSize(rbPers, 40);
		mAutoFitProxy.autoFitTextSize(rbHobby, 40);
		mTitlebar = (SelectivelyTitleBarView) view
				.findViewById(R.id.character_titlebarview);
		mTitlebar.getTitleBar().setBackgroundColor(
				getResources().getColor(R.color.character_titlebar_bg));
		mTitlebar.getTitleBar().setRightOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Skips rapid double taps so the modify request is not sent twice.
						if (!Utils.isFastRepeatClick()) {
							mProgressDialog.show();
							Collection<Object> set = mapSelect.values();
							Iterator<Object> it = set.iterator();
							long result = 0;
							while (it.hasNext()) {
								Object value = it.next();
								// Each stored Long is a distinct power of two, so adding them
								// gives the same result as a bitwise OR, e.g. {1L<<2, 1L<<21}
								// gives 2097156.
								result += Long.valueOf(String.valueOf(value));
							}

							User mUser = UserManager.shareInstance()
									.getCurrentLoginUser();
							mUser.getUserProfile().setCharacteristic(result);
							// The reply arrives in excute, which cancels the progress dialog shown
							// above.
							mUser.reqModifyUserCharacteristic(CharacterFragment.this);
						}
					}
				});
		mTitlebar.getTitleBar().setLeftOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

		// Must run before the adapter is attached so the first draw already marks the stored
		// selections.
		generateData();
		mAdapter = new CharacterAdapter();
		mGridView = (GridView) view.findViewById(R.id.character_grid);
		mGridView.setAdapter(mAdapter);

		img1 = (ImageView) view.findViewById(R.id.character_dot_1);
		img2 = (ImageView) view.findViewById(R.id.character_dot_2);
		img3 = (ImageView) view.findViewById(R.id.character_dot_3);
		img4 = (ImageView) view.findViewById(R.id.character_dot_4);

		setListener();

		mAutoFitProxy.autoFitHeight(mTypeGroup, 99);
		mAutoFitProxy.autoFitWidth(rbHobby, 310);
		mAutoFitProxy.autoFitWidth(rbShape, 310);
		mAutoFitProxy.autoFitWidth(rbPers, 310);
		mAutoFitProxy.autoFitHeight(mViewTypeRoot, 178);
		mAutoFitProxy.autoFitMargin(mViewContainer, 0, 150, 0, 0);
		mAutoFitProxy.autoFitMargin(mTypeGroup, 0, 0, 0, 18);
		mTitlebar.getTitleBar().setOpreateBackgound(
				R.drawable.bg_characteristic);
		mViewTypeRoot.setBackgroundResource(R.drawable.bg_characteristic);
		// Needs img1 to img4, assigned above, to show how many tags of the starting category are
		// selected.
		updateDot();
		return view;
	}

	/**
	 * Decodes the stored characteristic back into mapSelect by testing bits 0 to 59, the three
	 * 20-bit blocks. A zero value skips the loop and leaves nothing selected.
	 */
	protected void generateData() {
		long character = UserManager.shareInstance().getCurrentLoginUser()
				.getUserProfile().getCharacteristic();
		if (character != 0) {
			int max = 60;
			for (int i = 0; i < max; i++) {
				long temp = 1l << i;
				if ((temp & character) == temp) {
					mapSelect.put("" + i, temp);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void setListener() {
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Shift binds looser than + and *, so the stored value below is 1L << temp,
				// matching the key.
				int temp = type * PAGE_SIZE + position;
				if (mapSelect.containsKey("" + temp)) {
					// Deselecting is always allowed; selecting is refused without notice once the
					// category already has mMaxSize entries.
					mapSelect.remove("" + temp);
				} else {
					if (getCurrentTypeNum() < mMaxSize) {
						mapSelect.put("" + temp, 1l << type * PAGE_SIZE
								+ position);
					}
				}
				updateDot();
				mAdapter.notifyDataSetChanged();
			}
		});

		mTypeGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int colorChecked = getResources().getColor(
								R.color.character_titlebar_bg);
						int colorNoraml = getResources().getColor(
								R.color.character_item_checked);
						// Switching category changes both the index offset (type) and the labels.
						// Selections from the other categories stay in mapSelect and are still
						// saved.
						switch (checkedId) {
						case R.id.character_type_shape:
							rbShape.setTextColor(colorChecked);
							rbPers.setTextColor(colorNoraml);
							rbHobby.setTextColor(colorNoraml);
							type = 0;
							mStrsData = mStrsShape;

							break;
						case R.id.character_type_pers:
							rbShape.setTextColor(colorNoraml);
							rbPers.setTextColor(colorChecked);
							rbHobby.setTextColor(colorNoraml);
							type = 1;
							mStrsData = mStrsPersonality;
							break;
						case R.id.character_type_hobby:
							rbShape.setTextColor(colorNoraml);
							rbPers.setTextColor(colorNoraml);
							rbHobby.setTextColor(colorChecked);
							type = 2;
							mStrsData = mStrsHobby;
							break;
						default:
							break;
						}
						updateDot();
						mAdapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * Counts keys in the current category's range [type*20, (type+1)*20); e.g. for type 1 that is
	 * indexes 20 to 39.
	 */
	private int getCurrentTypeNum() {
		Set<String> set = mapSelect.keySet();
		int num = 0;
		for (String str : set) {
			long value = Long.valueOf(str);
			long min = type * PAGE_SIZE;
			long max = (type + 1) * PAGE_SIZE;
			if (value >= min && value < max) {
				num++;
			}
		}
		return num;
	}

	/**
	 * Lights one dot per selected tag in the current category, up to four. Any other count leaves
	 * the dots as they were.
	 */
	private void updateDot() {
		int num = getCurrentTypeNum();
		switch (num) {
		case 0:
			img1.setSelected(false);
			img2.setSelected(false);
			img3.setSelected(false);
			img4.setSelected(false);
			break;
		case 1:
			img1.setSelected(true);
			img2.setSelected(false);
			img3.setSelected(false);
			img4.setSelected(false);
			break;
		case 2:
			img1.setSelected(true);
			img2.setSelected(true);
			img3.setSelected(false);
			img4.setSelected(false);
			break;
		case 3:
			img1.setSelected(true);
			img2.setSelected(true);
			img3.setSelected(true);
			img4.setSelected(false);
			break;
		case 4:
			img1.setSelected(true);
			img2.setSelected(true);
			img3.setSelected(true);
			img4.setSelected(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Current category, 0 shape, 1 personality, 2 hobby; multiplied by PAGE_SIZE to find the bit
	 * offset.
	 */
	private int type = 0;

	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	private class CharacterAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mStrsData.length;
		}

		@Override
		public Object getItem(int position) {
			return mStrsData[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled; the Holder kept in the view's tag avoids repeated findViewById
			// calls.
			Holder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.item_character_grid, null);
				holder = new Holder();
				holder.textTitle = (TextView) convertView
						.findViewById(R.id.character_grid_title);
				holder.imgChoose = (ImageView) convertView
						.findViewById(R.id.character_grid_choose);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.textTitle.setText(mStrsData[position]);
			mAutoFitProxy.autoFitTextSize(holder.textTitle, 50);
			int temp = type * PAGE_SIZE + position;
			if (mapSelect.containsKey("" + temp)) {
				holder.imgChoose.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the row layout the same whether or not it is
				// selected.
				holder.imgChoose.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		class Holder {
			TextView textTitle;
			ImageView imgChoose;
		}
	}

	@Override
	public int excute(int notificationCode, int errcode,
			String errdescription, int seq, long arg, Object params) {
		// Runs for every notification, before the code is checked, so the dialog shown on save is
		// always closed.
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
		}
		// Only the characteristic-modify reply is handled. On success the owner is told to refresh
		// and the dialog closes; on failure the dialog stays open so the user can retry.
		if (notificationCode == 10005) {
			if (errcode == 0) {
				MobclickAgent.onEvent(getActivity(),
						"Personal_Chara_Updated");
				if (mCallback != null) {
					mCallback.onRefreshData();
				}
				dismiss();
			} else {
				Toast.makeText(getActivity(), "保存失败,请重试", Toast.LENGTH_SHORT)
						.show();
			}
		}
		return 0;
	}

}
