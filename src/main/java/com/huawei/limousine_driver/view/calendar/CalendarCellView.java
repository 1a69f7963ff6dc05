/*
 * Draws one day cell of a calendar: the day number, sometimes over a filled circle, plus custom
 * drawable states for the cell's background. Callers set the date, text, flags, selection mode and
 * holiday list through the setters; the flag setters refresh the drawable state so the attributes
 * merged in onCreateDrawableState reach state-list drawables. onDraw picks a path by mode:
 * DIALOG_MORE colors the day from holiday entries matched against duty types in the stored base
 * config, and DIALOG_SINGLE circles a selected day or greys out and disables days before a cutoff.
 * All date comparisons rely on mDate holding only the day, which setDate ensures through the
 * shared yyyy-MM-dd formatter.
 */
package com.huawei.limousine_driver.view.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.limousine_driver.MyApplication;
import com.huawei.limousine_driver.PreferencesWrapper;
import com.huawei.limousine_driver.R;
import com.huawei.limousine_driver.entity.BaseConfigInfo;
import com.huawei.limousine_driver.entity.GeneralHolidaysInfo;
import com.huawei.limousine_driver.util.Common;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarCellView extends View {

    /**
     * Custom state attributes, one per flag or range position, merged into the drawable state when
     * the matching field is set.
     */
    private static final int[] STATE_SELECTABLE = {R.attr.state_selectable};
    private static final int[] STATE_CURRENT_MONTH = {R.attr.state_current_month};
    private static final int[] STATE_TODAY = {R.attr.state_today};
    private static final int[] STATE_RANGE_FIRST = {R.attr.state_range_first};
    private static final int[] STATE_RANGE_MIDDLE = {R.attr.state_range_middle};
    private static final int[] STATE_RANGE_LAST = {R.attr.state_range_last};
    private static final int[] STATE_MRAK_TEXT = {R.attr.state_mark_text};
    /**
     * Used both to strip the time from dates and to parse holiday date strings, so equal days
     * compare equal as Date objects.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private Date mDate;
    private Paint paint;
    private Paint textPaint;
    private String mText;
    private boolean isSelectable = false;
    private boolean isCurrentMonth = false;
    private boolean isToday = false;
    private boolean isMark = false;
    private boolean isMarkText = false;
    /**
     * NONE merges no range state; FIRST, MIDDLE and LAST each merge one.
     */
    private MonthCellDescriptor.RangeState rangeState = MonthCellDescriptor.RangeState.NONE;
    private MyApplication mApplication;
    private CalendarView.SelectionModeType modeType;
    /**
     * Holiday entries pairing a work-date string with a duty type id; only DIALOG_MORE drawing
     * reads them.
     */
    private List<GeneralHolidaysInfo> holidaysInfos;

    public List<GeneralHolidaysInfo> getHolidaysInfos() {
        return holidaysInfos;
    }

    public void setHolidaysInfos(List<GeneralHolidaysInfo> holidaysInfos) {
        this.holidaysInfos = holidaysInfos;
    }

    /**
     * Chooses the drawing path in onDraw; when null or any other mode, only the base View drawing
     * runs.
     */
    public void setModeType(CalendarView.SelectionModeType modeType) {
        this.modeType = modeType;
    }

    public CalendarCellView(Context context) {
        super(context);
        initPaint();
        mApplication = (MyApplication) context.getApplicationContext();
    }

    public CalendarCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        mApplication = (MyApplication) context.getApplicationContext();
    }

    public CalendarCellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
        mApplication = (MyApplication) context.getApplicationContext();
    }

    /**
     * Formats then parses the date so the time is dropped: 14:30 on a day becomes midnight of that
     * day in the default zone. If parsing fails, mDate keeps its previous value, which is null on
     * a new cell.
     */
    public void setDate(Date date) {
        try {
            mDate = dateFormat.parse(dateFormat.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both paints are reused on every draw; their color and text size are reset before each use.
     */
    private void initPaint() {

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        paint.setAntiAlias(true);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        textPaint.setAntiAlias(true);
    }

    public void setSelectable(boolean isSelectable) {
        this.isSelectable = isSelectable;
        refreshDrawableState();
    }

    public void setCurrentMonth(boolean isCurrentMonth) {
        this.isCurrentMonth = isCurrentMonth;
        refreshDrawableState();
    }

    public void setToday(boolean isToday) {
        this.isToday = isToday;
        refreshDrawableState();
    }

    public void setRangeState(MonthCellDescriptor.RangeState rangeState) {
        this.rangeState = rangeState;
        refreshDrawableState();
    }

    /**
     * Unlike the other flag setters, this one does not refresh the drawable state.
     */
    public void setMark(boolean isMark) {
        this.isMark = isMark;
    }

    public void setMarkText(boolean isMarkText) {
        this.isMarkText = isMarkText;
        refreshDrawableState();
    }

    /**
     * The text must not be null, and it must be set before the first draw, since every drawing
     * path reads its length.
     */
    public void setText(String text) {
        this.mText = text.toString();
    }

    /**
     * Merges the custom states for the flags currently set, so changing a flag alone does not
     * redraw until refreshDrawableState is called.
     */
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for five more slots so the custom states merged below have room in the array: four
        // flags and one range state.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 5);

        if (isSelectable)
            mergeDrawableStates(drawableState, STATE_SELECTABLE);
        if (isCurrentMonth)
            mergeDrawableStates(drawableState, STATE_CURRENT_MONTH);
        if (isToday)
            mergeDrawableStates(drawableState, STATE_TODAY);
        if (isMarkText)
            mergeDrawableStates(drawableState, STATE_MRAK_TEXT);

        // At most one range state is merged, since the range positions exclude each other.
        if (rangeState == MonthCellDescriptor.RangeState.FIRST) {
            mergeDrawableStates(drawableState, STATE_RANGE_FIRST);
        } else if (rangeState == MonthCellDescriptor.RangeState.MIDDLE) {
            mergeDrawableStates(drawableState, STATE_RANGE_MIDDLE);
        } else if (rangeState == MonthCellDescriptor.RangeState.LAST) {
            mergeDrawableStates(drawableState, STATE_RANGE_LAST);
        }


        return drawableState;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Layout comes from the view size: for a 90 px wide, 120 px tall cell, the center is x 45,
        // y 40, and the radius 30 also serves as the text size.
        final int width = getWidth();
        final int height = getHeight();
        int x = width / 2;
        int y = height / 3;
        int radius = width / 3;
        // In this mode the cell is disabled on every draw, so it never takes clicks.
        if (modeType == CalendarView.SelectionModeType.DIALOG_MORE) {
            setEnabled(false);
            onDrawCraw(canvas, x, y, radius);
        } else if (modeType == CalendarView.SelectionModeType.DIALOG_SINGLE) {
            if (isSelected()) {
                onDaraw(canvas, x, y, radius, getResources().getColor(R.color.color_zhouliu_ligang));
            } else {
                onDrawTextSing(canvas, x, y, radius);
            }
        }
    }

    /**
     * Resolves a color for this cell's day from holiday entries and duty types read from the saved
     * base config; mDate must already be set.
     */
    private void onDrawCraw(Canvas canvas, int x, int y, int radius) {
        List<BaseConfigInfo.Publicduty> publicduty = null;
        BaseConfigInfo baseConfigInfo = Common.getBaseConfigInfo(PreferencesWrapper.getInstance()
                .getPreferenceStringValue("base_config_info"));
        if (baseConfigInfo != null && baseConfigInfo.getPublicduties() != null && baseConfigInfo.getPublicduties().size() > 0) {
            publicduty = baseConfigInfo.getPublicduties();
        }
        // Entries dated on other days each draw the plain number before a match is found, so the
        // loop may draw the text more than once on the same spot.
        if (holidaysInfos != null && holidaysInfos.size() > 0) {
            for (int i = 0; i < holidaysInfos.size(); i++) {
                String id = String.valueOf(holidaysInfos.get(i).getPublicduty_type_id());
                try {
                    Date date = dateFormat.parse(holidaysInfos.get(i).getWork_date());
                    // Only the first entry dated on this cell is drawn, then the outer loop stops.
                    // Its color comes from the first duty whose type id matches as a string; with
                    // no match the number is drawn plain.
                    if (mDate.equals(date)) {
                        if (publicduty != null && publicduty.size() > 0) {
                            for (int j = 0; j < publicduty.size(); j++) {
                                // An entry with duty type id "8" is drawn plain whatever the duty
                                // list holds.
                                if (id.equals("8")) {
                                    onDarawText(canvas, x, y, radius);
                                    break;
                                } else if (id.equals(publicduty.get(j).getPublicduty_type_id())) {
                                    String color = publicduty.get(j).getPublicduty_type_color();
                                    int resourceColor = getColor(color);
                                    onDaraw(canvas, x, y, radius, resourceColor);
                                    break;
                                } else if (j == publicduty.size() - 1) {
                                    onDarawText(canvas, x, y, radius);
                                }
                            }

                        } else {
                            onDarawText(canvas, x, y, radius);
                        }
                        break;
                    } else {
                        onDarawText(canvas, x, y, radius);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    // An entry whose date cannot be read leaves the number plain.
                    onDarawText(canvas, x, y, radius);
                }
            }
        } else {
            onDarawText(canvas, x, y, radius);
        }
    }

    /**
     * Sets a cutoff of today plus one day when the stored flag is "1", otherwise plus two.
     * Example: today the 10th and flag "0" gives the 12th; the 11th is greyed and disabled, the
     * 12th is black and enabled.
     */
    private void onDrawTextSing(Canvas canvas, int x, int y, int radius) {
        Calendar calendar = Calendar.getInstance();
        String status = PreferencesWrapper.getInstance().getPreferenceStringValue("if_attendance_exception_acl", "0");
        if ("1".equals(status)) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        } else {
            calendar.add(Calendar.DAY_OF_MONTH, 2);
        }
        try {
            Date date = dateFormat.parse(dateFormat.format(calendar.getTime()));

            // Days outside the current month are always greyed and disabled here, whatever their
            // date.
            if (isCurrentMonth) {
                if (mDate.before(date)) {
                    textPaint.setColor(getResources().getColor(R.color.calendar_text_inactive));
                    setEnabled(false);
                } else {
                    textPaint.setColor(getResources().getColor(R.color.black));
                    setEnabled(true);
                }
            } else {
                textPaint.setColor(getResources().getColor(R.color.calendar_text_inactive));
                setEnabled(false);
            }

            textPaint.setTextSize(radius);
            // Centers the text by half its width; the vertical offset also uses the width, half of
            // it for one character and a third for longer text.
            if (mText.length() == 1)
                canvas.drawText(mText, x - textPaint.measureText(mText) / 2, y + textPaint.measureText(mText) / 2, textPaint);
            else
                canvas.drawText(mText, x - textPaint.measureText(mText) / 2, y + textPaint.measureText(mText) / 3, textPaint);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the number without a circle, black in the current month and grey otherwise.
     */
    private void onDarawText(Canvas canvas, int x, int y, int radius) {
        if (isCurrentMonth) {
            textPaint.setColor(getResources().getColor(R.color.black));
        } else {
            textPaint.setColor(getResources().getColor(R.color.calendar_text_inactive));
        }

        textPaint.setTextSize(radius);
        if (mText.length() == 1)
            canvas.drawText(mText, x - textPaint.measureText(mText) / 2, y + textPaint.measureText(mText) / 2, textPaint);
        else
            canvas.drawText(mText, x - textPaint.measureText(mText) / 2, y + textPaint.measureText(mText) / 3, textPaint);
    }

    /**
     * The circle is drawn only for current-month days; other days get grey text and no circle.
     */
    private void onDaraw(Canvas canvas, int x, int y, int radius, int color) {
        if (isCurrentMonth) {
            paint.setColor(color);
            canvas.drawCircle(x, y, radius, paint);
            textPaint.setColor(getResources().getColor(R.color.black));
        } else {
            textPaint.setColor(getResources().getColor(R.color.calendar_text_inactive));
        }
        textPaint.setTextSize(radius);
        if (mText.length() == 1) {
            canvas.drawText(mText, x - textPaint.measureText(mText) / 2, y + textPaint.measureText(mText) / 2, textPaint);
        } else {
            canvas.drawText(mText, x - textPaint.measureText(mText) / 2, y + textPaint.measureText(mText) / 3, textPaint);

        }
    }

    // Parses a "#RRGGBB" string into an opaque color.
    private int getColor(String color) {
        // Example: "#1A2B3C" gives red 26, green 43, blue 60. A string shorter than seven
        // characters throws, and any characters after the seventh are ignored.
        int red, green, blue;
        red = Integer.parseInt(color.substring(1, 3), 16);
        green = Integer.parseInt(color.substring(3, 5), 16);
        blue = Integer.parseInt(color.substring(5, 7), 16);
        return Color.rgb(red, green, blue);


    }
}
