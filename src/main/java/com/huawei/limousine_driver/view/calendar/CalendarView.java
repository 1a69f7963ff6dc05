/*
 * Month grid built as 7 weekday TextViews followed by 42 CalendarCellView children, so child 7 + i
 * is cell i; onMeasure and onLayout rely on that order. showMonth refills every cell from the
 * month field whenever the month changes. onCellClicked keeps selectedDates and the cells'
 * selected state in step and reports each toggle to the listener. Selection survives month changes
 * because it is stored as Date values, not cell indexes.
 */
package com.huawei.limousine_driver.view.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.limousine_driver.R;
import com.huawei.limousine_driver.entity.GeneralHolidaysInfo;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One month as a grid of day cells, seven to a row under a row of weekday names. Days of the
 * months before and after fill the first and last rows.
 */
public class CalendarView extends ViewGroup {

	public enum SelectionModeType {
		DIALOG_MORE, DIALOG_SINGLE
	}

	public interface OnDateSelectedListener {

		void onDateSelected(Date date);

		void onDateUnselected(Date date);
	}

	/** Six weeks: the most a month can span */
	private static final int CELL_COUNT = 42;

	/**
	 * Replaced on every showMonth with the first day of the month shown and its formatted label.
	 */
	public MonthDescriptor currentMonthDes;

	/** Midnight of the first day of the month shown */
	private Calendar month = Calendar.getInstance();

	private CalendarCellView[] cells = new CalendarCellView[CELL_COUNT];

	/**
	 * Date of each cell from the last showMonth, always at midnight, because the dates are stepped
	 * from month; clicks look up their date here by cell index.
	 */
	private Date[] cellDates = new Date[CELL_COUNT];

	/** Rows of the month shown */
	private int weeks;

	/**
	 * Kept across month changes, so a day picked in one month is still marked when that month is
	 * shown again.
	 */
	private List<Date> selectedDates = new ArrayList<Date>();

	private DateFormat labelFormat;

	private SelectionModeType modeType;

	private List<GeneralHolidaysInfo> holidaysInfos;

