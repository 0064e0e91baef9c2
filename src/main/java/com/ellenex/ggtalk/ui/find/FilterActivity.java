/*
 * Edits the search filter kept by a SharedPreferences helper: a head flag, a role bitmask, a
 * character bitmask, and height, weight and age picker indices. onCreate finds the views, wires
 * listeners, loads the saved values into fields and views, then scales the layout. Edits change
 * only the fields and views until the OK button writes all six values back and returns RESULT_OK.
 * The left title button returns RESULT_CANCELED without saving, and the right one resets to
 * defaults without saving. Character choice goes through FilterCharacterFragment, which reports
 * back through onRefreshData, and the three pickers report back through onPickerItem.
 */
package com.ellenex.ggtalk.ui.find;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellenex.ggtalk.BaseActivity;
import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserManager;
import com.ellenex.ggtalk.view.FilterCharacterItemView;
import com.ellenex.ggtalk.view.SelectivelyTitleBarView;
import com.ellenex.ggtalk.view.util.PickerPopupView;
import com.ellenex.util.AutoFitProxy;
import com.ellenex.util.SharedPreferencesUtil;
import com.ellenex.util.StringUtil;

public class FilterActivity extends BaseActivity implements FilterCharacterFragment.Callback, OnClickListener, PickerPopupView.OnPickerPopupListener {

    private View mLayout1, mLayout2, mLayout3;
    private View mViewContent;
    private TextView mTitleHead, mTitleRole, mTitleHeight, mTitleWeight, mTitleAge;
    private ImageView mImgHead, mImgRole1, mImgRole0_5, mImgRole0;
    private FilterCharacterItemView mCharacterView;
    private TextView mTextHeight, mTextWeight, mTextAge;
    private View mViewHead, mViewRole, mViewHeight, mViewWeight, mViewAge;
    private View mLine1, mLine2, mLine3;
    private Button mBtnOk;

    private AutoFitProxy mAutoFitProxy;
    private User mUser;

    private SharedPreferencesUtil mPreUtil;

    /**
     * Working copy of the filter: it starts from preferences in initData and is persisted only in
     * the OK branch of onClick.
     */
    private boolean mHead;
    /**
     * Bitmask of ROLE_1, ROLE_0 and ROLE_0_5. All three set (7) is the default on first load and
     * on reset.
     */
    private int mRole;
    /**
     * Character bitmask where bit i means option i; FilterCharacterFragment decodes it and builds
     * it again.
     */
    private long mChara;
    /**
     * Index into mStrsHeight; mWeight and mAge likewise index their own label arrays, and 0 is the
     * reset value for all three.
     */
    private int mHeight;
    private int mWeight;
    private int mAge;
    /**
     * Display labels looked up by the stored positions; loaded once in initData.
     */
    private String[] mStrsHeight;
    private String[] mStrsWeight;
    private String[] mStrAge;

    public static final int REQUEST_CODE = 0x001;
    /**
     * Each role is a distinct single bit so the roles can combine in mRole: ROLE_1 | ROLE_0 |
     * ROLE_0_5 is 7.
     */
    public static final int ROLE_1 = 0x001;
    public static final int ROLE_0 = 0x002;
    public static final int ROLE_0_5 = 0x004;
    public static final int ROLE_CUSTOM = -0x001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        mAutoFitProxy = new AutoFitProxy(this);
        mUser = UserManager.shareInstance().getCurrentLoginUser();

        mPreUtil = SharedPreferencesUtil.newFindPreInstance(this);

