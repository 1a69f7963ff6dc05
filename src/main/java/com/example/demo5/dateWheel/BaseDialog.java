/*
 * Builds a date-picker dialog entirely in code. Each constructor records a current calendar, an
 * optional time-zone id, an optional start/end range and a dialog type, then calls setupDialog.
 * setupDialog stacks a title row, a body row and a button row inside a vertical root layout.
 * setupBodyView creates exactly one of three wheel views, chosen from the type and from whether a
 * time-zone id was given. The confirm button's listener repeats that same test to pick which
 * OnDateSetListener overload to call. Because the body is built once inside the constructor, every
 * field it reads must be assigned before setupDialog runs.
 */
package com.example.demo5.dateWheel;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.limousine_driver.R;
import com.huawei.mjet.utility.DisplayUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 对话框base类.<br/>
 * 
 */
public class BaseDialog extends Dialog {

    protected final String LOG_TAG = getClass().getSimpleName();

    /**
     * Kept for loading resources and for constructing the wheel views; setupTitleView reads
     * drawables through it.
     */
    private Context context;
    
    protected int titleId;

    // 参数控制器
    private DateDialogParams dialogParams = null;

    // 根视图，垂直条线形布局
    private LinearLayout rootView;

    // 标题布局
    private LinearLayout titleLayout;

    // 主体布局
    private LinearLayout bodyLayout;

    // 底部按钮布局
    private RelativeLayout bottomLayout;

    // 标题文字控件
    private TextView titleTextView;

    // 底部按钮
    private Button leftButton;

    /**
     * The confirm button; its click reports the chosen date through mCallBack and then closes the
     * dialog.
     */
    private Button rightButton;

    // 对话框类型，决定显示哪种日期滚轮
    private int mDialogType = DIALOG_TYPE_TAKEOFF_TIME;
    
    // 选择起飞时间类型标识
    public static final int DIALOG_TYPE_TAKEOFF_TIME = 1;
    
    /**
     * Selects DateWheelView2, but only when a time-zone id was also supplied; with a null id no
     * wheel matches and the body stays empty.
     */
    public static final int DIALOG_TYPE_START_TIME = 2;
    
    /**
     * Selects DateWheelView3 whether or not a time-zone id is set, passing it mCalendar, which
     * only the calendar-initialising constructors assign.
     */
    public static final int DIALOG_TYPE_OFFWORK_TIME = 3;
            

    /**
     * Created only in the take-off branch of setupBodyView, so getDateWheelView returns null for
     * the other types.
     */
    private DateWheelView mDateWheel;

    /**
     * When this is null, the confirm click does nothing at all, not even dismiss; it can be set
     * later through setOnDateSetListener.
     */
    private OnDateSetListener mCallBack;
    
    /**
     * Created only for the start-time type with a time-zone id, and handed mCalendar plus the
     * start and end bounds.
     */
    private DateWheelView2 mDateWheel2;
    
    /**
     * Created only for the off-work type.
     */
    private DateWheelView3 mDateWheel3;

    /**
     * The initially selected date. It stays null after the plain-context constructor and the theme
     * constructor.
     */
    private Calendar mCalendar;

    /**
     * Lower bound of the selectable range; only DateWheelView2 receives it.
     */
    private Calendar mStartCalendar;

    /**
     * Upper bound of the selectable range; only DateWheelView2 receives it.
     */
    private Calendar mEndCalendar;

    /**
     * Only DateWheelView.init reads these three values. When no calendar was set they stay at 0
     * and are passed on unchanged.
     */
    private int mInitialYear;

    /**
     * Taken from Calendar.MONTH, so it is zero-based: January is 0.
     */
    private int mInitialMonth;

    private int mInitialDay;

    // 时区id
    private String mTimeZoneId = null;
    
    private String result;

    /**
     * Empty on purpose from the dialog's side: it keeps no running state, and the picked date is
     * read from the wheel only when confirm is pressed.
     */
    private DateWheelView.OnDateChangedListener dateChangeListener = new DateWheelView.OnDateChangedListener() {
        @Override
        public void onDateChanged(DateWheelView view, int year, int month, int dayOfMonth) {
        }
    };

    /**
     * Sets no calendar and no callback, so a take-off body starts the wheel at year 0, month 0,
     * day 0.
     */
    public BaseDialog(Context context) {
        super(context, R.style.baseDialog);
        // dialogParams must exist before setupDialog, because the root, title and button sizes are
        // all read from it.
        dialogParams = new DateDialogParams(context);
        this.context = context;
        setupDialog();
    }

