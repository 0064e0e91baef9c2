/*
 * Shows the logged-in user's nickname, height, weight, age and role, and sends a server request
 * whenever one of them is changed. findView looks up and sizes the rows, then setListener attaches
 * a picker to the height, weight, age and role rows, and initData fills the labels from the
 * profile. A picked item comes back through onPickerItem, which updates the label, writes the
 * value into the shared UserProfile and sends the matching modify request. The nickname row
 * instead opens SingleTextFragment, and onEditFinish sends the nickname afterwards. Server replies
 * arrive in excute.
 */
package com.ellenex.ggtalk.ui.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellenex.ggtalk.BaseActivity;
import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.INotificationListener;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserManager;
import com.ellenex.ggtalk.model.UserProfile;
import com.ellenex.ggtalk.view.SelectivelyTitleBarView;
import com.ellenex.ggtalk.view.util.PickerPopupView;
import com.ellenex.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * The activity is its own notification listener for every modify request, its own picker listener,
 * the nickname row's click listener and the edit dialog's callback.
 */
public class InfoModifyActivity extends BaseActivity implements INotificationListener,PickerPopupView.OnPickerPopupListener,View.OnClickListener,SingleTextFragment.Callback{	
	private User mUser;
	private LinearLayout mLlName;//昵称
	private View mViewHeight;//身高
	private LinearLayout mLlWeight;//体重
	private LinearLayout mLlAge;//年龄
	private LinearLayout mLlRole;//角色
	private TextView mTextNameValue;//昵称的值
	private TextView mTextHeightValue;//身高的值
	private TextView mTextWeightValue;//体重的值
	private TextView mTextAgeValue;//年龄的值
	private TextView mTextRoleValue;//角色的值
	private TextView mTextName;//昵称标签
	private TextView mTextHeight;//身高标签
	private TextView mTextWeight;//体重标签
	private TextView mTextAge;//年龄标签
	private TextView mTextRole;//角色标签
	/**
	 * Becomes 3 only when the nickname row is clicked and is not reset in this class; excute
	 * checks it before logging the nickname event.
	 */
	private int type;
	/**
	 * Cached by initData, where 0 stands for a value the user has not filled in.
	 */
	private int mHeight = 0;
	private int mAge = 0;
	/**
	 * Held in kilograms, so a stored profile weight of 655 is kept here as 65.5.
	 */
	private float mWeight = 0;;
	private float fRole;
	private String mNickName;
	private String mRole;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before findView, because findView looks every view up by id.
		setContentView(R.layout.info_modify);
		findView();
	}
	@Override
	protected void onResume() {
		// These run on every resume rather than once in onCreate, so the backgrounds and title bar
		// are reapplied each time the screen comes back.
		super.onResume();
		mThemeManager.setBackgroundDrawable(mLlName,
				"bg_danhangwenben");
		mThemeManager.setBackgroundDrawable(mViewHeight,
				"bg_danhangwenben");
		mThemeManager.setBackgroundDrawable(mLlWeight,
				"bg_danhangwenben");
		mThemeManager.setBackgroundDrawable(mLlAge,
				"bg_danhangwenben");
		mThemeManager.setBackgroundDrawable(mLlRole,
				"bg_danhangwenben");
		mTitleBar.updateSkin();
	}
	/**
	 * 初始化控件
	 */
	private void findView() {
		// Read first because initData and every picker listener read the profile through this
		// user.
		mUser = UserManager.shareInstance().getCurrentLoginUser();
		mLlName = (LinearLayout)findViewById(R.id.infomodify_ll_name);
		mViewHeight = findViewById(R.id.infomodify_heightlayout);
		mLlWeight = (LinearLayout)findViewById(R.id.infomodify_ll_weight);
		mLlAge = (LinearLayout)findViewById(R.id.infomodify_ll_age);
		mLlRole = (LinearLayout)findViewById(R.id.infomodify_ll_role);
		
		mAutoFitProxy.autoFitHeight(mLlName, 152);
		mAutoFitProxy.autoFitHeight(mViewHeight, 152);
		mAutoFitProxy.autoFitHeight(mLlWeight, 152);
		mAutoFitProxy.autoFitHeight(mLlAge, 152);
		mAutoFitProxy.autoFitHeight(mLlRole, 152);
		
		mAutoFitProxy.autoFitMargin(mLlName, 0, 20, 0, 0);
		mAutoFitProxy.autoFitMargin(mViewHeight, 0, 20, 0, 0);
		mAutoFitProxy.autoFitMargin(mLlWeight, 0, 20, 0, 0);
		mAutoFitProxy.autoFitMargin(mLlAge, 0, 20, 0, 0);
		mAutoFitProxy.autoFitMargin(mLlRole, 0, 20, 0, 0);
		
		mTextName = (TextView)findViewById(R.id.infomodify_tv_name);
		mTextHeight = (TextView)findViewById(R.id.infomodify_height);
		mTextWeight = (TextView)findViewById(R.id.infomodify_tv_weight);
		mTextAge = (TextView)findViewById(R.id.infomodify_tv_age);
		mTextRole = (TextView)findViewById(R.id.infomodify_tv_role);
		
		mTextNameValue = (TextView)findViewById(R.id.infomodify_tv_fname);
		// The name row is the only view given this activity as its click listener, so
		// onClick(View) handles the nickname only.
		mLlName.setOnClickListener(this);
		
		mTextHeightValue = (TextView)findViewById(R.id.infomodify_fheight);
		mTextWeightValue = (TextView)findViewById(R.id.infomodify_tv_fweight);
		mTextAgeValue = (TextView)findViewById(R.id.infomodify_tv_fage);
		mTextRoleValue = (TextView)findViewById(R.id.infomodify_tv_frole);
		
		mAutoFitProxy.autoFitCompoundDrawablePadding(mTextNameValue, 15);
		mAutoFitProxy.autoFitCompoundDrawablePadding(mTextHeightValue, 15);
		mAutoFitProxy.autoFitCompoundDrawablePadding(mTextWeightValue, 15);
		mAutoFitProxy.autoFitCompoundDrawablePadding(mTextAgeValue, 15);
		mAutoFitProxy.autoFitCompoundDrawablePadding(mTextRoleValue, 15);
		
		
		
		mAutoFitProxy.autoFitPadding(mTextNameValue, 0,0,54,0);
		mAutoFitProxy.autoFitPadding(mTextWeightValue, 0,0,54,0);
		mAutoFitProxy.autoFitPadding(mTextRoleValue, 0,0,54,0);
		mAutoFitProxy.autoFitPadding(mTextAgeValue, 0,0,54,0);
		mAutoFitProxy.autoFitPadding(mTextHeightValue, 0,0,54,0);
		
		mAutoFitProxy.autoFitPadding(mTextHeight, 60,0, 0, 0);
		mAutoFitProxy.autoFitPadding(mTextWeight, 60,0, 0, 0);
		mAutoFitProxy.autoFitPadding(mTextAge, 60,0, 0, 0);
		mAutoFitProxy.autoFitPadding(mTextRole, 60,0, 0, 0);
		mAutoFitProxy.autoFitPadding(mTextName, 60,0, 0, 0);
		
		mAutoFitProxy.autoFitTextSize(mTextHeight, 50);
		mAutoFitProxy.autoFitTextSize(mTextWeight, 50);
		mAutoFitProxy.autoFitTextSize(mTextAge, 50);
		mAutoFitProxy.autoFitTextSize(mTextRole, 50);
		mAutoFitProxy.autoFitTextSize(mTextName, 50);
		mAutoFitProxy.autoFitTextSize(mTextHeightValue, 50);
		mAutoFitProxy.autoFitTextSize(mTextWeightValue, 50);
		mAutoFitProxy.autoFitTextSize(mTextAgeValue, 50);
		mAutoFitProxy.autoFitTextSize(mTextRoleValue, 50);
		mAutoFitProxy.autoFitTextSize(mTextNameValue, 50);
		
		mTitleBar = (SelectivelyTitleBarView)findViewById(R.id.infomodify_titlebar);
		mTitleBar.getTitleBar().updateTitleText(getResources().getString(R.string.ModifyInfo));
		mTitleBar.getTitleBar().setLeftOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
				InfoModifyActivity.this.finishAnim();
			}
		});
		// Both calls rely on the views found above; initData also needs mUser, and it runs last so
		// the labels are filled once everything exists.
		setListener();
		initData();
	}
	
	/**
	 * 监听事件
	 * 选择器类型: 1 身高, 2 体重, 3 年龄, 4 角色
	 */
	private void setListener() {
		mViewHeight.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The picker type (1) is handed back to onPickerItem to select its case, and
				// setCurrent converts the stored height into a list index so the picker opens on
				// it.
				new PickerPopupView.Builder(InfoModifyActivity.this, arg0, 1)
                .setItems(StringUtil.HEIGHTS)
                .setTitle(getString(R.string.SelectHeight)+"(CM)")
                .setCurrent(StringUtil.getHeightsIndex(mUser.getUserProfile().getHeight()))
                .setListener(InfoModifyActivity.this).showAsDropDown();
			}
		});
		mLlAge.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				new PickerPopupView.Builder(InfoModifyActivity.this, arg0, 3)
                .setItems(StringUtil.AGES)
                .setTitle(getString(R.string.SelectAge)+"("+getString(R.string.AgeUnit)+")")
                .setCurrent(StringUtil.getAgesIndex(mUser.getUserProfile().getAge()))
                .setListener(InfoModifyActivity.this).showAsDropDown();
			}
		});
		mLlRole.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The event is logged on every tap of the role row, before any choice is made.
				MobclickAgent.onEvent(InfoModifyActivity.this, "Personal_MainInfo_Updated");
				
				new PickerPopupView.Builder(InfoModifyActivity.this, arg0, 4)
				.setItems(StringUtil.ROLES)
				.setTitle(getString(R.string.SelectRole))
				.setCurrent(StringUtil.getRolesIndex(mUser.getUserProfile().getRole()))
				.setListener(InfoModifyActivity.this).showAsDropDown();
			}
		});
	
		mLlWeight.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				new PickerPopupView.Builder(InfoModifyActivity.this, arg0, 2)
                .setItems(StringUtil.WEIGHTS)
                .setTitle(getString(R.string.SelectWeight)+"(KG)")
                .setCurrent(StringUtil.getWeightsIndex(mUser.getUserProfile().getWeight()))
                .setListener(InfoModifyActivity.this).showAsDropDown();	
			}
		});
	}
	/**
	 * 初始化界面显示：身高、年龄、体重、角色、昵称
	 */
	private void initData() {
		// If there is no user or no profile, every value label keeps its layout text.
		if (mUser != null) {
			UserProfile userProfile = mUser.getUserProfile();
			if(userProfile != null){
				mHeight = userProfile.getHeight();
				// A height of 0 shows the "unfilled" text; otherwise the number and unit are
				// shown, e.g. 170 plus the height unit.
				if(mHeight == 0){
					mTextHeightValue.setText(getResources().getString(R.string.Unfill));
				}else{
					
					mTextHeightValue.setText(mHeight + StringUtil.HEIGHT_UNIT);
					
				}
				mAge = userProfile.getAge();
				if(mAge == 0){
					mTextAgeValue.setText(getResources().getString(R.string.Unfill));
				}else{
					mTextAgeValue.setText(mAge+getString(R.string.AgeUnit));
				}
				// 体重以十分之一公斤为单位保存
				mWeight = ((float)userProfile.getWeight())/10;;
				// A stored weight of 0 gives 0.0 after the division, so it also shows as unfilled.
				if (mWeight == 0) {
					mTextWeightValue.setText(getResources().getString(R.string.Unfill));
				} else {
					
					mTextWeightValue.setText(mWeight + StringUtil.WEIGHT_UNIT);
								
				}
				// Role 0 means unset; any other code is turned into display text by
				// StringUtil.getRole.
				if (userProfile.getRole() == 0) {
					mTextRoleValue.setText(getResources().getString(R.string.Unfill));
				} else {
					mRole = StringUtil.getRole(userProfile.getRole());
					mTextRoleValue.setText(mRole);	
				}
				mNickName = userProfile.getNickname();
				// The nickname is shown as stored, with no unfilled placeholder.
				mTextNameValue.setText(mNickName);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public int excute(int notificationCode, int errcode,
			String errdescription, int seq, long arg, Object params) {
		// Only a successful 10005 reply is counted, and only once the nickname row has set type to
		// 3.
		if (notificationCode == 10005) {
			if (errcode == 0) {
				if(type == 3){
					MobclickAgent.onEvent(this, "Personal_Nick_Updated");
				}
			}
		}
		return 0;
	}
	/**
	 * 重写PickerPopupView的方法
	 * 点击列表时返回的选中item的下标
	 */
	@Override
	public void onPickerItem(int type, int position) {
		// The type is the number given to the picker builder in setListener (1 height, 2 weight, 3
		// age, 4 role), and position is the index into that picker's item array.
		UserProfile userProfile = mUser.getUserProfile();
		if (userProfile != null) {
			switch (type) {
			case 1:
				mTextHeightValue.setText(StringUtil.HEIGHTS[position] + StringUtil.HEIGHT_UNIT);
				// The list entry is parsed back to a number, e.g. "170" becomes 170. The profile
				// has to be updated first, because the request method takes no value and only
				// receives this listener.
				userProfile.setHeight(Integer.valueOf(StringUtil.HEIGHTS[position]));
				mUser.reqModifyUserHeight(this);//身高
				break;
			case 2:
				mTextWeightValue.setText(StringUtil.WEIGHTS[position] + getString(R.string.WeightUnit));
				// Converted back to tenths of a kilogram to match initData, e.g. an entry "65.5"
				// is stored as 655; the int cast drops any fraction left over.
				userProfile.setWeight((int) (Float.valueOf(StringUtil.WEIGHTS[position])*10));
				mUser.reqModifyUserWeight(this);//体重
				break;
			case 3:
				mTextAgeValue.setText(StringUtil.AGES[position] + getString(R.string.AgeUnit));
				userProfile.setAge(Integer.valueOf(StringUtil.AGES[position]));
				mUser.reqModifyUserAge(this);//年龄
				break;
			case 4:
				// The zero-based position is passed as position+1, so the first entry never maps
				// to 0, which initData treats as unset.
				userProfile.setRole(StringUtil.setRoleWithIndex(position+1));
				mTextRoleValue.setText(StringUtil.getRole(userProfile.getRole()));
				// Role has no single-field request here, so the whole profile request is sent.
				mUser.reqModifyUserProfile(this);//角色
				break;
			default:
				break;
			}
		}
	}
	@Override
	public void onClick(View v) {
		type = 3;
		MobclickAgent.onEvent(this, "Personal_Nick_Updated");
		String title = getString(R.string.NickName);
		// The dialog opens with the currently displayed nickname, and type 3 comes back to
		// onEditFinish.
		SingleTextFragment frag = SingleTextFragment.newInstance(mTextNameValue.getText().toString(), title, type);
		frag.setCallback(InfoModifyActivity.this);
		frag.show(getSupportFragmentManager(), "EditTextFragment");
	}
	/**
	 * 通过昵称弹框传回type
	 */
	@Override
	public void onEditFinish(int type) {
		if (type == 3) {
			UserProfile userPro = mUser.getUserProfile();
			if (userPro != null) {
				// The label is refreshed from the profile, not from the dialog's text, and then
				// that profile nickname is sent to the server.
				mTextNameValue.setText(mUser.getUserProfile().getNickname());
				mUser.reqModifyUserNickName(this);//昵称
			}
			
		}
	}
}