        // Views must be found before listeners are set and before initData writes state into them.
        findView();
        setListener();
        initData();
        autoFit();
    }

    private void findView() {
        mLayout1 = findViewById(R.id.filter_layout1);
        mLayout2 = findViewById(R.id.filter_layout2);
        mLayout3 = findViewById(R.id.filter_layout3);

        mTitleBar = (SelectivelyTitleBarView) findViewById(R.id.filter_titlebar);

        mCharacterView = (FilterCharacterItemView) findViewById(R.id.filter_character);
        mCharacterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current bitmask is passed in so the dialog opens with those options already
                // selected; the new mask comes back in onRefreshData.
                FilterCharacterFragment frag = FilterCharacterFragment.newInstance(mChara);
                frag.setCallback(FilterActivity.this);
                frag.show(getSupportFragmentManager(), "CharacterFragment");
            }
        });
        mCharacterView.setType(0);

        mViewContent = findViewById(R.id.filter_content_root);
        mTitleHead = (TextView) findViewById(R.id.filter_title_head);
        mTitleHeight = (TextView) findViewById(R.id.filter_title_height);
        mTitleWeight = (TextView) findViewById(R.id.filter_title_weight);
        mTitleAge = (TextView) findViewById(R.id.filter_title_age);
        mTitleRole = (TextView) findViewById(R.id.filter_title_role);

        mImgHead = (ImageView) findViewById(R.id.filter_content_head);
        mImgRole1 = (ImageView) findViewById(R.id.filter_content_1);
        mImgRole0_5 = (ImageView) findViewById(R.id.filter_content_0_5);
        mImgRole0 = (ImageView) findViewById(R.id.filter_content_0);

        mTextHeight = (TextView) findViewById(R.id.filter_content_height);
        mTextWeight = (TextView) findViewById(R.id.filter_content_weight);
        mTextAge = (TextView) findViewById(R.id.filter_content_age);

        mViewHead = findViewById(R.id.filter_head);
        mViewRole = findViewById(R.id.filter_role);
        mViewHeight = findViewById(R.id.filter_height);
        mViewWeight = findViewById(R.id.filter_weight);
        mViewAge = findViewById(R.id.filter_age);

        mLine1 = findViewById(R.id.filter_line1);
        mLine2 = findViewById(R.id.filter_line2);
        mLine3 = findViewById(R.id.filter_line3);

        mBtnOk = (Button) findViewById(R.id.filter_btn_ok);

    }

    /**
     * Runs last in onCreate; every size, margin, padding and text size for these views goes
     * through AutoFitProxy.
     */
    private void autoFit() {
        mAutoFitProxy.autoFitMargin(mLayout1, 0, 32, 0, 0);
        mAutoFitProxy.autoFitMargin(mLayout3, 0, 0, 0, 32);

        mAutoFitProxy.autoFitMargin(mViewContent, 0, 150, 0, 0);

        mAutoFitProxy.autoFitTextSize(new TextView[] { mTitleHead, mTitleRole, mTitleHeight, mTitleWeight, mTitleAge,
                mTextHeight, mTextWeight, mTextAge, mBtnOk }, 48.0f);
        mAutoFitProxy.autoFitSize(mImgHead, 180, 152, true);
        mAutoFitProxy.autoFitSize(mImgRole1, 108, 108, true);
        mAutoFitProxy.autoFitSize(mImgRole0_5, 108, 108, true);
        mAutoFitProxy.autoFitSize(mImgRole0, 108, 108, true);
        mAutoFitProxy.autoFitHeight(mLine1, 3);
        mAutoFitProxy.autoFitHeight(mLine2, 3);
        mAutoFitProxy.autoFitHeight(mLine3, 3);
        mAutoFitProxy.autoFitHeight(mViewHead, 155);
        mAutoFitProxy.autoFitHeight(mViewRole, 155);
        mAutoFitProxy.autoFitHeight(mViewHeight, 155);
        mAutoFitProxy.autoFitHeight(mViewWeight, 155);
        mAutoFitProxy.autoFitHeight(mViewAge, 155);

        mAutoFitProxy.autoFitMargin(mImgRole1, 0, 0, 36, 0);
        mAutoFitProxy.autoFitMargin(mImgRole0_5, 0, 0, 36, 0);

        mAutoFitProxy.autoFitMargin(mBtnOk, 50, 80, 50, 50);

        mAutoFitProxy.autoFitMargin(mLayout2, 0, 24, 0, 24);
        mAutoFitProxy.autoFitPadding(mLine1, 44, 0, 0, 0);
        mAutoFitProxy.autoFitPadding(mLine2, 44, 0, 0, 0);
        mAutoFitProxy.autoFitPadding(mLine3, 44, 0, 0, 0);
        mAutoFitProxy.autoFitPadding(mLayout1, 44, 0, 44, 0);
        mAutoFitProxy.autoFitPadding(mLayout2, 44, 0, 44, 0);
        mAutoFitProxy.autoFitPadding(mLayout3, 44, 0, 44, 0);

    }

    private void setListener() {
        mTitleBar.getTitleBar().setLeftOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preferences stay untouched here, so RESULT_CANCELED tells the caller nothing
                // changed.
                setResult(RESULT_CANCELED);
                finishAnim1();
            }
        });
        mTitleBar.getTitleBar().setRightOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets fields and views only; the defaults reach preferences only if OK is
                // pressed afterwards.
                clearDataAndView();
            }
        });

        mImgHead.setOnClickListener(this);
        mImgRole1.setOnClickListener(this);
        mImgRole0_5.setOnClickListener(this);
        mImgRole0.setOnClickListener(this);
        mBtnOk.setOnClickListener(this);
        // The whole height, weight and age rows take clicks, and onClick anchors the picker popup
        // to the clicked row.
        mViewHeight.setOnClickListener(this);
        mViewWeight.setOnClickListener(this);
        mViewAge.setOnClickListener(this);
    }

    private void initData() {
        Resources res = getResources();
        mStrsHeight = StringUtil.getFilterHeights(res);
        mStrsWeight = StringUtil.getFilterWeights(res);
        mStrAge = StringUtil.getFilterAges(res);

        mHead = mPreUtil.getCHead();
        // The default argument is all three roles, so with no saved value every role starts
        // selected.
        mRole = mPreUtil.getCRole(ROLE_1 | ROLE_0 | ROLE_0_5);
        mChara = mPreUtil.getCChara();
        mHeight = mPreUtil.getCHeight();
        mWeight = mPreUtil.getCWeight();
        mAge = mPreUtil.getCAge();

        // Each role image is selected exactly when its bit is set; onClick relies on this match
        // when it adds or subtracts the bit.
        mImgRole0.setSelected((mRole & ROLE_0) == ROLE_0);
        mImgRole1.setSelected((mRole & ROLE_1) == ROLE_1);
        mImgRole0_5.setSelected((mRole & ROLE_0_5) == ROLE_0_5);
        mImgHead.setSelected(mHead);
        mCharacterView.refreshView(mChara);
        // Saved indices are used directly as array indexes, so each must lie within its label
        // array.
        mTextAge.setText(mStrAge[mAge]);
        mTextWeight.setText(mStrsWeight[mWeight]);
        mTextHeight.setText(mStrsHeight[mHeight]);
    }

    private void clearDataAndView() {
        mHead = false;
        // Same defaults as a first load: all roles, no character bits, head off and index 0 for
        // each picker.
        mRole = ROLE_1 | ROLE_0 | ROLE_0_5;
        mChara = 0;
        mHeight = 0;
        mWeight = 0;
        mAge = 0;
        mImgHead.setSelected(false);
        mImgRole0.setSelected(true);
        mImgRole1.setSelected(true);
        mImgRole0_5.setSelected(true);
        mCharacterView.refreshView(mChara);
        mTextAge.setText(mStrAge[mAge]);
        mTextWeight.setText(mStrsWeight[mWeight]);
        mTextHeight.setText(mStrsHeight[mHeight]);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.filter_content_head:
            // The new flag comes from the image's current state and is written back to the image,
            // so flag and image stay equal.
            mHead = mImgHead.isSelected() ? false : true;
            mImgHead.setSelected(mHead);
            break;
        case R.id.filter_content_1:
            // Adding or subtracting the bit equals setting or clearing it only because the image's
            // selected state mirrors that bit. Example: with mRole 7 and role 1 selected, a tap
            // gives 7 - 1 = 6.
            if (mImgRole1.isSelected()) {
                mImgRole1.setSelected(false);
                mRole -= ROLE_1;
            } else {
                mImgRole1.setSelected(true);
                mRole += ROLE_1;
            }
            break;
        case R.id.filter_content_0_5:
            if (mImgRole0_5.isSelected()) {
                mImgRole0_5.setSelected(false);
                mRole -= ROLE_0_5;
            } else {
                mImgRole0_5.setSelected(true);
                mRole += ROLE_0_5;
            }
            break;
        case R.id.filter_content_0:
            if (mImgRole0.isSelected()) {
                mImgRole0.setSelected(false);
                mRole -= ROLE_0;
            } else {
                mImgRole0.setSelected(true);
                mRole += ROLE_0;
            }
            break;
        case R.id.filter_height:
            // The third Builder argument (1, 2 or 3) is the type handed back to onPickerItem to
            // choose the field, and the picker opens at the current index.
            new PickerPopupView.Builder(this, v, 1).setItems(StringUtil.FILTER_HEIGHT)
                    .setTitle(getString(R.string.FilterByHeight) + "(" + StringUtil.HEIGHT_UNIT + ")").setCurrent(mHeight)
                    .setListener(this).showAsDropDown();
            break;
        case R.id.filter_weight:
            new PickerPopupView.Builder(this, v, 2).setItems(StringUtil.FILTER_WEIGHT)
                    .setTitle(getString(R.string.FilterByWeight) + "(" + StringUtil.WEIGHT_UNIT + ")").setCurrent(mWeight)
                    .setListener(this).showAsDropDown();
            break;
        case R.id.filter_age:
            new PickerPopupView.Builder(this, v, 3).setItems(StringUtil.FILTER_AGE)
                    .setTitle(getString(R.string.FilterByAge) + "(" + getString(R.string.AgeUnit) + ")").setCurrent(mAge)
                    .setListener(this).showAsDropDown();
            break;
        case R.id.filter_btn_ok:
            // All six values are written together, and only here, so a caller reading preferences
            // after RESULT_OK sees the complete new filter.
            mPreUtil.setCHead(mHead);
            mPreUtil.setCRole(mRole);
            mPreUtil.setCChara(mChara);
            mPreUtil.setCHeight(mHeight);
            mPreUtil.setCWeight(mWeight);
            mPreUtil.setCAge(mAge);
            setResult(RESULT_OK);
            finishAnim1();
            break;
        default:
            break;
        }
    }

    @Override
    public void onPickerItem(int type, int position) {
        switch (type) {
        case 1:
            mHeight = position;
            mTextHeight.setText(mStrsHeight[position]);
            break;
        case 2:
            mWeight = position;
            mTextWeight.setText(mStrsWeight[position]);
            break;
        case 3:
            mAge = position;
            mTextAge.setText(mStrAge[position]);
            break;
        default:
            break;
        }
    }

    @Override
    public void onRefreshData(long chara) {
        mChara = chara;
        mCharacterView.refreshView(chara);
    }

}
