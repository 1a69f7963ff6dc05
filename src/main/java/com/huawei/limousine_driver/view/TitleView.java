/*
 * A title bar that inflates its layout into itself and exposes the child views: back icon, right
 * button, save text, title, a logo area and search widgets. The XML constructor reads a styleable
 * for the title, the right button's text and the visibility of back, right and save. Setters let
 * code change text, visibility and click handlers later. The search widgets are public fields for
 * callers to wire up; here only the clear icon is wired, and it empties the search box.
 */
package com.huawei.limousine_driver.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.limousine_driver.R;
import com.huawei.limousine_driver.util.Common;

/**
 * 标题栏控件
 * 
 */
public class TitleView extends FrameLayout {

	private ImageView mBtnBack;

	private Button mBtnOk;

	private TextView mTVSave;
	public TextView mTVTitle;
	public RelativeLayout titleLogoView;
	public RadioGroup mRadioGroup;
	public ImageView mSearchImg;
	public RelativeLayout mSearchLayout;
	public EditText mSearchEdit;
	public ImageView mClearImg;

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this makes the inflated views children of this FrameLayout, so the
		// findViewById calls below find them.
		inflater.inflate(R.layout.driver_title_view, this, true);
		mBtnBack = (ImageView) findViewById(R.id.btn_back);
		mBtnOk = (Button) findViewById(R.id.btn_ok);
		mTVTitle = (TextView) findViewById(R.id.mTV);
		mTVSave = (TextView) findViewById(R.id.tv_save);
		titleLogoView = (RelativeLayout) findViewById(R.id.title_logo_view);
		// The logo area always starts hidden; callers can show it through the public field.
		titleLogoView.setVisibility(View.GONE);
		//查询
		mRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
		mSearchImg = (ImageView) findViewById(R.id.search_img);
		mSearchLayout = (RelativeLayout) findViewById(R.id.title_search_layout);
		mSearchEdit = (EditText) findViewById(R.id.title_search_ed);
		mClearImg = (ImageView) findViewById(R.id.title_search_ed_clear);
		// Clearing only empties the text field; no other search widget is touched.
		mClearImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mSearchEdit.setText("");
			}
		});


		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.my_styleable);
		String title = ta.getString(R.styleable.my_styleable_title);
		String okBtn = ta.getString(R.styleable.my_styleable_ok);
		// Visibility attributes are read as ints and passed straight to setVisibility, so they
		// must hold View visibility values. By default back and right are visible and save is
		// gone.
		int leftVisibility = ta.getInt(R.styleable.my_styleable_back_visibility, View.VISIBLE);
		int rightVisibility = ta.getInt(R.styleable.my_styleable_ok_visibility, View.VISIBLE);
		int rightTextVisibility = ta.getInt(R.styleable.my_styleable_save_visibility, View.GONE);
		mBtnOk.setVisibility(rightVisibility);
		mBtnBack.setVisibility(leftVisibility);
		mTVSave.setVisibility(rightTextVisibility);
		mTVTitle.setText(title);
		// The right button keeps its layout text unless Common.isNull rejects the attribute value.
		if (!Common.isNull(okBtn)) {
			mBtnOk.setText(okBtn);
		}
		// Recycled only after every read; the TypedArray must not be used after this.
		ta.recycle();
	}

	/**
	 * 设置返回按钮可见性
	 * @param visibility
	 */
	public void setBackBtnVisibility(int visibility) {
		mBtnBack.setVisibility(visibility);
	}
	public void setBackOnClickListener(View.OnClickListener l) {
		mBtnBack.setOnClickListener(l);
	}
	public void setRightOnClickListener(View.OnClickListener l) {
		mBtnOk.setOnClickListener(l);
	}
	public void setTVTitle(String title) {
		mTVTitle.setText(title);
	}
	/**
	 * This overload takes a string resource ID, not a literal.
	 */
	public void setTVTitle(int title) {
		mTVTitle.setText(title);
	}

	public void setSaveTitle(String title) {
		mTVSave.setText(title);
	}

	public void setSaveTitle(int title) {
		mTVSave.setText(title);
	}

	public void setSaveOnClickListener(View.OnClickListener l) {
		mTVSave.setOnClickListener(l);
	}
	public void setSaveShow(int visibility) {
		mTVSave.setVisibility(visibility);
	}
	/**
	 * Inflates nothing, so all child fields stay null and the setters above would throw on an
	 * instance built this way.
	 */
	public TitleView(Context context) {
		super(context);
	}
}
