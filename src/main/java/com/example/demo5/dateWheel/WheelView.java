/*
 * Draws a scrolling column of adapter items on its own canvas. Its state is one current index plus
 * a pixel offset from that item's resting place. Touch moves and Scroller fling frames go through
 * doScroll, which turns each whole item of offset into a change of currentItem and tells the
 * listeners. A settle animation then runs the remaining offset back to zero. onDraw places reused
 * item views around the centre from currentItem and scrollingOffset, and the item height is
 * measured once and cached until the adapter changes.
 */
package com.example.demo5.dateWheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.example.demo5.dateWheel.adapters.AbstractWheelTextAdapter;
import com.example.demo5.dateWheel.listener.OnWheelChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of items from its adapter. Dragging or flinging scrolls it, and it snaps so
 * that one item rests between the two lines in the middle: that item is the current one.
 */
public class WheelView extends View {

	/** Snap animation length, in ms */
	private static final int SETTLE_DURATION = 300;

	private AbstractWheelTextAdapter viewAdapter;

	private int visibleItems = 5;

	private boolean isCyclic;

	private int currentItem;

	/** How far the items are moved from their resting place, in px (positive is down) */
	private int scrollingOffset;

	private int itemHeight;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	/** Item views reused from one draw to the next */
	private List<View> itemViews = new ArrayList<View>();

	private Scroller scroller;

	/** True while the scroller brings scrollingOffset back to 0, false while it flings */
	private boolean settling;

	/**
	 * Last Scroller y seen during a fling; the difference to the next y is the scroll delta passed
	 * to doScroll.
	 */
	private int lastScrollY;

	private float lastTouchY;

	private VelocityTracker velocityTracker;

	private int minFling;

	private int maxFling;

