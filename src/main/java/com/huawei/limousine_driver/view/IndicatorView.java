/*
 * Builds a horizontal bar of three tabs, each an icon above a label, and shows one of them as
 * selected. The XML constructor creates the tabs with createIndicator, tags each tab with its
 * index and routes its clicks to onClick. onClick calls the listener and then setIndicator, which
 * swaps every tab's icon and label colour. Three parallel arrays indexed by tab position supply
 * icons, labels and lookup tags. The selected index and the tab array are static, so every
 * instance shares them.
 */
package com.huawei.limousine_driver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.limousine_driver.R;

/**
 * tab按钮的UI界面的封装
 * 
 * 
 * 
 */
public class IndicatorView extends LinearLayout implements View.OnClickListener {
	/**
	 * Must match the length of each parallel array below.
	 */
	private final int INDICATORCOUNT = 3;
	/**
	 * Static, so all instances share it, and each XML construction resets it to the default.
	 */
	private static int mCurIndicator;
	private int mDefaultIndicator = 0;// 默认下标
	// 未选中时的图标
	private static int[] mTabIconIds1 = new int[] {
			R.drawable.current_order_default, R.drawable.tableave1,
			R.drawable.setting_default };
	// 选中时的图标
	private static int[] mTabIconIds0 = new int[] {
			R.drawable.current_order_press, R.drawable.tableave2,
			R.drawable.setting_press };
	private static final int[] mTabLabelIds = { R.string.str_order,
			R.string.general_holidys, R.string.str_setting_order };
	/**
	 * Set on each tab's icon and label so setIndicator can find them again with findViewWithTag.
	 */
	private static final String[] TAG_ICONS = { "icon_tag_home", "icon_tab_list",
			"icon_tag_more" };
	private static final String[] TAG_TEXTS = { "text_tag_home", "text_tab_list",
			"text_tag_more" };
	/**
	 * Resolved during field initialisation, which runs after the super constructor, so
	 * getResources is already usable.
	 */
	private final int COLOR_UNSELECT = getResources().getColor(
			R.color.color_7c7c7c);
	private final int COLOR_SELECT = getResources().getColor(
			R.color.color_00aaff);
	/**
	 * Static, so each init replaces it, and every instance then works on the tabs of the instance
	 * built last.
	 */
	private static View[] mIndicators;
	private OnIndicateListener mOnIndicateListener;
	/**
	 * Converts the dp margins in createIndicator to pixels.
	 */
	DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
	float density = displayMetrics.density;

	/**
	 * Does not call init, so no tabs are created through this path.
	 */
	private IndicatorView(Context context) {
		super(context);
	}

	public int getmCurIndicator() {
		return mCurIndicator;
	}

	public void setmCurIndicator(int mCurIndicator) {
		IndicatorView.mCurIndicator = mCurIndicator;
	}

	// 创建单个tab
	private View createIndicator(int iconResID, int stringResID,
			int stringColor, String iconTag, String tetTag) {
		LinearLayout indicator = new LinearLayout(getContext());
		indicator.setOrientation(VERTICAL);
		// Weight 1 makes the three tabs share the bar's width equally.
		indicator.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		indicator.setGravity(Gravity.CENTER_HORIZONTAL);
		ImageView indicatorIcon = new ImageView(getContext());
		indicatorIcon.setTag(iconTag);
		LinearLayout.LayoutParams lP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		// 9dp above the icon and 5dp below it; at density 2 that is 18 px and 10 px, truncated by
		// the cast.
		lP.setMargins(0, (int) (9 * density), 0, (int) (5 * density));
		indicatorIcon.setLayoutParams(lP);
		indicatorIcon.setImageResource(iconResID);
		TextView indicatorLabel = new TextView(getContext());
		indicatorLabel.setTag(tetTag);
		LinearLayout.LayoutParams lP1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		lP1.setMargins(0, 0, 0, (int) (6 * density));
		indicatorLabel.setLayoutParams(lP1);
		indicatorLabel.setTextColor(stringColor);
		indicatorLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		indicatorLabel.setText(stringResID);
		indicator.addView(indicatorIcon);
		indicator.addView(indicatorLabel);
		return indicator;
	}

	public IndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCurIndicator = mDefaultIndicator;
		this.setOrientation(HORIZONTAL);
		this.setBackgroundResource(R.color.color_f9f9f9);
		this.setGravity(Gravity.CENTER);
		init();
	}

	// 初始化控件
	private void init() {
		mIndicators = new View[INDICATORCOUNT];
		for (int i = 0; i < mIndicators.length; i++) {
			// Every tab starts with the selected icon and colour until setIndicator is called.
			mIndicators[i] = createIndicator(mTabIconIds0[i], mTabLabelIds[i],
					COLOR_SELECT, TAG_ICONS[i], TAG_TEXTS[i]);
			// This index tag is what onClick reads back.
			mIndicators[i].setTag(i);
			mIndicators[i].setOnClickListener(this);
			this.addView(mIndicators[i]);
		}
	}
	/**
	 * 设置选中显示
	 * @param which
	 */
	public void setIndicator(int which) {
		// Only the tab equal to which gets the selected look; a value outside 0..2 leaves all
		// three unselected but is still stored.
		for (int i = 0; i < INDICATORCOUNT; i++) {
			if (which == i) {
				((ImageView) mIndicators[i].findViewWithTag(TAG_ICONS[i]))
						.setImageResource(mTabIconIds0[i]);
				((TextView) mIndicators[i].findViewWithTag(TAG_TEXTS[i]))
						.setTextColor(COLOR_SELECT);
			} else {
				((ImageView) mIndicators[i].findViewWithTag(TAG_ICONS[i]))
						.setImageResource(mTabIconIds1[i]);
				((TextView) mIndicators[i].findViewWithTag(TAG_TEXTS[i]))
						.setTextColor(COLOR_UNSELECT);
			}
		}
		mCurIndicator = which;
	}
	/**
	 * 设置状态改变的监听器
	 * @param listener
	 */
	public void setOnIndicateListener(OnIndicateListener listener) {
		mOnIndicateListener = listener;

	}

	public interface OnIndicateListener {
		public void onIndicate(View v, int which);
	}

	@Override
	public void onClick(View v) {
		// With no listener set, a click changes nothing, not even the selection.
		if (mOnIndicateListener != null) {
			int tag = ((Integer) v.getTag()).intValue();
			for (int i = 0; i < INDICATORCOUNT; i++) {
				// Clicking the tab that is already selected does nothing. The listener runs before
				// setIndicator, so it still sees the old index.
				if (tag == i && mCurIndicator != i) {
					mOnIndicateListener.onIndicate(v, i);
					setIndicator(i);
				}
			}

		}
	}
}
