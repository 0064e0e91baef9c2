/*
 * Wraps an EditText in a row with an optional title, an error line and a delete button. init reads
 * the title, hint, colors and line mode from XML attributes before it inflates the layout. The
 * view registers itself as its own text watcher, so each edit that leaves text shows the delete
 * button and clears the error. Pressing delete empties the field, which runs that same watcher and
 * hides the button. A global-layout listener sets the error text's left margin from the title's
 * measured width.
 */
package com.ellenex.ggtalk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellenex.ggtalk.R;
import com.ellenex.util.AutoFitProxy;
import com.ellenex.util.TextUtil;

public class ErasableEditText extends LinearLayout implements TextWatcher {

	private ImageButton mBtnDelete;
	private EditText mEdtText;
	private TextView mTextError;
	private TextView mTextTitle;
	private LayoutInflater mInflater;
	private String title = "";
	private String hint = "";
	private String text = "";
	private int titleColor = 0xffffff;
	private int hintColor = 0xffffff;
	private int textColor = 0xffffff;
	private View mViewRoot;
	private int backgroundColor = 0x8FABD5;
	private boolean singleLine = true;
	private AutoFitProxy mAutoFitProxy;

	public ErasableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public ErasableEditText(Context context) {
		super(context);
		init(context, null);
	}

	private void init(Context context, AttributeSet attrs) {
		if (attrs != null) {
			// Attributes are read by position in the ErasableEditText styleable array, so indexes
			// 0 to 7 must match its declaration order. getString yields null for an unset
			// attribute, which is why title is null-checked below.
			TypedArray ta = context.obtainStyledAttributes(attrs,
					R.styleable.ErasableEditText);
			title = ta.getString(0);
			titleColor = ta.getColor(1, 0xffffff);

			hint = ta.getString(2);
			hintColor = ta.getColor(3, 0xffffff);

			text = ta.getString(4);
			textColor = ta.getColor(5, 0xffffff);

			backgroundColor = ta.getColor(7, 0x8FABD5);

			singleLine = ta.getBoolean(6, true);

			// recycle must come after the last read, because the TypedArray cannot be used
			// afterwards.
			ta.recycle();
		}

		mInflater = LayoutInflater.from(context);
		// The layout is inflated without a parent, so its own root params are dropped and the
		// MATCH_PARENT params given to addView replace them.
		View view = mInflater.inflate(R.layout.view_edittext_erasable, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(view, params);

		mViewRoot = view.findViewById(R.id.edt_erasable_root);

		mBtnDelete = (ImageButton) view.findViewById(R.id.edt_erasable_delete);
		mBtnDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged with an empty Editable, which hides
				// this button again.
				mEdtText.setText("");
			}
		});

		mEdtText = (EditText) view.findViewById(R.id.edt_erasable_edt);
		mEdtText.setHint(hint);
		mEdtText.addTextChangedListener(this);

		mTextError = (TextView) view.findViewById(R.id.edt_erasable_error);
		mTextTitle = (TextView) view.findViewById(R.id.edt_erasable_title);
		// An absent or empty title attribute hides the title with GONE, so it takes no space.
		if (title == null || title.isEmpty()){
			mTextTitle.setVisibility(GONE);
		}else{
			mTextTitle.setText(title);
		}
		
		mEdtText.setSingleLine(singleLine);
		// This has to run after mViewRoot, mEdtText and mTextTitle are found, since it writes to
		// all three.
		setResource();
		
		mAutoFitProxy = new AutoFitProxy(context);
		mAutoFitProxy.autoFitHeight(mEdtText, 155);
		//title
		mAutoFitProxy.autoFitMargin(mTextTitle, 42, 0, 0, 0);
		
		mAutoFitProxy.autoFitPadding(mEdtText, 42, 0, 0, 0);
		
		mAutoFitProxy.autoFitTextSize(mTextTitle, 40);
		mAutoFitProxy.autoFitTextSize(mEdtText, 40);
		mAutoFitProxy.autoFitTextSize(mTextError, 40);
		
		// Align the error text after the title once the title has been measured
		mTextTitle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// Only a changed margin is set: setting it asks for another layout, which calls
				// this again, so setting it every time never lets the layout rest.
				int left = mAutoFitProxy.getFitWValue(mTextTitle.getWidth() + 42 + 42);
				if (((android.view.ViewGroup.MarginLayoutParams) mTextError.getLayoutParams()).leftMargin != left) {
					mAutoFitProxy.autoFitMargin(mTextError, mTextTitle.getWidth() + 42 + 42, 0, 0, 0);
				}
			}
		});
	}

	/**
	 * Pushes the colors held in the fields onto the views. The fields have no setters, so calling
	 * this again reapplies the same values.
	 */
	public void setResource() {
		mEdtText.setTextColor(textColor);
		mEdtText.setHintTextColor(hintColor);
		mTextTitle.setTextColor(titleColor);
		mViewRoot.setBackgroundColor(backgroundColor);
	}

	public View getEditRoot(){
		return mViewRoot;
		
	}
	/**
	 * Reads the live Editable and passes its string through TextUtil.clearBlank before returning
	 * it.
	 */
	public String getText() {
		Editable e = mEdtText.getText();
		return TextUtil.clearBlank(e.toString());
	}

	/**
	 * Null or empty input is ignored, so this cannot clear the field. Otherwise the cursor moves
	 * to the end: "abc" puts the selection at 3.
	 */
	public void setText(String text) {
		if (text != null && !text.equals("")) {
			mEdtText.setText(text);
			CharSequence cha = mEdtText.getText();
			if (cha instanceof Spannable) {
				Spannable spanText = (Spannable) cha;
				Selection.setSelection(spanText, text.length());
			}
		}
	}
	
	public void setError(String text){
		mTextError.setText(text);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// INVISIBLE rather than GONE keeps the button's space in the layout.
		if (s != null && s.length() > 0) {
			mBtnDelete.setVisibility(View.VISIBLE);
			// Any typed character clears an error that is showing; emptying the field leaves the
			// error in place.
			mTextError.setText("");
		} else {
			mBtnDelete.setVisibility(View.INVISIBLE);
		}
	}

	public EditText getEdit() {
		return mEdtText;
	}

	public boolean isSingleLine() {
		return singleLine;
	}

	/**
	 * Only the flag is recorded here. The EditText got its line mode once in init, so a later call
	 * does not change it.
	 */
	public void setSingleLine(boolean singleLine) {
		this.singleLine = singleLine;
	}

	/**
	 * Replaces the input type outright with the text password class, dropping any flags set
	 * before.
	 */
	public void setPasswordType() {
		mEdtText.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}
	

}