	private Paint linePaint = new Paint();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		minFling = config.getScaledMinimumFlingVelocity();
		maxFling = config.getScaledMaximumFlingVelocity();
		linePaint.setColor(Color.LTGRAY);
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	/**
	 * Column place of the wheel: 0 left, 1 middle, 2 right. The outer columns get rounded
	 * outer corners.
	 */
	public void setWheelType(int type) {
		float r = 6 * getResources().getDisplayMetrics().density;
		float left = type == 0 ? r : 0;
		float right = type == 2 ? r : 0;
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xFFF7F7F7);
		// Radii come as x,y pairs for top-left, top-right, bottom-right and bottom-left, so type 0
		// rounds only the left corners and type 2 only the right ones.
		background.setCornerRadii(new float[] { left, left, right, right, right, right, left, left });
		setBackgroundDrawable(background);
	}

	public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		// The cached views and height came from the old adapter, so they are dropped and the new
		// adapter builds and measures its own.
		itemHeight = 0;
		itemViews.clear();
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Makes index the current item and tells the changing listeners at once. With animation
	 * only the picture glides to the new item. Out of range, a cyclic wheel wraps the index and
	 * any other wheel ignores it.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// Wraps negative indexes too: with count 12, index -1 gives (-1 % 12 + 12) % 12 = 11.
			index = (index % count + count) % count;
		}
		if (index == currentItem) {
			return;
		}
		if (animated) {
			// keep the items where they are drawn now, then settle on the new one
			int h = getItemHeight();
			int limit = (visibleItems / 2 + 1) * h;
			// The offset is clamped to one item past half the visible rows: with 5 visible and h
			// 40 the limit is 120, so a jump from item 2 to item 10 starts at offset 120 instead
			// of 320.
			scrollingOffset = Math.max(-limit, Math.min(limit, scrollingOffset + (index - currentItem) * h));
			startSettle();
		} else {
			// Without this, a running fling or settle would keep moving the items after the jump.
			scroller.forceFinished(true);
			scrollingOffset = 0;
		}
		changeItem(index);
	}

	private void changeItem(int index) {
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
		invalidate();
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private int getItemHeight() {
		// Measured from item 0 in slot 0 with no constraints and then cached, so items of any
		// other height are drawn at this height.
		if (itemHeight == 0 && getItemsCount() > 0) {
			View view = getItemView(0, 0);
			int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			view.measure(unspecified, unspecified);
			itemHeight = view.getMeasuredHeight();
		}
		return itemHeight;
	}

	/** The view of item index, drawn in place number slot of this frame */
	private View getItemView(int index, int slot) {
		// Slots are positions within one frame, so a slot gets the same view on every frame and
		// the adapter only rebinds it.
		View cached = slot < itemViews.size() ? itemViews.get(slot) : null;
		View view = viewAdapter.getItem(index, cached, null);
		if (cached == null) {
			itemViews.add(view);
		} else if (view != cached) {
			itemViews.set(slot, view);
		}
		return view;
	}

	/**
	 * Moves the items by delta px. Each item that crosses the middle makes the next one current.
	 */
	private void doScroll(int delta) {
		int h = getItemHeight();
		int count = getItemsCount();
		if (h == 0 || count == 0) {
			return;
		}
		scrollingOffset += delta;
		// Rounds to the nearest whole item: with h 40, offset 25 gives (25 + 20) / 40 = 1 item
		// passed, and -25 gives (-25 - 20) / 40 = -1, because Java division truncates toward zero.
		int passed = (scrollingOffset + (scrollingOffset > 0 ? h / 2 : -h / 2)) / h;
		int index = currentItem - passed;
		if (isCyclic) {
			index = (index % count + count) % count;
		} else {
			index = Math.max(0, Math.min(count - 1, index));
			// At either end, passed is recomputed from the clamped index, so the offset is reduced
			// only by the items that actually moved.
			passed = currentItem - index;
		}
		// Keeps the offset within about half an item: 25 becomes 25 - 40 = -15, and the previous
		// item is now current.
		scrollingOffset -= passed * h;
		if (!isCyclic && (index == 0 && scrollingOffset > 0 || index == count - 1 && scrollingOffset < 0)) {
			// no scrolling past the first or last item
			scrollingOffset = 0;
			scroller.forceFinished(true);
		}
		if (index != currentItem) {
			changeItem(index);
		}
		invalidate();
	}

	private void startSettle() {
		if (scrollingOffset == 0) {
			return;
		}
		settling = true;
		// Runs y from the current offset to 0; computeScroll copies each frame's y straight into
		// scrollingOffset.
		scroller.startScroll(0, scrollingOffset, 0, -scrollingOffset, SETTLE_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (!scroller.computeScrollOffset()) {
			return;
		}
		int y = scroller.getCurrY();
		if (settling) {
			scrollingOffset = y;
		} else {
			doScroll(y - lastScrollY);
			lastScrollY = y;
			if (scroller.isFinished()) {
				startSettle();
			}
		}
		postInvalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			settling = false;
			lastTouchY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int dy = (int) (event.getY() - lastTouchY);
			if (dy != 0) {
				// Advancing by the truncated dy, rather than resetting to getY, carries the
				// fractional remainder into the next move.
				lastTouchY += dy;
				doScroll(dy);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000, maxFling);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			// A slow release only settles. A fast one flings from y 0 within nearly unbounded
			// limits, which is why lastScrollY restarts at 0.
			if (Math.abs(velocity) > minFling) {
				settling = false;
				lastScrollY = 0;
				scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
			} else {
				startSettle();
			}
			break;
		}
		// Consuming every event gives the wheel the whole gesture after ACTION_DOWN.
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widest = 0;
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
			int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			for (int i = 0; i < getItemsCount(); i++) {
				View view = getItemView(i, 0);
				view.measure(unspecified, unspecified);
				widest = Math.max(widest, view.getMeasuredWidth());
			}
		}
		int width = widest + getPaddingLeft() + getPaddingRight();
		int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = getItemHeight();
		int count = getItemsCount();
		if (h == 0 || count == 0) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int centerTop = (getHeight() - h) / 2;
		// Draws one extra item beyond each half of the visible rows, plus any items the offset has
		// moved into view: 5 visible with offset 0 gives k from -3 to 3.
		int range = visibleItems / 2 + 1 + Math.abs(scrollingOffset) / h;
		int slot = 0;
		for (int k = -range; k <= range; k++) {
			int index = currentItem + k;
			if (isCyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			View view = getItemView(index, slot++);
			view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			view.layout(0, 0, width, h);
			canvas.save();
			canvas.translate(getPaddingLeft(), centerTop + k * h + scrollingOffset);
			view.draw(canvas);
			canvas.restore();
		}
		// lines around the current item
		canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
		canvas.drawLine(0, centerTop + h, getWidth(), centerTop + h, linePaint);
	}
}
