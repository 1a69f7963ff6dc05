/*
 * A toggle switch drawn from a rail bitmap and a knob bitmap, with its on/off state held in
 * nowChoose. onTouch follows the finger: a press inside the rail starts a slide, moves update
 * nowX, and the release either flips the state or sets it from the half of the rail where the
 * finger is. The listener is told only when the state really changes. onDraw places the knob under
 * the finger while sliding, otherwise at the end that matches the state. on, off, setCheckState
 * and onClick change the state without notifying the listener.
 */
package com.huawei.limousine_driver.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.limousine_driver.R;

/**
 * 
 * 订单页面抢或不抢公用滑动按钮
 * 
 */
public class SlidButton extends View implements View.OnTouchListener, View.OnClickListener {
	public static final boolean ON = true;
	public static final boolean OFF = false;
	private boolean nowChoose = false;// 记录当前按钮是否打开,true为打开,false为关闭
	private Bitmap bg_on;
	private Bitmap bg_off;
	private Bitmap slip_btn;
	/**
	 * Starts at x 0, and onDraw uses its left edge for the off position.
	 */
	private Rect btn_on;// 打开按钮滑块的Rect
	/**
	 * Sits at the rail's right end, and onDraw uses its left edge for the on position.
	 */
	private Rect btn_off;// 关闭按钮滑块的Rect
	private float downX, nowX;// 按下时的x，当前的x
	private boolean onSlip = false;// 是否正在滑动
	/**
	 * Set once a listener is registered; it guards every call to changedLis.
	 */
	private boolean isChgLsnOn = false;
	private OnChangedListener changedLis;

	private GestureDetector mGestureDetector;

	public SlidButton(Context context) {
		super(context);
		init(null);
	}

