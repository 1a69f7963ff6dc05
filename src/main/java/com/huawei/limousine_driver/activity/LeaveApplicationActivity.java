/*
 * Lets a driver fill in and send a leave request: a leave type from the stored base configuration,
 * one or more start/end time blocks, an approver and a reason. onCreate builds the views, picks
 * the first configured type and asks the server for the driver's related info. That response fills
 * driverInfo and the approver list, gives the first time block its default times and, when the
 * intent carries a request sent back for correction, overwrites them with that request. Each block
 * keeps its dates as Date tags on its date TextViews and its times as text; the pickers write
 * both, and submitLeave reads every child of mTimeLayout back from them. submitLeave checks the
 * reason, each block's order, overlaps between blocks and, when the attendance flag is "0", a
 * 24-hour lead time before it posts the form; onSuccess closes the screen with RESULT_OK when the
 * server answers result 0.
 */
package com.huawei.limousine_driver.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.demo5.dateWheel.BaseDialog;
import com.example.demo5.dateWheel.DateWheelView;
import com.example.demo5.dateWheel.DateWheelView2;
import com.example.demo5.dateWheel.DateWheelView3;
import com.huawei.limousine_driver.MyApplication;
import com.huawei.limousine_driver.PreferencesWrapper;
import com.huawei.limousine_driver.R;
import com.huawei.limousine_driver.dialog.MyAlertDialog;
import com.huawei.limousine_driver.entity.Approver;
import com.huawei.limousine_driver.entity.BaseConfigInfo;
import com.huawei.limousine_driver.entity.Driver;
import com.huawei.limousine_driver.entity.RequestFormInfo;
import com.huawei.limousine_driver.entity.TimeList;
import com.huawei.limousine_driver.param.OrderAllotParam;
import com.huawei.limousine_driver.param.PaidLeaveParam;
import com.huawei.limousine_driver.util.Common;
import com.huawei.limousine_driver.util.HttpUtils;
import com.huawei.limousine_driver.util.RequestListener;
import com.huawei.mjet.utility.DisplayUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 无薪休假/带薪休假
 * 
 */
public class LeaveApplicationActivity extends MyActivity{

    private ImageButton mBackImg;
    private RelativeLayout mLeaveTypeLayout;
    private TextView mLeaveTypeText;
    
    private LinearLayout mTimeLayout;//时间List
    
    /**
     * Start of the first block: the text shows only MM-dd and hour:minute, while the Date tag on
     * mStartDate holds the full date, year included, that the end picker and submitLeave read.
     */
    private TextView mStartDate;
    private TextView mStartTime;
    private LinearLayout mStartLayout;
    
    /**
     * End of the first block, kept the same way: MM-dd text plus a full Date tag on mEndDate.
     */
    private TextView mEndDate;
    private TextView mEndTime;
    private LinearLayout mEndLayout;
    
    private LinearLayout mAddTimeLayout;
    
    private RelativeLayout mLeavePeopleLayout; 
    /**
     * Shows the chosen approver's name; submitLeave sends this text as leader_name.
     */
    private TextView mLeavePeople; 
    
    private EditText mLeaveWhyEdit; 
    
    private Button mSubmitBtn;
    
    /**
     * Base configuration read from preferences in onCreate. It may be null, so every use checks it
     * first; while it is null, attendance_subtype stays unset and the type popup never opens.
     */
    private BaseConfigInfo base;
    
    /**
     * Set only by the approver response, and only when its result is "0", so it is null before
     * that answer arrives. submitLeave refuses to build the form while it is null, and
     * initCalendar and the start picker read its attendance flag.
     */
    private Driver driverInfo;
    
    // 审批人
    private List<Approver> bakDataList = new ArrayList<Approver>();
    
    /**
     * Both popups are built on their first use and reused afterwards; each keeps the list it was
     * given at that moment.
     */
    private PopupWindow mPopupWindow;
    private PopupWindow mPeoplePopup;
    
    private ImageView mImageView;//下拉图片
    private ImageView mLeaderImageView;
    
    private String attendance_subtype;//数据提交的休假类型
    /**
     * Work number and type of the chosen approver, sent with the form. They come from the first
     * type-"0" leader in the approver response, or from a pick in the approver popup.
     */
    private String leaderWorkno;
    private String leader_type;