    /**
     * 构造
     * 
     * @param context 上下文环境
     * @param callBack set日期回调
     * @param dialogType 对话框类型
     */
    public BaseDialog(Context context, OnDateSetListener callBack, int dialogType) {
        // Starts at today's date in the device's default time zone.
        super(context, R.style.baseDialog);
        dialogParams = new DateDialogParams(context);
        // init calendar
        mCalendar = Calendar.getInstance();
        mInitialYear = mCalendar.get(Calendar.YEAR);
        mInitialMonth = mCalendar.get(Calendar.MONTH);
        mInitialDay = mCalendar.get(Calendar.DAY_OF_MONTH);
        this.context = context;
        mCallBack = callBack;
        mDialogType = dialogType;
        setupDialog();
    }

    /**
     * Takes a custom theme but sets no calendar, range or callback.
     */
    public BaseDialog(Context context, int theme, int dialogType) {
        super(context, theme);
        dialogParams = new DateDialogParams(context);
        this.context = context;
        mDialogType = dialogType;
        setupDialog();
    }
    
    /**
     * 构造
     * 
     * @param context 上下文环境
     * @param callBack set日期回调
     * @param timeZoneId 时区id
     * @param dialogType 对话框类型
     */
    public BaseDialog(Context context, OnDateSetListener callBack, String timeZoneId, int dialogType) {
        // mCalendar uses the given zone, while the start and end bounds are computed in the
        // default zone.
        super(context, R.style.baseDialog);
        dialogParams = new DateDialogParams(context);
            mDialogType = dialogType;
            // init calendar
            TimeZone tz = TimeZone.getTimeZone(timeZoneId);
            mCalendar = Calendar.getInstance(tz);
            mInitialYear = mCalendar.get(Calendar.YEAR);
            mInitialMonth = mCalendar.get(Calendar.MONTH);
            mInitialDay = mCalendar.get(Calendar.DAY_OF_MONTH);
            mStartCalendar = Calendar.getInstance();
            // default 7 days
            Calendar tmpCal = Calendar.getInstance();
            // Adding 6 days makes the range seven calendar days counted inclusively; a start on
            // the 10th gives an end on the 16th.
            tmpCal.add(Calendar.DATE, 6);
            mEndCalendar = tmpCal;
            mTimeZoneId = timeZoneId;
        this.context = context;
        mCallBack = callBack;
        setupDialog();
    }

    /**
     * The caller's start and end calendars are stored by reference, so later changes to those
     * objects are the same objects the wheel was given.
     */
    public BaseDialog(Context context, OnDateSetListener callBack, String timeZoneId, Calendar startCal,
        Calendar endCal, int dialogType) {
        super(context, R.style.baseDialog);
        dialogParams = new DateDialogParams(context);
            // init calendar
            TimeZone tz = TimeZone.getTimeZone(timeZoneId);
            mCalendar = Calendar.getInstance(tz);
            mInitialYear = mCalendar.get(Calendar.YEAR);
            mInitialMonth = mCalendar.get(Calendar.MONTH);
            mInitialDay = mCalendar.get(Calendar.DAY_OF_MONTH);
            mStartCalendar = startCal;
            mEndCalendar = endCal;
            mTimeZoneId = timeZoneId;
        this.context = context;
        mCallBack = callBack;
        mDialogType = dialogType;
        setupDialog();
    }

    /**
     * The given calendar is stored by reference and becomes the initial selection.
     */
    public BaseDialog(Context context, OnDateSetListener callBack, Calendar cal, int dialogType) {
        super(context, R.style.baseDialog);
        dialogParams = new DateDialogParams(context);
        // init calendar
        mCalendar = cal;
        mInitialYear = mCalendar.get(Calendar.YEAR);
        mInitialMonth = mCalendar.get(Calendar.MONTH);
        mInitialDay = mCalendar.get(Calendar.DAY_OF_MONTH);
        this.context = context;
        mCallBack = callBack;
        mDialogType = dialogType;
        setupDialog();
    }
    