	private OnDateSelectedListener listener;

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Builds the title text for currentMonthDes from a pattern in the app's resources.
		labelFormat = new SimpleDateFormat(context.getString(R.string.month_name_format), Locale.getDefault());
		String[] names = new DateFormatSymbols().getShortWeekdays();
		int firstDay = month.getFirstDayOfWeek();
		for (int i = 0; i < 7; i++) {
			TextView header = new TextView(context);
			header.setGravity(Gravity.CENTER);
			// Rotates Calendar's 1-based weekday numbers so the row starts at the locale's first
			// day: with Monday first (2), i = 0 gives (2-1+0)%7+1 = 2 and i = 6 gives (2-1+6)%7+1
			// = 1, Sunday; index 0 of getShortWeekdays is never used.
			header.setText(names[(firstDay - 1 + i) % 7 + 1]);
			addView(header);
		}
		for (int i = 0; i < CELL_COUNT; i++) {
			final int index = i;
			cells[i] = new CalendarCellView(context);
			cells[i].setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// performClick reaches the listener even on a disabled view, so this check is
					// what keeps days outside the month from being selected.
					if (v.isEnabled()) {
						onCellClicked(index);
					}
				}
			});
			addView(cells[i]);
		}
		// The 1st at midnight, so every cell date is a midnight that compares equal to the same
		// day stored earlier in selectedDates.
		month.set(Calendar.DAY_OF_MONTH, 1);
		month.set(Calendar.HOUR_OF_DAY, 0);
		month.set(Calendar.MINUTE, 0);
		month.set(Calendar.SECOND, 0);
		month.set(Calendar.MILLISECOND, 0);
		showMonth();
	}

	public void setSelectionModeType(SelectionModeType modeType) {
		this.modeType = modeType;
		for (CalendarCellView cell : cells) {
			cell.setModeType(modeType);
			cell.invalidate();
		}
	}

	public void setHolidaysInfos(List<GeneralHolidaysInfo> holidaysInfos) {
		this.holidaysInfos = holidaysInfos;
		for (CalendarCellView cell : cells) {
			cell.setHolidaysInfos(holidaysInfos);
			cell.invalidate();
		}
	}

	public void setOnDateSelectedListener(OnDateSelectedListener listener) {
		this.listener = listener;
	}

	public void previousMonth() {
		month.add(Calendar.MONTH, -1);
		showMonth();
	}

	public void nextMonth() {
		month.add(Calendar.MONTH, 1);
		showMonth();
	}

	/** Fills the cells from the first day of the week holding the 1st of the month */
	private void showMonth() {
		currentMonthDes = new MonthDescriptor(month.getTime(), labelFormat.format(month.getTime()));
		Calendar day = (Calendar) month.clone();
		// Days shown before the 1st: e.g. the 1st on a Wednesday (4) with Sunday first (1) gives
		// (4-1+7)%7 = 3.
		int lead = (day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7;
		day.add(Calendar.DATE, -lead);
		// Rows needed, rounded up: 3 lead days plus 31 days give (3+31+6)/7 = 5; a 28-day month
		// that starts on the first weekday gives 4.
		weeks = (lead + month.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;
		Calendar today = Calendar.getInstance();
		for (int i = 0; i < CELL_COUNT; i++) {
			CalendarCellView cell = cells[i];
			boolean inMonth = day.get(Calendar.MONTH) == month.get(Calendar.MONTH);
			cellDates[i] = day.getTime();
			cell.setDate(cellDates[i]);
			cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
			cell.setCurrentMonth(inMonth);
			cell.setToday(day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
					&& day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR));
			// Only days of the month shown can be selected or clicked; the others only fill the
			// first and last rows.
			cell.setSelectable(inMonth);
			cell.setRangeState(MonthCellDescriptor.RangeState.NONE);
			cell.setMark(false);
			cell.setMarkText(false);
			cell.setModeType(modeType);
			cell.setHolidaysInfos(holidaysInfos);
			cell.setEnabled(inMonth);
			// Uses Date.equals, so the stored and cell dates must match to the millisecond.
			cell.setSelected(selectedDates.contains(cellDates[i]));
			// Cells after the rows needed are still filled but hidden; onMeasure counts only the
			// weeks rows in the height.
			cell.setVisibility(i < weeks * 7 ? VISIBLE : GONE);
			cell.invalidate();
			day.add(Calendar.DATE, 1);
		}
		requestLayout();
	}

	/** Toggles the day; in DIALOG_SINGLE a new day replaces the one selected before */
	private void onCellClicked(int index) {
		Date date = cellDates[index];
		// A true result from remove means the day was already selected, so the click unselects it.
		boolean unselect = selectedDates.remove(date);
		if (!unselect) {
			// In DIALOG_SINGLE the earlier day is dropped before the new one is added; any other
			// mode, null included, keeps adding to the list.
			if (modeType == SelectionModeType.DIALOG_SINGLE) {
				selectedDates.clear();
			}
			selectedDates.add(date);
		}
		// Every cell is refreshed because the day dropped in single mode may be anywhere in the
		// grid.
		for (int i = 0; i < CELL_COUNT; i++) {
			cells[i].setSelected(selectedDates.contains(cellDates[i]));
			cells[i].invalidate();
		}
		if (listener != null) {
			if (unselect) {
				listener.onDateUnselected(date);
			} else {
				listener.onDateSelected(date);
			}
		}
	}

	/** Square cells, a seventh of the width each, under the weekday row */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// A seventh of the inner width, e.g. 700 px with no padding gives 100 px cells; the width
		// is used as given, whatever its mode.
		int cellSize = (width - getPaddingLeft() - getPaddingRight()) / 7;
		int cellSpec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
		int headerSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++) {
			// The first 7 children are the headers: a seventh wide and free in height; the rest
			// are square cells.
			getChildAt(i).measure(cellSpec, i < 7 ? headerSpec : cellSpec);
		}
		// Child 0's height is the header row's height; only the visible rows add to it: 5 weeks of
		// 100 px under a 40 px header give 540 plus padding.
		int height = getPaddingTop() + getChildAt(0).getMeasuredHeight() + weeks * cellSize + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cellSize = (r - l - getPaddingLeft() - getPaddingRight()) / 7;
		int headerHeight = getChildAt(0).getMeasuredHeight();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Headers keep their own index; cell i - 7 goes to column place % 7 and row place / 7
			// under the header, e.g. child 17 is cell 10, column 3, row 1.
			int place = i < 7 ? i : i - 7;
			int left = getPaddingLeft() + place % 7 * cellSize;
			int top = getPaddingTop() + (i < 7 ? 0 : headerHeight + place / 7 * cellSize);
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}
}