	public SlidButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	private void init(AttributeSet attr) {
		bg_on = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.rail);
		bg_off = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.rail);
		slip_btn = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.bbutton);

		if (attr != null) {
			// Reads the unnamespaced attributes bg_on, bg_off and slip_btn as resource IDs,
			// defaulting to 0; whenever attributes are passed they overwrite the default bitmaps
			// above.
			int rail = attr.getAttributeResourceValue(null, "bg_on", 0);
			bg_on = BitmapFactory.decodeResource(this.getResources(), rail);

			rail = attr.getAttributeResourceValue(null, "bg_off", 0);
			bg_off = BitmapFactory.decodeResource(this.getResources(), rail);

			int button = attr.getAttributeResourceValue(null, "slip_btn", 0);
			slip_btn = BitmapFactory.decodeResource(this.getResources(), button);
		}

		// The knob's width and height from the bitmap fix both rects, so the bitmaps must be
		// decoded first.
		btn_on = new Rect(0, 0, slip_btn.getWidth(), slip_btn.getHeight());
		btn_off = new Rect(bg_off.getWidth() - slip_btn.getWidth(), 0,
				bg_off.getWidth(), slip_btn.getHeight());

		setOnTouchListener(this);

		setOnClickListener(this);

		this.setLongClickable(true);
		mGestureDetector = new GestureDetector(getContext(), new MyGestureListener());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		float x;
		if (nowX < (bg_on.getWidth() / 2)) {
			canvas.drawBitmap(bg_off, matrix, paint);// 画出关闭时的背景
		} else {
			canvas.drawBitmap(bg_on, matrix, paint);// 画出打开时的背景
		}
		if (onSlip) {// 是否正在滑动
			if (nowX >= bg_on.getWidth()) {
				// Past the rail's right end, the knob is centred on that end; the clamp below then
				// pulls it fully inside.
				x = bg_on.getWidth() - slip_btn.getWidth() / 2;// 减去滑块1/2的长度
			} else {
				// Centres the knob under the finger; nowX = 50 with a 40 px knob gives x = 30.
				x = nowX - slip_btn.getWidth() / 2;// 减去滑块1/2的长度
			}

		} else {// 没有滑动
			if (nowChoose) {// 根据现在的开关状态设置画滑块的位置
				x = btn_off.left;
			} else {
				x = btn_on.left;
			}
		}
		// 对滑块滑动进行异常处理
		if (x < 0) {
			x = 0;
		} else if (x > bg_on.getWidth() - slip_btn.getWidth()) {
			x = bg_on.getWidth() - slip_btn.getWidth();
		}
		if (nowChoose) {// 根据开关状态画出背景
			canvas.drawBitmap(bg_on, matrix, paint);
		} else {
			canvas.drawBitmap(bg_off, matrix, paint);
		}
		canvas.drawBitmap(slip_btn, x, 0, paint);// 画出滑块
	}

	public class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return super.onSingleTapUp(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			nowX = e1.getX();
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			if (e.getX() > bg_on.getWidth() || e.getY() > bg_on.getHeight()) {
				return false;
			}
			onSlip = true;
			downX = e.getX();
			nowX = downX;
			return super.onDown(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
							   float velocityY) {
			onSlip = false;
			boolean lastChoose = nowChoose;
			if (e1.getX() >= bg_on.getWidth() / 2) {// 滑动超过背景的1/2,则开关置为开
				nowChoose = true;
			} else {
				nowChoose = false;
			}
			if (isChgLsnOn && (lastChoose != nowChoose)) {// 如果设置了监听器,则调用此方法
				changedLis.OnChanged(nowChoose);
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}

	public boolean onTouch(View v, MotionEvent event) {
		// 处理手指在该组件上滑动的监听器,通过不断获取当前
		// 滑动位置来调整开关的状态,然后调用inValidate()来进行重绘

		switch (event.getAction()) {// 判断当前的事件的行为
		case MotionEvent.ACTION_MOVE:// 移动事件
			nowX = event.getX();
			break;
		case MotionEvent.ACTION_DOWN:// 按下事件
			// Presses outside the rail bitmap return false before any redraw and start no slide.
			if (event.getX() > bg_on.getWidth()
					|| event.getY() > bg_on.getHeight()) {
				return false;
			}
			onSlip = true;
			downX = event.getX();
			nowX = downX;
			break;
		case MotionEvent.ACTION_UP:// 松开事件
			onSlip = false;
			boolean lastChoose = nowChoose;
			// A release within 1 px of the press counts as a tap and flips the state. Otherwise,
			// with a 100 px rail, a release at x = 60 turns it on and at x = 40 turns it off.
			if (Math.abs(event.getX() - downX) < 1f) {
				nowChoose = !nowChoose;
			} else {
				if (event.getX() >= (bg_on.getWidth() / 2)) {// 滑动超过背景的1/2,则开关置为开
					nowChoose = true;
				} else {
					nowChoose = false;
				}
			}
			// Fires only on a real change, and only once a listener has been registered.
			if (isChgLsnOn && (lastChoose != nowChoose)) {// 如果设置了监听器,则调用此方法
				changedLis.OnChanged(nowChoose);
			}
			break;
		default:
			break;
		}
		// Each handled action redraws, including moves, so the knob follows the finger.
		invalidate();// 调用inValidate(),执行onDraw函数重绘视图
		return true;
	}

	// 按钮打开的方法
	public void on() {
		nowChoose = true;
		invalidate();
	}

	// 按钮关闭的方法
	public void off() {
		nowChoose = false;
		invalidate();
	}

	// 设置按钮的状态
	public void setCheckState(boolean checkState) {
		this.nowChoose = checkState;
		invalidate();
	}

	// 获取按钮的状态
	public boolean getCheckState() {
		return nowChoose;
	}

	// 设置监听的方法
	public void SetOnChangedListener(OnChangedListener l) {
		isChgLsnOn = true;
		// Holds one listener; registering again replaces the previous one.
		changedLis = l;
	}

	// 监听接口
	public interface OnChangedListener {
		public void OnChanged(boolean checkState);
	}

	@Override
	public void onClick(View v) {
		// Goes through setCheckState, so OnChangedListener is not called.
		setCheckState(!getCheckState());
	}
}