    /**
     * Sets no callback, so setOnDateSetListener must be called before confirm has any effect.
     */
    public BaseDialog(Context context, String timeZoneId, int dialogType, String attendance, Date startDate) {
        super(context, R.style.baseDialog);
        dialogParams = new DateDialogParams(context);
        mDialogType = dialogType;
        // init calendar
        mCalendar = Calendar.getInstance();
        // A null startDate keeps the current time.
        if (startDate != null) {
            mCalendar.setTime(startDate);
        }
        // attendance为"0"时从次日开始
        if ("0".equals(attendance)) {
            // With attendance "0" and a startDate on the 10th, the initial day becomes 11. The
            // same shift is applied to the start bound below.
            mCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        mInitialYear = mCalendar.get(Calendar.YEAR);
        mInitialMonth = mCalendar.get(Calendar.MONTH);
        mInitialDay = mCalendar.get(Calendar.DAY_OF_MONTH);
        Calendar startCal = Calendar.getInstance();
        if (startDate != null) {
            startCal.setTime(startDate);
        }
        // attendance为"0"时从次日开始
        if ("0".equals(attendance)) {
            startCal.add(Calendar.DAY_OF_MONTH, 1);
        }
        mStartCalendar = startCal;
        // The end bound counts 7 days from now, not from startDate, so a far-future startDate can
        // fall past it.
        Calendar tmpCal = Calendar.getInstance();
        tmpCal.add(Calendar.DAY_OF_MONTH, 7);
        mEndCalendar = tmpCal;
        mTimeZoneId = timeZoneId;
        this.context = context;
        setupDialog();
    }

    /**
     * The confirm listener reads mCallBack at click time, so this works after construction too.
     */
    public void setOnDateSetListener(OnDateSetListener callBack) {
        mCallBack = callBack;
    }

    private void setupDialog() {
        // The no-title feature has to be requested before setContentView, which follows.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 添加根视图
        rootView = new LinearLayout(getContext());
        rootView.setOrientation(LinearLayout.VERTICAL);
        // The root's width and height come from dialogParams, and the margins of the bottom
        // buttons are derived from that width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dialogParams.getDialogWidth(), dialogParams
            .getDialogHeight());
        params.gravity = Gravity.CENTER_HORIZONTAL;
        rootView.setBackgroundDrawable(dialogParams.getBackgroundResource());
        super.setContentView(rootView, params);

        // 设置titleview
        setupTitleView();

        // 设置bodyView
        setupBodyView();

        // 底部按钮
        setupBottomView();
    }