   private int dateLableCount = 1; // 日期标签的序号
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_application);
        
        // initView must run first, because the default type below and the approver response both
        // write into its views.
        initView();
        
        base = Common.getBaseConfigInfo(PreferencesWrapper.getInstance().getPreferenceStringValue("base_config_info"));
        getApprover();
        
        // The first configured type is the default. The arrow appears only when there is a second
        // type to choose, which matches the click handler: it opens the type popup only for more
        // than one type.
        if (base != null && base.getDutyTypes() != null && base.getDutyTypes().size() > 0) {
            attendance_subtype = base.getDutyTypes().get(0).getDuty_type_id();//设置默认值休假类型
            mLeaveTypeText.setText(base.getDutyTypes().get(0).getDuty_type_name());
            if (base.getDutyTypes().size() > 1) {
                mImageView.setVisibility(View.VISIBLE);
            }
        }
        
    }
    
    
    /**
     * 被冲正时已有的班次列表
     * @param item 
     */
    private void initChong(RequestFormInfo item) {
        // Dates arrive as yyyy-MM-dd and are shown as MM-dd; the Date tags keep the whole date for
        // submit. Entry 0 fills the first block and the entries from index 1 on become added blocks.
        if (item != null) {
            mLeaveTypeText.setText(item.getAttendance_subtype());//休假类型
            // The request names its type; submit sends the id of the type with that name.
            if (base != null && base.getDutyTypes() != null) {
                for (BaseConfigInfo.DutyType type : base.getDutyTypes()) {
                    if (type.getDuty_type_name().equals(item.getAttendance_subtype())) {
                        attendance_subtype = type.getDuty_type_id();
                    }
                }
            }
            mLeaveWhyEdit.setText(item.getApply_reason());//休假事由
            // Puts the cursor at the end of the restored reason.
            mLeaveWhyEdit.setSelection(item.getApply_reason().length());
            // Entries from index 1 on become added blocks first. Each addTimeLayout call raises
            // the label counter, so two extra entries give blocks labelled 2 and 3.
            if (item.getTime_list() != null && item.getTime_list().size() > 1) {
                for (int i = 1; i < item.getTime_list().size(); i++) {
                    addTimeLayout(item.getTime_list().get(i));
                }
            }
            if (item.getTime_list() != null && item.getTime_list().size() > 0) {
                // "MM-dd" is only for display; the tags keep the year.
                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                // Empty times leave the defaults that initCalendar set just before in place.
                if (!TextUtils.isEmpty(item.getTime_list().get(0).getStart_time())) {
                    mStartTime.setText(item.getTime_list().get(0).getStart_time());
                }
                if (!TextUtils.isEmpty(item.getTime_list().get(0).getEnd_time())) {
                    mEndTime.setText(item.getTime_list().get(0).getEnd_time());
                }
                
                // If a date fails to parse, setTag is never reached, so the block keeps the tag
                // and text from initCalendar. Both dates share one try, so a failing start date
                // also skips the end date.
                try {
                    if (!TextUtils.isEmpty(item.getTime_list().get(0).getStart_date())) {
                        mStartDate.setTag(sdf2.parse(item.getTime_list().get(0).getStart_date()));
                        mStartDate.setText(sdf.format((Date) mStartDate.getTag()));
                    }
                    if (!TextUtils.isEmpty(item.getTime_list().get(0).getEnd_date())) {
                        mEndDate.setTag(sdf2.parse(item.getTime_list().get(0).getEnd_date()));
                        mEndDate.setText(sdf.format((Date) mEndDate.getTag()));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Binds the first time block and the form controls and sends all their clicks to
     * clickListener; added blocks get their own listeners in addTimeLayout.
     */
    private void initView() {
        
        mImageView = (ImageView) this.findViewById(R.id.leave_type_content_img);
        mLeaderImageView = (ImageView) findViewById(R.id.leave_app_people_content_img);
        mLeaveTypeLayout = (RelativeLayout) this.findViewById(R.id.leave_type);
        mLeaveTypeText = (TextView) this.findViewById(R.id.leave_type_content);
        mTimeLayout = (LinearLayout) this.findViewById(R.id.leave_app_layout);
        mStartDate = (TextView) this.findViewById(R.id.leave_date_start);
        mStartTime = (TextView) this.findViewById(R.id.leave_time_start);
        mStartLayout = (LinearLayout) this.findViewById(R.id.leave_start_layout);
        mEndDate= (TextView) this.findViewById(R.id.leave_date_end);
        mEndTime = (TextView) this.findViewById(R.id.leave_time_end);
        mEndLayout = (LinearLayout) this.findViewById(R.id.leave_end_layout);
        mAddTimeLayout = (LinearLayout) this.findViewById(R.id.add_leave_time_layout);
        
        mLeavePeopleLayout = (RelativeLayout) this.findViewById(R.id.leave_app_people);
        mLeavePeople = (TextView) this.findViewById(R.id.leave_app_people_content);
        
        mLeaveWhyEdit = (EditText) this.findViewById(R.id.leave_app_why_edit);
        mSubmitBtn = (Button) this.findViewById(R.id.leave_app_sub);
        mBackImg = (ImageButton) this.findViewById(R.id.leave_app_back);
        
        mLeaveTypeLayout.setOnClickListener(clickListener);
        mStartLayout.setOnClickListener(clickListener);
        mEndLayout.setOnClickListener(clickListener);
        mAddTimeLayout.setOnClickListener(clickListener);
        mLeavePeopleLayout.setOnClickListener(clickListener);
        mSubmitBtn.setOnClickListener(clickListener);
        mBackImg.setOnClickListener(clickListener);
        
        TextView timeLabel = (TextView) findViewById(R.id.leave_time_title);
        // The first block's title gets number 1, which matches the starting value of
        // dateLableCount.
        stringFormatData(timeLabel, R.string.leave_time_title,"1");
        
    }
    
    /**
     * 格式化string字符串
     * 
     * @param tv
     * @param beforeStrResId
     * @param str
     */
    private void stringFormatData(TextView tv, int beforeStrResId, String str) {
        // The resource string is a format pattern whose placeholder str fills; passing "2" to a
        // pattern containing %s puts 2 into the label.
        String strBefore = getResources().getString(beforeStrResId);
        tv.setText(String.format(strBefore, str));
    }
    
    
    /**
     * Builds the approver popup once over the given list and shows it under the approver text. A
     * pick sets the shown name, leaderWorkno and leader_type, then closes the popup.
     */
    private void initPopupPeople(List<Approver> list) {
        if (mPeoplePopup == null) {
            View layout = getLayoutInflater().inflate(R.layout.popup_layout, null);
            ListView mListView = (ListView) layout.findViewById(R.id.approve_list);
            ApproverAdapter mAdapter = new ApproverAdapter(LeaveApplicationActivity.this, list);
            mListView.setAdapter(mAdapter);
            
            // 创建listView的item监听
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Approver item = (Approver) parent.getAdapter().getItem(position);
                    mLeavePeople.setText(item.getLeaderName());
                    leaderWorkno = item.getLeaderWorkno();
                    leader_type = item.getLeaderType();
                    mPeoplePopup.dismiss();
                }

            });
            
            // Focusable popup 180dp wide; its height wraps the list.
            mPeoplePopup = new PopupWindow(layout, DisplayUtils.dip2px(this, 180), LinearLayout.LayoutParams.WRAP_CONTENT, true);
            setWindowStyle(this, mPeoplePopup);
        }
        
        // The isShowing check stops a second tap from showing it again while it is open.
        if (mPeoplePopup != null && !mPeoplePopup.isShowing()) {
            mPeoplePopup.showAsDropDown(mLeavePeople, 0, DisplayUtils.dip2px(this, 10));
        }
        
    }
    
    /**
     * Builds the leave-type popup once and shows it under the type text. A pick sets the shown
     * name and attendance_subtype, the id that submitLeave sends.
     */
    private void initPopupLeave(List<BaseConfigInfo.DutyType> list) {
        if (mPopupWindow == null) {
            View layout = getLayoutInflater().inflate(R.layout.popup_layout, null);
            ListView mListView = (ListView) layout.findViewById(R.id.approve_list);
            LeaveTypeAdapter mAdapter = new LeaveTypeAdapter(LeaveApplicationActivity.this, list);
            mListView.setAdapter(mAdapter);
            
            // 创建listView的item监听
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    BaseConfigInfo.DutyType item = (BaseConfigInfo.DutyType) parent.getAdapter().getItem(position);
                    mLeaveTypeText.setText(item.getDuty_type_name());
                    attendance_subtype = item.getDuty_type_id();
                    mPopupWindow.dismiss();
                }

            });
            
            mPopupWindow = new PopupWindow(layout, DisplayUtils.dip2px(this, 180), LinearLayout.LayoutParams.WRAP_CONTENT, true);
            setWindowStyle(this, mPopupWindow);
        }
        
        if (mPopupWindow != null && !mPopupWindow.isShowing()) {
            mPopupWindow.showAsDropDown(mLeaveTypeText, 0, DisplayUtils.dip2px(this, 10));
        }
        
    }
    
    /**
     * Makes a popup close on outside touches. The non-null background drawable is there because
     * PopupWindow on older platform versions needs one for outside touches to dismiss it.
     */
    private void setWindowStyle(Context context, PopupWindow popupWindow) {
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
    }

    /**
     * One listener for the form controls and the first block, told apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.leave_app_back:
                LeaveApplicationActivity.this.finish();
                break;
            case R.id.leave_app_sub:
                // 提交数据
                submitLeave();
                break;
            case R.id.leave_type:
                // With only one type, the default set in onCreate is the only choice, so no popup
                // opens.
                if (base != null && base.getDutyTypes() != null && base.getDutyTypes().size() > 1) {
                    initPopupLeave(base.getDutyTypes());
                }
                break;
            case R.id.add_leave_time_layout:
                addTimeLayout(null);
                break;
            case R.id.leave_app_people://Leader
                // bakDataList holds only type-"0" leaders; with one or none there is nothing to
                // pick, and the first is already preselected.
                if (bakDataList != null && bakDataList.size() > 1) {
                    initPopupPeople(bakDataList);
                }
                break;
            case R.id.leave_start_layout:
                // The first block's start picker opens with no preset date.
                openDatePickDialog(mStartLayout,mStartDate, mStartTime,null);
                break;
            case R.id.leave_end_layout:
                // The end picker opens at the first block's start tag, which is also the lower
                // bound it checks against.
                openEndDatePickDialog(mEndLayout,mEndDate, mEndTime,mStartDate,(Date) mStartDate.getTag());
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * List adapter for the approver popup. Each row shows a leader's name, and getItem returns the
     * Approver itself, which the popup's click handler reads.
     */
    public class ApproverAdapter extends BaseAdapter {
        /** 上下文 */
        private Context mContext;
        private List<Approver> mList;
        private LayoutInflater mInflater;

        public ApproverAdapter(Context context, List<Approver> list) {
            mContext = context;
            mList = list;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * 返回mList的长度
         */
        @Override
        public int getCount() {
            return mList.size();
        }

        /**
         * 返回position对应item的数据
         */
        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        /**
         * 返回position
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new row is inflated only when convertView is null, and the
            // holder kept in its tag spares repeated findViewById calls.
            HoldView holdView = null;
            if (convertView == null) {
                holdView = new HoldView();
                convertView = mInflater.inflate(R.layout.popup_item, null);
                holdView.item = (TextView) convertView.findViewById(R.id.price_star);
                convertView.setTag(holdView);
            } else {
                holdView = (HoldView) convertView.getTag();
            }
            holdView.item.setText(mList.get(position).getLeaderName());

            return convertView;
        }

        private class HoldView {
            public TextView item;
        }
    }
    
    /**
     * Adapter for the leave-type popup, built the same way. Rows show the type name, and getItem
     * returns the DutyType whose id becomes attendance_subtype.
     */
    private class LeaveTypeAdapter extends BaseAdapter {
        /** 上下文 */
        private Context mContext;
        
        private List<BaseConfigInfo.DutyType> dutyTypes;

        public LeaveTypeAdapter(Context context, List<BaseConfigInfo.DutyType> list) {
            mContext = context;
            dutyTypes = list;
        }

        /**
         * 返回dutyTypes的长度
         */
        @Override
        public int getCount() {
            return dutyTypes.size();
        }

        /**
         * 返回position对应item的数据
         */
        @Override
        public Object getItem(int position) {
            return dutyTypes.get(position);
        }

        /**
         * 返回position
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HoldView holdView = null;
            if (convertView == null) {
                holdView = new HoldView();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.popup_item,null);
                holdView.item = (TextView) convertView.findViewById(R.id.price_star);
                convertView.setTag(holdView);
            } else {
                holdView = (HoldView) convertView.getTag();
            }
            holdView.item.setText(dutyTypes.get(position).getDuty_type_name());

            return convertView;
        }

        private class HoldView {
            public TextView item;
        }
    }
    

    /**
     * 增加时间
     */
    private void addTimeLayout(TimeList time) {
        
        // Builds one added block from item_leave_application, appends it to mTimeLayout and wires
        // its own pickers and remove button; a non-null time fills it from a stored request.
        final View item = getLayoutInflater().inflate(R.layout.item_leave_application, null);
        
        TextView timeTitle = (TextView) item.findViewById(R.id.leave_time_title);
        
        ImageView reduceImg = (ImageView) item.findViewById(R.id.reduce_time);
        
        final TextView startDate = (TextView) item.findViewById(R.id.leave_date_start);
        final TextView startTime = (TextView) item.findViewById(R.id.leave_time_start);
        final LinearLayout startLayout = (LinearLayout) item.findViewById(R.id.leave_start_layout);
        final TextView endDate = (TextView) item.findViewById(R.id.leave_date_end);
        final TextView endTime = (TextView) item.findViewById(R.id.leave_time_end);
        final LinearLayout endLayout = (LinearLayout) item.findViewById(R.id.leave_end_layout);
        
        // Added blocks can be removed, so their remove button is made visible.
        reduceImg.setVisibility(View.VISIBLE);
        // Gives the new block default texts and the Date tags that the end picker and submit read.
        // Values from time overwrite the texts and the tags further down.
        initCalendar(startDate, startTime, endDate, endTime);
        
        // The block goes after the existing ones, so submitLeave numbers it by its position among
        // mTimeLayout's children.
        mTimeLayout.addView(item);
        // The label uses the counter after the increment: with only the first block present, the
        // new block is labelled 2.
        dateLableCount++;
        TextView tv = (TextView) item.findViewById(R.id.leave_time_title);
        stringFormatData(tv, R.string.str_leavedate, dateLableCount + "");
        
        startLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                openDatePickDialog(startLayout,startDate, startTime,null);
            }
        });
        
        endLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                // This block's end picker is bounded by this block's own start tag, not by the
                // first block's.
                openEndDatePickDialog(endLayout,endDate, endTime,startDate,(Date) startDate.getTag());
            }
        });
        
        reduceImg.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                // Removing the view is enough to drop the block from the form, since submitLeave
                // reads only children still in mTimeLayout. The counter goes down, but the
                // remaining labels keep their numbers.
                mTimeLayout.removeView(item);
                dateLableCount--;
            }
            
        });
        
        // Stored dates arrive as yyyy-MM-dd; they are parsed into the tags and shown as MM-dd,
        // while the times are copied as given.
        if (time != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
            if (!TextUtils.isEmpty(time.getStart_time())) {
                startTime.setText(time.getStart_time());
            }
            if (!TextUtils.isEmpty(time.getEnd_time())) {
                endTime.setText(time.getEnd_time());
            }
            
            try {
                if (!TextUtils.isEmpty(time.getStart_date())) {
                    startDate.setTag(sdf2.parse(time.getStart_date()));
                    startDate.setText(sdf.format((Date) startDate.getTag()));
                }
                if (!TextUtils.isEmpty(time.getEnd_date())) {
                    endDate.setTag(sdf2.parse(time.getEnd_date()));
                    endDate.setText(sdf.format((Date) endDate.getTag()));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 选择开始时间
     */
    private void openDatePickDialog(final LinearLayout layout,final TextView startDate, final TextView startTime, Date date) {
        // The start picker gets the flag from driverInfo (none before the approver response) and no
        // preset date.
        BaseDialog dialog = new BaseDialog(this, TimeZone.getDefault().getID(), BaseDialog.DIALOG_TYPE_START_TIME,
                driverInfo == null ? null : driverInfo.getIfAttendanceExceptionAAcl(), date);
        dialog.setTitleText(getString(R.string.leave_dialog_start));
        // Disabling the tapped layout while the dialog is up stops a second tap from opening
        // another picker; the dismiss listener turns it back on.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            layout.setEnabled(false);
        }
        
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                layout.setEnabled(true);
            }
        });
        
        // Of the three callbacks, only the DateWheelView2 one changes anything; the other two are
        // empty.
        dialog.setOnDateSetListener(new BaseDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DateWheelView dateWheelView, int year, int monthOfYear, int dayOfMonth) {
                
            }
            
            @Override
            public void onDateSet(DateWheelView2 dateWheelView, Calendar calendar) {

                // A null calendar changes nothing. Calendar months start at 0, hence the +1: June
                // 3rd at 9:05 shows as "06-03" and "09:05", and the tag keeps the whole Date for
                // submit. The start is not checked against the end here; a start moved past the
                // end is caught only on submit.
                if (calendar != null) {

                    int month = calendar.get(Calendar.MONTH) + 1;
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int minute = calendar.get(Calendar.MINUTE);
                    
                    startDate.setText(parseInt2String(month)+"-"+parseInt2String(day));
                    startTime.setText(parseInt2String(hour)+":"+parseInt2String(minute));
                    startDate.setTag(calendar.getTime());
                    
                }
            }

            @Override
            public void onDateSet(DateWheelView3 dateWheelView, Calendar calendar) {

                
            }
        });
        
        
    }
    
    /**
     * 选择结束时间
     */
    private void openEndDatePickDialog(final LinearLayout layout,final TextView endDate, final TextView endTime,final TextView startDate, Date date) {
        // Same dialog type as the start picker, passed an empty string for the attendance flag and
        // the block's start tag as preset date.
        BaseDialog dialog = new BaseDialog(this, TimeZone.getDefault().getID(), BaseDialog.DIALOG_TYPE_START_TIME, "", date);
        dialog.setTitleText(getString(R.string.leave_dialog_end));
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            layout.setEnabled(false);
        }
        
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                layout.setEnabled(true);
            }
        });
        
        dialog.setOnDateSetListener(new BaseDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DateWheelView dateWheelView, int year, int monthOfYear, int dayOfMonth) {
                
            }
            
            @Override
            public void onDateSet(DateWheelView2 dateWheelView, Calendar calendar) {

                if (calendar != null) {

                    Date start = (Date) startDate.getTag(); //上方时间控件的时间
               
                    // The end must not be earlier than the start block's tag, if it has one. If it
                    // is, an alert is shown and the previous end stays as it was. Equal times pass
                    // here and are rejected only on submit.
                    if(start != null && calendar.getTime().before(start)){ //结束时间早于开始时间，提示
                        // The alert's button handler is empty; closing the alert is all it does.
                        MyAlertDialog dia = new MyAlertDialog(LeaveApplicationActivity.this,
                                R.string.start_time_early_tip,
                                new DialogInterface.OnClickListener() {
                                    
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        
                                    }
                                });
                        dia.show();
                        return;
                    }

                    // Uses the same formatting as the start picker, so both blocks' texts have the
                    // shape submitLeave parses.
                    int month = calendar.get(Calendar.MONTH) + 1;
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int minute = calendar.get(Calendar.MINUTE);
        
                    endDate.setText(parseInt2String(month)+"-"+parseInt2String(day));
                    endTime.setText(parseInt2String(hour)+":"+parseInt2String(minute));
                    endDate.setTag(calendar.getTime());
                }
            }

            @Override
            public void onDateSet(DateWheelView3 dateWheelView, Calendar calendar) {

               
            }
        });
        
    }
    
    /**
     * Pads a one-digit number with a leading zero so dates and times get two digits: 7 becomes
     * "07" and 12 stays "12". Only the length is tested, so 0 becomes "00".
     */
    public String parseInt2String(int val){
        String res = val+"";
        
        if(res.length() == 1){//小于10的日期
            res = "0"+res;
        }
        
        return res;
        
    }
    
    /********************************************************************************************************
     * 提交无薪休假 /带薪休假
     */
    private void submitLeave(){
        
        // An empty reason stops the submit with a toast before anything else is checked.
        if (!TextUtils.isEmpty(mLeaveWhyEdit.getText().toString())) {
            // Nor is it built without the approver response: until then there is no approver, no
            // attendance flag and, on the first block, no Date tags to send.
            if (driverInfo == null) {
                Toast.makeText(this, R.string.str_opt_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            
            // Driver and office ids come from the logged-in driver, attendance_type is always "0",
            // and the approver fields hold whatever was last picked or defaulted from the approver
            // response.
            PaidLeaveParam param = new PaidLeaveParam();
            param.setDriverId(String.valueOf(MyApplication.getInstance().getDriver().getId()));
            param.setAttendance_type("0");
            param.setAttendance_subtype(attendance_subtype);
            param.setLeader_type(leader_type);
            param.setLeader_name(mLeavePeople.getText().toString());
            param.setApply_reason(mLeaveWhyEdit.getText().toString());
            param.setLeaderWorkno(leaderWorkno);
            param.setOfficeId(String.valueOf(MyApplication.getInstance().getDriver().getOfficeId()));
            
            //遍历请假时间List
            List<PaidLeaveParam.PaidLeaveList> timeList = new ArrayList<PaidLeaveParam.PaidLeaveList>();
            
            // Each block becomes "yyyy-MM-dd HH:mm" strings built from its Date tag and its time
            // text, which are parsed back for comparison; a start tag on day D with text "09:30"
            // becomes D at 09:30.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            if (mTimeLayout != null && mTimeLayout.getChildCount() > 0) {
                SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd");
                
                // Blocks are read in child order, so "block i+1" in the messages means the (i+1)th
                // child of mTimeLayout.
                for (int i = 0;i < mTimeLayout.getChildCount();i++) {
                    View child = mTimeLayout.getChildAt(i);
                    PaidLeaveParam.PaidLeaveList item = param.new PaidLeaveList();
                    //start_date：开始日期。“2014-06-10”
                    //start_time：开始时间。 “12:00”
                    //end_date：结束日期
                    //end_time：结束时间
                    
                    TextView startD = (TextView) child.findViewById(R.id.leave_date_start);
                    TextView startT = (TextView) child.findViewById(R.id.leave_time_start);
                    TextView endD = (TextView) child.findViewById(R.id.leave_date_end);
                    TextView endT = (TextView) child.findViewById(R.id.leave_time_end);
        
                    // Only the day comes from the tag; the hour and minute come from the text. A
                    // tag set by initCalendar at 15:35 with the text "15:00" therefore counts as
                    // 15:00.
                    String dateStart = sdfTime.format((Date)startD.getTag()) +" "+ startT.getText().toString();
                    String dateEnd = sdfTime.format((Date)endD.getTag()) +" "+ endT.getText().toString();
        
                    Calendar calendar1 = Calendar.getInstance();
                    Calendar calendar2 = Calendar.getInstance();
        
                    try {
                        calendar1.setTime(sdf.parse(dateStart));
                        calendar2.setTime(sdf.parse(dateEnd));
                        
                        // Both calendars come from getInstance and hold minute-precision times, so
                        // equality means start and end fall on the same minute; the message names
                        // the block by i+1.
                        if (calendar1.equals(calendar2)) {
                            Toast.makeText(LeaveApplicationActivity.this, getResources().getString(R.string.leave_date_time, i+1),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        
                        // An end before the start is rejected here too, which covers a start moved
                        // past an end that was picked earlier.
                        if (calendar2.before(calendar1)) {
                            Toast.makeText(LeaveApplicationActivity.this, getResources().getString(R.string.leave_date_time_only, i+1),
                                    Toast.LENGTH_SHORT).show();
        
                            return;
                        }
                        
                        item.setStart_date(sdfTime.format((Date)startD.getTag()));
                        item.setStart_time(startT.getText().toString());
                        item.setEnd_date(sdfTime.format((Date)endD.getTag()));
                        item.setEnd_time(endT.getText().toString());
        
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    
                    timeList.add(item);
                }
            }
            
            //校验各请假时间段不能重合
            for (int i = 0; i < timeList.size(); i++) {
                String timeStart = timeList.get(i).getStart_date() + " " + timeList.get(i).getStart_time();
                String timeEnd = timeList.get(i).getEnd_date() + " " + timeList.get(i).getEnd_time();
                // Every ordered pair is checked, so each overlap is seen from both sides.
                // Identical ranges are rejected first; otherwise block i is rejected when its
                // start lies in [start j, end j). For 09:00–11:00 and 10:00–12:00, i=2, j=1
                // matches and the toast names blocks 2 and 1. Ranges that only touch, such as
                // 09:00–10:00 and 10:00–11:00, pass because the end is exclusive.
                for (int j = 0; j < timeList.size(); j++) {
                    if (j == i) {
                        continue;
                    }
                    String timeStart2 = timeList.get(j).getStart_date() + " " + timeList.get(j).getStart_time();
                    String timeEnd2 = timeList.get(j).getEnd_date() + " " + timeList.get(j).getEnd_time();
                    try {
                        if (sdf.parse(timeStart).equals(sdf.parse(timeStart2)) && sdf.parse(timeEnd).equals(sdf.parse(timeEnd2))) {
                            Toast.makeText(LeaveApplicationActivity.this,
                                    getResources().getString(R.string.leave_date_time_sub, i + 1, j + 1),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if ((sdf.parse(timeStart).after(sdf.parse(timeStart2)) || sdf.parse(timeStart).equals(sdf.parse(timeStart2)))
                                && sdf.parse(timeStart).before(sdf.parse(timeEnd2))){
                            Toast.makeText(LeaveApplicationActivity.this, getResources().getString(R.string.leave_date_time_sub, i + 1, j + 1),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
        
            }
            
            //if_attendance_exception_acl 为 0 时，开始时间须在当前时间24小时之后
            if ("0".equals(driverInfo.getIfAttendanceExceptionAAcl())) {
                Calendar cc = Calendar.getInstance();
                // Limit is the current time plus 24 hours. At 10:00 today, a block starting
                // tomorrow at 09:30 is rejected, while one starting at 10:00 passes, because only
                // starts strictly before the limit fail.
                cc.add(Calendar.HOUR_OF_DAY, 24);
                for (int i = 0; i < timeList.size(); i++) {
                    String timeStart = timeList.get(i).getStart_date() + " " + timeList.get(i).getStart_time();
                    try {
                        if (sdf.parse(timeStart).before(cc.getTime())) {
                            Toast.makeText(LeaveApplicationActivity.this,
                                    getResources().getString(R.string.leave_if_attendance_exception_acl, i + 1),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    
                }
            }
            // Reached only when every check above passed; each failure returns after its toast.
            param.setTime_list(timeList);
            
            // The whole form goes as one JSON string under the key "param"; the activity itself
            // receives the answer in onSuccess.
            ArrayList<NameValuePair> paramList = ParamsBuilder.create().addParam("param", Common.writeValueAsString(param));
            String submitUrl = MyApplication.getInstance().getUrl("app/driver/submitAttendance.do");
            HttpUtils.getContentAsyncPost(this, submitUrl, paramList, this);
            
            
        } else {
            Toast.makeText(this, R.string.leave_why,Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    public void onSuccess(String content) {
        // Result 0 shows success, sets RESULT_OK for the starting activity and finishes. Any other
        // result shows the server's data text if there is one. A missing result or a JSON error
        // leaves the screen open with no message.
        super.onSuccess(content);
        if (content != null) {
            try {
                JSONObject json = new JSONObject(content);
                if (json.has("result")) {
                    if (json.getInt("result") == 0) {
                        Toast.makeText(LeaveApplicationActivity.this, R.string.leave_date_succ, Toast.LENGTH_LONG).show();
                        setResult(RESULT_OK);
                        LeaveApplicationActivity.this.finish();
                    } else if (json.has("data")) {
                        Toast.makeText(
                                LeaveApplicationActivity.this,
                                getString(R.string.leave_date_fail, json.getString("data")),
                                Toast.LENGTH_LONG).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gives a block default times: start one hour and end two hours from now, both one day later
     * when the attendance flag is "0". The tags keep the exact Date, but the time text keeps only
     * the hour plus ":00": at 14:35 the texts read 15:00 and 16:00. At 22:30 the end falls on the
     * next day at 0:00.
     */
    private void initCalendar(final TextView startDate, final TextView startTime, final TextView endDate, final TextView endTime){
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        Calendar startC = Calendar.getInstance();
        startC.add(Calendar.HOUR_OF_DAY, 1);
        Calendar endC = Calendar.getInstance();
        endC.add(Calendar.HOUR_OF_DAY, 2);
        
        //if_attendance_exception_acl 为 0 时默认显示明天的时间; without the approver response there is no flag
        if (driverInfo != null && "0".equals(driverInfo.getIfAttendanceExceptionAAcl())) {
            startC.add(Calendar.DAY_OF_MONTH, 1);
            endC.add(Calendar.DAY_OF_MONTH, 1);
        
            startDate.setText(sdf.format(startC.getTime()));
            startDate.setTag(startC.getTime());
            startTime.setText(startC.get(Calendar.HOUR_OF_DAY) + ":00");
        
            endDate.setText(sdf.format(endC.getTime()));
            endDate.setTag(endC.getTime());
            endTime.setText(endC.get(Calendar.HOUR_OF_DAY) + ":00");
        } else {
            startDate.setText(sdf.format(startC.getTime()));
            startDate.setTag(startC.getTime());
            startTime.setText(startC.get(Calendar.HOUR_OF_DAY) + ":00");
        
            endDate.setText(sdf.format(endC.getTime()));
            endDate.setTag(endC.getTime());
            endTime.setText(endC.get(Calendar.HOUR_OF_DAY) + ":00");
        }

    }
	
    /**
     * Requests the related info for the logged-in driver. The callback fills the approver data and
     * only then initialises the first block, so the first block's defaults wait for this answer.
     */
    private void getApprover() {
        OrderAllotParam param = new OrderAllotParam();
        param.setDriverId(MyApplication.getInstance().getDriver().getId());
        ArrayList<NameValuePair> paramList = ParamsBuilder.create().addParam("param", Common.writeValueAsString(param));
        String url = MyApplication.getInstance().getHost() + "app/driver/getDriverRelateInfo.do";
        HttpUtils.getContentAsync(this, url, paramList, new RequestListener(this, false) {

            @Override
            public void onSuccess(String content) {
                
                try {
                    JSONObject data = new JSONObject(content);
                    if (data.has("result")) {
                        
                        // result is compared as a string here, and only "0" leads to parsing; an
                        // error key is shown whatever the result, with the generic message when it
                        // is empty.
                        if (data.getString("result").equals("0")) {
                            paserJson(data);
                        }
                        if (data.has("error")) {
                            
                            String errormsg = data.getString("error");
                            if (errormsg.equals("")) {
                                Toast.makeText(LeaveApplicationActivity.this, R.string.str_opt_failed, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(LeaveApplicationActivity.this, errormsg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (Exception e) {
                    // JSON errors on the outer object end in the generic failure toast, and the
                    // defaults below are still applied.
                    Toast.makeText(LeaveApplicationActivity.this, R.string.str_opt_failed, Toast.LENGTH_SHORT).show();
                }
                
                // Runs after every response, success or not, and after paserJson, so the flag it
                // reads is the one just received.
                initCalendar(mStartDate, mStartTime, mEndDate, mEndTime);
                // A request sent back for correction then replaces the defaults.
                initChong((RequestFormInfo) getIntent().getSerializableExtra("application_details"));
                
            }

            private void paserJson(JSONObject json) {
                
                // driverInfo is non-null from here on, even if a key below is missing and parsing
                // stops early; the flag may then be unset.
                driverInfo = new Driver();
                
                //Leader
                List<Approver> approvelist = new ArrayList<Approver>();
                try {
                    driverInfo.setIfAttendanceExceptionAAcl(json.getString("if_attendance_exception_acl"));
                    // Every leader goes into driverInfo's list, but only those with leader_type
                    // "0" are offered as approvers. The first of them is preselected, and the
                    // arrow shows when there is a second.
                    JSONArray array = json.getJSONArray("driver_leaderlist");
                    for (int i = 0; i < array.length(); i++) {
                        Approver item = new Approver();
                        JSONObject object = array.getJSONObject(i);
                        item.setLeaderType(object.getString("leader_type"));
                        item.setLeaderName(object.getString("leader_name"));
                        item.setLeaderWorkno(object.getString("leader_workno"));
                        approvelist.add(item);
                    }
                    driverInfo.setApproveList(approvelist);
                    // Cleared first so that a repeated response does not duplicate entries; the
                    // list object itself stays the same.
                    bakDataList.clear();
                    for (Approver approver : approvelist) {
                        if ("0".equals(approver.getLeaderType())) {
                            bakDataList.add(approver);
                        }
                    }
                    if (bakDataList != null && bakDataList.size() > 0) {
                        mLeavePeople.setText(bakDataList.get(0).getLeaderName());
                        leaderWorkno = bakDataList.get(0).getLeaderWorkno();
                        leader_type = bakDataList.get(0).getLeaderType();
                        if (bakDataList.size() > 1) {
                            mLeaderImageView.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
	
	
}
