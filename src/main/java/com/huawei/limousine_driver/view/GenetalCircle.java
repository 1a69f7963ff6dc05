/*
 * Draws a filled circle at the left edge with a line of 15sp text to its right, and sizes itself
 * from that text when the parent gives no exact size. Callers set the colour string and the text
 * before the view is measured or drawn. onMeasure works out the height from font metrics first,
 * then the width from the text bounds plus that height, so a square slot for the circle fits left
 * of the text. onDraw uses the same height to place both the circle and the text.
 */
package com.huawei.limousine_driver.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.limousine_driver.R;
import com.huawei.mjet.utility.DisplayUtils;

/**
 * 通用状态圆
 * 
 */
public class GenetalCircle extends View {

	/**
	 * Colour as a "#RRGGBB" string, parsed by getColor on every draw; it must be set before the
	 * first draw.
	 */
	private String mCircleColor;
	/**
	 * Must be non-null before measuring, and at least two characters long for onDraw, since both
	 * index into it.
	 */
	private String mText;
	//文字信息
	private Paint mTextPaint;
	//其他信息
	private Paint mCirclePaint;
	/**
	 * Reused by both measure passes to receive the text bounds.
	 */
	private Rect mBound;
	private Context mContext;

	public GenetalCircle(Context context) {
		super(context);
		this.mContext = context;
		initPaint();
	}

	public GenetalCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initPaint();
	}

	public GenetalCircle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initPaint();
	}

	private void initPaint() {
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		mTextPaint.setAntiAlias(true);
		mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		mCirclePaint.setAntiAlias(true);
		mBound = new Rect();
	}
	/**
	 * 设置圆的颜色
	 * @param color
	 */
	public void setCircleColor(String color) {
		// Only stores the value; no redraw is requested, so set it before layout or invalidate
		// afterwards.
		mCircleColor = color;
	}
	/**
	 * 设置文字的内容
	 * @param text
	 */
	public void setText(String text) {
		// Only stores the text; neither relayout nor redraw is requested here.
		this.mText = text;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mCirclePaint.setColor(getColor(mCircleColor));
		// Circle centred at (h/2, h/2) with radius h/4, using integer division; for h = 80 the
		// centre is (40, 40) and the radius 20, inside the left h-by-h square.
		canvas.drawCircle(getHeight() / 2, getHeight() / 2, getHeight() / 4, mCirclePaint);
		mTextPaint.setColor(getResources().getColor(R.color.color_title));
		mTextPaint.setTextSize(DisplayUtils.sp2px(mContext, 15));
		// Text starts at x = height, just past the circle's square, and its baseline is half the
		// height plus a sixth of the width of the first two characters.
		canvas.drawText(mText, getHeight(), getHeight() / 2
				+ mTextPaint.measureText(mText, 0, 2) / 6, mTextPaint);

	}
	/*
	 * * 转化色彩 * 将#000000 颜色值转为color int类型 *
	 */
	private int getColor(String color) {
		// Expects '#' followed by six hex digits, e.g. "#00aaff" gives R=0, G=170, B=255;
		// characters past index 7 are ignored and shorter strings throw.
		int R = Integer.parseInt(color.substring(1, 3), 16);
		int G = Integer.parseInt(color.substring(3, 5), 16);
		int B = Integer.parseInt(color.substring(5, 7), 16);
		return Color.rgb(R, G, B);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height comes first because the width calculation adds it.
        int heightSpeceSize = measureHeight(heightMeasureSpec);
		int widthSpeceSize = measureWidth(widthMeasureSpec, heightSpeceSize);
		setMeasuredDimension(widthSpeceSize, heightSpeceSize);
	}

	/**
	 * 设置宽度
	 * @param measeure
	 * @param height
	 * @return
	 */
	private int measureWidth(int measeure, int height) {
		int mode = MeasureSpec.getMode(measeure);
		// In EXACTLY mode the parent's size is returned unchanged.
		int result=MeasureSpec.getSize(measeure);
		if (mode != MeasureSpec.EXACTLY) {
			mTextPaint.setTextSize(DisplayUtils.sp2px(mContext, 15));
			mTextPaint.getTextBounds(mText, 0, mText.length(), mBound);
			float textWidth = mBound.width();
			
			result = (int) (getPaddingLeft() + textWidth + getPaddingRight());
			// Adds the height so a square slot as wide as the view is tall sits left of the text.
			result += height;
		}
		return result;
	}

	/**
	 * 设置高度
	 * @param measeure
	 * @return
	 */
	private int measureHeight(int measeure) {
		int mode = MeasureSpec.getMode(measeure);
		int result=MeasureSpec.getSize(measeure);
		if (mode != MeasureSpec.EXACTLY) {
			mTextPaint.setTextSize(DisplayUtils.sp2px(mContext, 15));
			mTextPaint.getTextBounds(mText, 0, mText.length(), mBound);
			Paint.FontMetrics fm = mTextPaint.getFontMetrics();  
			// Line height minus 6 px, then doubled; e.g. descent − ascent = 20.3 gives ceil 21,
			// minus 6 is 15, doubled is 30.
			result = (int) Math.ceil(fm.descent - fm.ascent) - 6;  
			result *= 2;
		}
		return result;
	}
}