    /**
     * 设置title文字颜色等
     */
    protected void setupTitleView() {
        titleLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        // Loaded through the stored context, not through dialogParams.
        titleLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dialog_title_bg));

        titleTextView = new TextView(getContext());
        titleTextView.setTextSize(dialogParams.getTitleTextSize());
        titleTextView.setTextColor(dialogParams.getTitleTextColor());

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleTextView.setGravity(Gravity.CENTER);
        // 16dp horizontal and 4dp vertical margins, converted to pixels for the current screen
        // density.
        textParams.leftMargin = DisplayUtils.dip2px(getContext(), 16.0f);
        textParams.rightMargin = DisplayUtils.dip2px(getContext(), 16.0f);
        textParams.topMargin = DisplayUtils.dip2px(getContext(), 4.0f);
        textParams.bottomMargin = DisplayUtils.dip2px(getContext(), 4.0f);

        titleLayout.addView(titleTextView, textParams);
        rootView.setPadding(0, 0, 0, 0);
        rootView.addView(titleLayout, layoutParams);
    }

    /**
     * body区
     */
    protected void setupBodyView() {
        bodyLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bodyLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);

        // The branches are tested in this order. The off-work type matches regardless of time
        // zone, and start-time needs a non-null time-zone id. Any other combination adds nothing
        // to the body.
        if (mTimeZoneId == null && mDialogType == DIALOG_TYPE_TAKEOFF_TIME) {// only date
            mDateWheel = new DateWheelView(context, 16);
            mDateWheel.init(mInitialYear, mInitialMonth, mInitialDay, dateChangeListener);

            LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            bodyParams.gravity = Gravity.CENTER;
            // 13dp of padding above and below the wheel; the same padding is used in each branch.
            mDateWheel.setPadding(0, DisplayUtils.dip2px(context, 13f), 0, DisplayUtils.dip2px(context, 13f));
            bodyLayout.addView(mDateWheel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (mDialogType == DIALOG_TYPE_OFFWORK_TIME) {
            mDateWheel3 = new DateWheelView3(context, 16, mCalendar);
    
            LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            bodyParams.gravity = Gravity.CENTER;
            mDateWheel3.setPadding(0, DisplayUtils.dip2px(context, 13f), 0, DisplayUtils.dip2px(context, 13f));
            bodyLayout.addView(mDateWheel3, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (mTimeZoneId != null && mDialogType == DIALOG_TYPE_START_TIME) {
            mDateWheel2 = new DateWheelView2(context, 16, mCalendar, mStartCalendar, mEndCalendar);
    
            LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            bodyParams.gravity = Gravity.CENTER;
            mDateWheel2.setPadding(0, DisplayUtils.dip2px(context, 13f), 0, DisplayUtils.dip2px(context, 13f));
            bodyLayout.addView(mDateWheel2, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // Added even when empty, so the button row always sits directly below the title when no
        // wheel was created.
        rootView.addView(bodyLayout, layoutParams);
    }

    /**
     * 添加底部按钮
     */
    protected void setupBottomView() {
        bottomLayout = new RelativeLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);

        // These margins (8dp below, 16dp above) apply to the bottom row when it is added to
        // rootView.
        layoutParams.bottomMargin = DisplayUtils.dip2px(getContext(), 8f);
        layoutParams.topMargin = DisplayUtils.dip2px(getContext(), 16f);

        leftButton = new Button(context);
        leftButton.setTextSize(dialogParams.getLeftButtonTextSize());
        leftButton.setTextColor(dialogParams.getLeftButtonTextColor());
        leftButton.setBackgroundDrawable(dialogParams.getLeftButtonBackground());
        RelativeLayout.LayoutParams btnLeftlayoutParams = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnLeftlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        btnLeftlayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        btnLeftlayoutParams.width = dialogParams.getButtonWidthOfDouble();
        // The space not used by the two buttons is split into quarters and placed at the outer
        // edges. For a 600px dialog with 200px buttons, (600 − 400) / 4 = 50px.
        btnLeftlayoutParams.leftMargin = (dialogParams.getDialogWidth() - (dialogParams.getButtonWidthOfDouble() * 2))
            / 4;
        leftButton.setLayoutParams(layoutParams);
        leftButton.setText("取消");
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel only dismisses; no listener is notified.
                dismiss();
            }
        });

        rightButton = new Button(context);
        rightButton.setTextSize(dialogParams.getRightButtonTextSize());
        rightButton.setTextColor(dialogParams.getRightButtonTextColor());
        rightButton.setBackgroundDrawable(dialogParams.getRightButtonBackground());
        RelativeLayout.LayoutParams btnRightLayoutParams = new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnRightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btnRightLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        btnRightLayoutParams.width = dialogParams.getButtonWidthOfDouble();
        // Mirrors the left margin, so both buttons sit the same distance from their edges.
        btnRightLayoutParams.rightMargin = (dialogParams.getDialogWidth() - (dialogParams.getButtonWidthOfDouble() * 2))
            / 4;
        rightButton.setLayoutParams(layoutParams);
        rightButton.setText("确定");
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    // Repeats the branch tests from setupBodyView so that the wheel read here is
                    // the one that was created. Changing either test alone would read a null
                    // wheel.
                    if (mTimeZoneId == null && mDialogType == DIALOG_TYPE_TAKEOFF_TIME) {
                        mCallBack.onDateSet(mDateWheel, mDateWheel.getYear(), mDateWheel.getMonth(), mDateWheel
                            .getDayOfMonth());
                    } else if(mDialogType == DIALOG_TYPE_OFFWORK_TIME){
                        mCallBack.onDateSet(mDateWheel3, mDateWheel3.getCurrentCalendar());
                    } else if(mTimeZoneId != null && mDialogType == DIALOG_TYPE_START_TIME){
                        mCallBack.onDateSet(mDateWheel2, mDateWheel2.getCurrentCalendar());
                    }
                    // Runs only when a callback exists, so a dialog without a listener stays open
                    // after confirm.
                    BaseDialog.this.dismiss();
                }
            }
        });

        // The buttons are aligned to the parent's left and right edges and centred vertically.
        bottomLayout.addView(leftButton, btnLeftlayoutParams);
        bottomLayout.addView(rightButton, btnRightLayoutParams);

        rootView.addView(bottomLayout, layoutParams);
    }

    /**
     * 获取dialog 参数控制器
     * 
     * @return 参数控制器
     */
    public DateDialogParams getDialogParams() {
        // Returned object is the one used during construction, so changing it afterwards does not
        // resize views that already exist.
        return dialogParams;
    }

    /**
     * 设置标题文本
     * 
     * @param string
     */
    public void setTitleText(String string) {
        // titleTextView is created during construction, so text set here shows as soon as the
        // dialog is displayed.
        if (titleTextView != null) {
            titleTextView.setText(string);
        }
    }

    /**
     * 获取左侧按钮
     * 
     * @return
     */
    public Button getLeftButton() {
        // Callers may restyle this button or replace its click listener, which by default only
        // dismisses.
        return leftButton;
    }

    /**
     * 获取右侧按钮
     * 
     * @return
     */
    public Button getRightButton() {
        // Replacing this button's click listener removes the built-in callback dispatch and
        // dismiss.
        return rightButton;
    }

    /**
     * date 设置回调
     * 
     * 
     */
    public interface OnDateSetListener {

        /**
         * Implementers must supply all three overloads; the dialog calls only the one that matches
         * the wheel it created.
         */
        public void onDateSet(DateWheelView picker, int year, int month, int day);
        
        public void onDateSet(DateWheelView2 picker, Calendar calendar);
        
        public void onDateSet(DateWheelView3 picker, Calendar calendar);
    }

    /**
     * get date wheel view
     * @return
     */
    public DateWheelView getDateWheelView() {
        // Non-null only for the take-off type with no time-zone id.
        return mDateWheel;
    }
}
