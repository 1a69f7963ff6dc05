/*
 * Collects a leave request made of date rows, checks it and posts it to the server. On creation it
 * sends two asynchronous requests: one for the driver's approvers and one for this month's
 * schedule. The approver reply also refills the form from a request passed in the intent. Each row
 * pairs a start date, picked in PublicHolidayDateActivity and returned through onActivityResult,
 * with an end date picked from a popup of upcoming schedule dates. Every date field shows "MM-dd"
 * as its text and keeps the full "yyyy-MM-dd" in its hint, which is what submitData sends. Adding
 * and deleting rows switches which approver type is offered and recorded in leaderType.
 */
package com.huawei.limousine_driver.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.limousine_driver.MyApplication;
import com.huawei.limousine_driver.PreferencesWrapper;
import com.huawei.limousine_driver.R;
import com.huawei.limousine_driver.entity.Approver;
import com.huawei.limousine_driver.entity.BaseConfigInfo;
import com.huawei.limousine_driver.entity.Driver;
import com.huawei.limousine_driver.entity.GeneralHolidaysInfo;
import com.huawei.limousine_driver.entity.RequestFormInfo;
import com.huawei.limousine_driver.entity.TimeList;
import com.huawei.limousine_driver.param.GeneralHolidaysParam;
import com.huawei.limousine_driver.param.PaidLeaveParam;
import com.huawei.limousine_driver.util.Common;
import com.huawei.limousine_driver.util.HttpUtils;
import com.huawei.limousine_driver.util.RequestListener;
import com.huawei.mjet.utility.DisplayUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicHolidayActivity extends Activity implements View.OnClickListener{

    /**
     * Container that added date rows are inserted into and removed from.
     */
    private LinearLayout publicMiandatelinear;
    private EditText causeEdit;
    private LinearLayout addLeave;
    /**
     * Added date rows, keyed by the request code their start-date picker uses. The LinkedHashMap
     * keeps the order rows were added, which is the order submitData validates and sends them in.
     */
    private Map<Integer, View> map = new LinkedHashMap<Integer, View>();
    private TextView approvePepole;
    private PopupWindow mPopupWindow;
    private Button submitBnt;
    /**
     * Key for the next added row. It starts at 110, above the 109 used by the fixed row's start
     * picker, and only grows, so keys of deleted rows are not reused.
     */
    private int nextRowKey = 110;
    /**
     * Work number of the approver currently shown, sent with the request.
     */
    private String leaderWorkno;
    private AlertDialog dialog;
    private TextView publicDate1;
    private TextView publicDate2;
    /**
     * Number used for the newest row label. The fixed row is 1, each added row raises it and each
     * deletion lowers it, but labels already on screen are not renumbered.
     */
    private int dateLableCount = 1;
    private Driver driverInfo;
    /**
     * Approver choices for the approver popup; onClick opens the popup only when this holds more
     * than one entry.
     */
    private List<Approver> bakDataList = new ArrayList<Approver>();
    private TextView dateLabel;
    /**
     * Upcoming holiday dates for the end-date popups. Each is stored as an Approver whose leader
     * name holds the "yyyy-MM-dd" string, so ApproverAdapter can list it like a name.
     */
    private List<Approver> listHolidays = new ArrayList<Approver>();
    /**
     * Approver type sent with the request: "1" while only the fixed row exists, "0" once rows have
     * been added.
     */
    private String leaderType = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_activity);
        initView();
        // The views must exist before either request is sent, because both callbacks write into
        // them.
        getApprover();
        initPublicData();
    }
    
    /**
     * Refills the form from a request handed back for editing. A null form leaves the screen as
     * initView set it up.
     */
    private void initRequest(RequestFormInfo formInfo) {
        if(formInfo != null) {
            causeEdit.setText(formInfo.getApply_reason());
            // Places the cursor after the restored reason text.
            causeEdit.setSelection(formInfo.getApply_reason().length());
            
            // The first entry fills the fixed row, and those after it become added rows.
            if(formInfo.getTime_list() != null && formInfo.getTime_list().size() > 1) {
                for(int i = 1;i < formInfo.getTime_list().size();i++) {
                    addDateInflater(formInfo.getTime_list().get(i));
                }
            }
            if(formInfo.getTime_list() != null && formInfo.getTime_list().size() > 0) {
                // Stored dates are "yyyy-MM-dd" and are shown as "MM-dd"; the hint keeps the stored
                // date, which submit sends. A parse failure is logged, and the field stays as it was.
                DateFormat formatter = new SimpleDateFormat("MM-dd");
                DateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    if(!TextUtils.isEmpty(formInfo.getTime_list().get(0).getStart_date())) {
                        publicDate1.setText(formatter.format(formatter2.parse(formInfo.getTime_list().get(0).getStart_date())));
                        publicDate1.setHint(formInfo.getTime_list().get(0).getStart_date());
                    }
                    
                    if(!TextUtils.isEmpty(formInfo.getTime_list().get(0).getEnd_date())) {
                        publicDate2.setText(formatter.format(formatter2.parse(formInfo.getTime_list().get(0).getEnd_date())));
                        publicDate2.setHint(formInfo.getTime_list().get(0).getEnd_date());
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    private void initView() {
        ImageButton btnBack = (ImageButton) this.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        
        causeEdit = (EditText) findViewById(R.id.cause_edit);
        publicMiandatelinear = (LinearLayout) findViewById(R.id.public_miandatelinear);
        addLeave = (LinearLayout) findViewById(R.id.add_leave);
        addLeave.setOnClickListener(this);
        
        submitBnt = (Button) findViewById(R.id.sub_bnt);
        submitBnt.setOnClickListener(this);
        approvePepole = (TextView) findViewById(R.id.approve_pepole);
        approvePepole.setOnClickListener(this);
        
        LinearLayout publicDatelinear1 = (LinearLayout)findViewById(R.id.public_datelinear1);
        publicDatelinear1.setOnClickListener(this);
        
        LinearLayout publicDatelinear2 = (LinearLayout)findViewById(R.id.public_datelinear2);
        publicDatelinear2.setOnClickListener(this);
        
        publicDate1 = (TextView) findViewById(R.id.public_date1);
        publicDate2 = (TextView) findViewById(R.id.public_date2);
        
        dateLabel = (TextView) findViewById(R.id.dateLabel);
        // The fixed row is labelled 1, matching the starting value of dateLableCount.
        stringFormatData(dateLabel, R.string.str_public_holida_leavedate, "1");
    }
    /**
     * Uses the string resource as a format pattern and puts text into it; for example, "1" for the
     * fixed row's label.
     */
    private void stringFormatData(TextView tv,int beforeResId,String text){
        String s = getResources().getString(beforeResId);
        String dateText = String.format(s, text);
        tv.setText(dateText);
    }
    
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.public_datelinear1:
                // Request code 109 routes the picked date back to the fixed row's start field in
                // onActivityResult.
                Intent intent = new Intent(this,PublicHolidayDateActivity.class);
                intent.putExtra("titlename", this.getResources().getString(R.string.general_tiaoxiu));
                this.startActivityForResult(intent, 109);
                break;
            case R.id.public_datelinear2:
                // The end date can only come from the loaded holiday list, which is empty until
                // the schedule reply arrives or when it holds no later date.
                if (!listHolidays.isEmpty()) {
                    initPopup(listHolidays, 1, publicDate2);
                } else {
                    Toast.makeText(this, R.string.public_leave_date_is_empty, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.add_leave:
                // Null gives an empty row, unlike initRequest, which passes stored dates.
                addDateInflater(null);
                break;
            case R.id.approve_pepole:
                // With one approver or none there is nothing to choose, so no popup opens.
                if (bakDataList != null && bakDataList.size() > 1) {
                    initPopup(bakDataList, 0, approvePepole);
                }
                break;
            case R.id.sub_bnt:
                submitData();
                break;

            default:
                break;
        }
        
    }

    /**
     * Fetches the driver's approvers and settings. driverInfo and the approver choices are set
     * only when result is "0".
     */
    private void getApprover(){
        List<NameValuePair> list = MyActivity.ParamsBuilder.create()
                .addParam("param", "{\"driverId\":"+MyApplication.getInstance().getDriver().getId()+"}");
        String url = MyApplication.getInstance().getHost() + "app/driver/getDriverRelateInfo.do";
        HttpUtils.getContentAsync(this, url, list,new RequestListener(this,false){
            
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    if(jsonObject.has("result")){
                        // The result code is compared as a string here, while submitData reads it
                        // as an int.
                        if(jsonObject.getString("result").equals("0")){
                            paserJson(jsonObject);
                        }
                        // The error toast appears whenever an "error" key is present, even
                        // alongside result "0"; empty text falls back to the generic message.
                        if(jsonObject.has("error")){
                            String errormsg =jsonObject.getString("error");
                            if(errormsg.equals("")){
                                Toast.makeText(PublicHolidayActivity.this, R.string.str_opt_failed, Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(PublicHolidayActivity.this, errormsg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(PublicHolidayActivity.this, R.string.str_opt_failed, Toast.LENGTH_SHORT).show();
                }
                // A request sent back for correction fills the form once the approvers are known.
                initRequest((RequestFormInfo) getIntent().getSerializableExtra("application_details"));
            }

            // A missing key throws JSONException before driverInfo gets its approver list, and the
            // catch in onSuccess then shows the generic failure toast.
            private void paserJson(JSONObject jsonObject) throws JSONException {
                driverInfo = new Driver();
                List<Approver>approverList = new ArrayList<Approver>();
                driverInfo.setIfAttendanceExceptionAAcl(jsonObject.getString("if_attendance_exception_acl"));
                // The flag is also persisted in preferences under the same key.
                PreferencesWrapper.getInstance().setPreferenceStringValue("if_attendance_exception_acl",jsonObject.getString("if_attendance_exception_acl"));
                driverInfo.setDeclareFuelMonth(jsonObject.getString("declare_fuel_month"));
                JSONArray jsonArr = jsonObject.getJSONArray("driver_leaderlist");
                for(int  i = 0; i < jsonArr.length(); i ++){
                    Approver approver = new Approver();
                    JSONObject ob = jsonArr.getJSONObject(i);
                    approver.setLeaderType(ob.getString("leader_type"));
                    approver.setLeaderName(ob.getString("leader_name"));
                    approver.setLeaderWorkno(ob.getString("leader_workno"));
                    approverList.add(approver);
                }
                driverInfo.setApproveList(approverList);
                bakDataList.clear();
                // Only type "1" approvers become choices. If there are several, the last one seen
                // stays shown and selected, and the indicator image appears once a second one is
                // added.
                for(Approver ap : approverList){
                    if("1".equals(ap.getLeaderType())){
                        approvePepole.setText(ap.getLeaderName());
                        leaderWorkno = ap.getLeaderWorkno();
                        bakDataList.add(ap);
                        leaderType = "1";
                        if (bakDataList.size() > 1) {
                            PublicHolidayActivity.this.findViewById(R.id.iv_leave_app_people_content_img).setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            
           
        });
    }
    /**
     * Shows a drop-down list under textview. Type 0 lists approvers and sets the approver, while
     * type 1 lists holiday dates and fills textview, as ItemClickListener handles. Any open popup
     * is dismissed first, so only one is on screen.
     */
    private void initPopup(List<Approver> list,int type,TextView textview){
        if(mPopupWindow!=null){
            mPopupWindow.dismiss();
        }
        View view = getLayoutInflater().inflate(R.layout.popup_layout, null);
        ListView listView = (ListView)view.findViewById(R.id.approve_list);
        final ApproverAdapter adapter = new ApproverAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener(type,textview));
        // Width is 180dp converted to pixels. The height wraps the list, and focusable is true so
        // the popup takes focus while shown.
        mPopupWindow = new PopupWindow(view,DisplayUtils.dip2px(this, 180.0F), ViewGroup.LayoutParams.WRAP_CONTENT,true);
        setWindowStyle(this, mPopupWindow);
        adapter.notifyDataSetChanged();
        if(mPopupWindow != null&&!mPopupWindow.isShowing()){
            // The -5 pixel vertical offset pulls the popup slightly up over its anchor.
            mPopupWindow.showAsDropDown(textview, 0, -5);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here stops the popup window from outliving the activity's window.
        if(mPopupWindow!=null){
            mPopupWindow.dismiss();
        }
    }
    private void setWindowStyle(Context context,PopupWindow popupWindow){
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // An empty drawable is set because on older Android versions PopupWindow dismisses on an
        // outside touch only when it has a background.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
     }
    
   /**
    * Lists any Approver list by leader name, so the same adapter serves both real approvers and
    * the holiday dates stored in that field.
    */
   public class ApproverAdapter extends BaseAdapter{
       private Context mContext;
       private List<Approver>mList;
       private LayoutInflater mInflater;
       public ApproverAdapter(Context context,List<Approver> list){
           mContext = context;
           mList = list;
           mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       }
       @Override
       public int getCount() {
           return mList.size();
       }

       @Override
       public Object getItem(int postion) {
           return mList.get(postion);
       }

       @Override
       public long getItemId(int id) {
           // The item id is simply the position.
           return id;
       }

       @Override
       public View getView(int postion, View view, ViewGroup parent) {
           // Rows are recycled: a new row is inflated only when none is passed in, and its
           // TextView is cached in the tag to skip later lookups.
           HoldView mHolder;
           if(view == null){
               mHolder = new HoldView();
               view = mInflater.inflate(R.layout.popup_item, null);
               mHolder.item = (TextView) view.findViewById(R.id.price_star);
               view.setTag(mHolder);
           }else{
               mHolder =(HoldView) view.getTag();
           }
           mHolder.item.setText(mList.get(postion).getLeaderName());
           return view;
       }
       private class HoldView{
           public TextView item;
       }
   }
    /**
     * Validates the form in screen order and then posts it. The first empty field shows a toast,
     * takes focus and ends the call with no request sent.
     */
    private void submitData(){
        PaidLeaveParam paidLeaveParam = new PaidLeaveParam();
        paidLeaveParam.setDriverId(String.valueOf(MyApplication.getInstance().getDriver().getId()));
        paidLeaveParam.setAttendance_type("1");
        paidLeaveParam.setAttendance_subtype("0");
        paidLeaveParam.setLeader_type(leaderType);
        paidLeaveParam.setLeader_name(approvePepole.getText().toString());
        paidLeaveParam.setLeaderWorkno(leaderWorkno);
        paidLeaveParam.setOfficeId(String.valueOf(MyApplication.getInstance().getDriver().getOfficeId()));
        List<PaidLeaveParam.PaidLeaveList> list = new ArrayList<PaidLeaveParam.PaidLeaveList>();
        PaidLeaveParam.PaidLeaveList paidLeave = paidLeaveParam.new PaidLeaveList();
        List<String> chosenDates = new ArrayList<String>();
        if(TextUtils.isEmpty(publicDate1.getText().toString())){
            Toast.makeText(this, R.string.leave_date_null, Toast.LENGTH_SHORT).show();
            publicDate1.requestFocus();
            return;
        }else{
            // The hint holds the full date that is sent; the text only has to be non-empty.
            paidLeave.setStart_date(publicDate1.getHint().toString());
            chosenDates.add(publicDate1.getHint().toString());
        }
        
        if(TextUtils.isEmpty(publicDate2.getText().toString())){
            Toast.makeText(this, R.string.publicleave_date_null, Toast.LENGTH_SHORT).show();
            publicDate2.requestFocus();
            return;
        }else{
            paidLeave.setEnd_date(publicDate2.getHint().toString());
            chosenDates.add(publicDate2.getHint().toString());
            // The fixed row is added to the list only after both of its fields pass.
            list.add(paidLeave);
        }
        
        
        // Added rows are checked in the order they were added, and each one is validated the same
        // way as the fixed row.
        for(Map.Entry<Integer, View> entry : map.entrySet()){
            PaidLeaveParam.PaidLeaveList paidLeave2 = paidLeaveParam.new PaidLeaveList();
            View itemView = entry.getValue();
            TextView date1 = (TextView) itemView.findViewById(R.id.date1);
            TextView date2 = (TextView) itemView.findViewById(R.id.date2);
            if(TextUtils.isEmpty(date1.getText().toString())){
                Toast.makeText(this, R.string.leave_date_null, Toast.LENGTH_SHORT).show();
                date1.requestFocus();
                return;
            }else{
                paidLeave2.setStart_date(date1.getHint().toString());
                chosenDates.add(date1.getHint().toString());
            }
            if(TextUtils.isEmpty(date2.getText().toString())){
                Toast.makeText(this, R.string.publicleave_date_null, Toast.LENGTH_SHORT).show();
                date2.requestFocus();
                return;
            }else{
                paidLeave2.setEnd_date(date2.getHint().toString());
                chosenDates.add(date2.getHint().toString());
                list.add(paidLeave2);
            }
            
        }
        // Every start and end date goes into one list, and a set drops repeats. For example, a
        // fixed row plus one added row whose start equals the fixed start gives 4 entries but 3
        // distinct ones, so the submit is blocked. A row whose start equals its own end is blocked
        // too.
        Set<String> set = new HashSet<String>();
        set.addAll(chosenDates);
        if(chosenDates.size() != set.size()){
            Toast.makeText(this, R.string.leave_date_repeat, Toast.LENGTH_SHORT).show();
            return;
        }
        paidLeaveParam.setTime_list(list);
        // The reason is checked after the dates, so date toasts take priority.
        if(TextUtils.isEmpty(causeEdit.getText().toString())){
            Toast.makeText(this, R.string.leave_why, Toast.LENGTH_SHORT).show();
            causeEdit.requestFocus();
            return;
        }
        paidLeaveParam.setApply_reason(causeEdit.getText().toString());
        
        // The whole request object is serialised to JSON and sent as the single "param" value.
        final List<NameValuePair> param = MyActivity.ParamsBuilder.create()
                .addParam("param", Common.writeValueAsString(paidLeaveParam));
        HttpUtils.getContentAsyncPost(this, MyApplication.getInstance().getUrl("app/driver/submitAttendance.do"), param, new RequestListener(this,false){
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (content != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        if(jsonObject.has("result")){
                            if(jsonObject.getInt("result") == 0){
                                Toast.makeText(PublicHolidayActivity.this, R.string.leave_date_succ, Toast.LENGTH_LONG).show();
                                // RESULT_OK tells the starting activity that a request was
                                // submitted.
                                setResult(RESULT_OK);
                                finish();
                            }else if(jsonObject.has("data")){
                                Toast.makeText(PublicHolidayActivity.this, getString(R.string.leave_date_fail,jsonObject.getString("data")), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
        });
    }
    
    /**
     * Only RESULT_OK results are read. "date" is the display text and "sendDate" the full date
     * kept in the hint. Code 109 fills the fixed start, and any other code is treated as an added
     * row's key.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            String date = data.getStringExtra("date");
            String sendDate = data.getStringExtra("sendDate");
            String titlename = data.getStringExtra("titlename");
            switch (requestCode) {
                case 109:
                    publicDate1.setHint(sendDate);
                    publicDate1.setText(date);
                    break;
                case 509:
                    publicDate2.setHint(sendDate);
                    publicDate2.setText(date);
                    break;
    
                default:
                    setDateTextView(requestCode, date, titlename, sendDate);
                    break;
            }
            
        }
    }
    /**
     * Finds the added row whose key equals requestCode and fills the field named by titlename. The
     * general_tiaoxiu title fills the start and the general_hoiday_date title fills the end. A
     * null or other title fills nothing, and a code with no row changes nothing.
     */
    private void setDateTextView(int requestCode, String date,String titlename,String sendDate) {
        for(Map.Entry<Integer, View> entry : map.entrySet()){
            int keyValue = entry.getKey();
            if(requestCode == keyValue){
                View itemView = entry.getValue();
                if(titlename != null) {
                    if(titlename.equalsIgnoreCase(this.getResources().getString(R.string.general_tiaoxiu))) {
                        TextView date1 = (TextView) itemView.findViewById(R.id.date1);
                        date1.setHint(sendDate);
                        date1.setText(date);
                    } else if(titlename.equalsIgnoreCase(this.getResources().getString(R.string.general_hoiday_date))) {
                        TextView date2 = (TextView) itemView.findViewById(R.id.date2);
                        date2.setHint(sendDate);
                        date2.setText(date);
                    }
                }
                break;
            }
        }
    }
    
    /**
     * Inflates a row, wires its delete button and date pickers, and registers it under the next
     * key. It also switches the approver choices to type "0", and a non-null timeList prefills its
     * dates.
     */
    private void addDateInflater(final TimeList timeList) {
        LayoutInflater inflater = getLayoutInflater();
        final View view = inflater.inflate(R.layout.public_dateitem, null);
        ImageView delete = (ImageView) view.findViewById(R.id.deleteDateImg);
        List<Approver> dataLists = null;
        if(driverInfo != null){
            dataLists = driverInfo.getApproveList();
        }
        // The approver list is captured when the row is made. Rows made before the approver reply
        // arrives get null, so deleting them changes no approver.
        final List<Approver>dataList = dataLists;
        // The type becomes "0" even if no type-"0" approver exists.
        leaderType = "0";
        delete.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v){
                // The row leaves the screen and the map before the approvers are rebuilt, so
                // map.size() below already counts the remaining rows.
                publicMiandatelinear.removeView(view);
                int keyV = getMapKey(view);
                map.remove(keyV);
                bakDataList.clear();
                dateLableCount = dateLableCount - 1;
                if(dataList!= null && dataList.size() != 0){
                    // When the last added row is gone, the type-"1" approvers come back as in
                    // paserJson; otherwise type "0" is kept.
                    if(map.size() == 0){
                        List<Approver>showDataList = new ArrayList<Approver>();
                        for(Approver ap : dataList){
                            if("1".equals(ap.getLeaderType())){
                                approvePepole.setText(ap.getLeaderName());
                                leaderWorkno = ap.getLeaderWorkno();
                                showDataList.add(ap);
                                leaderType= "1";
                            }
                        }
                        bakDataList.addAll(showDataList);
                    }else{
                        List<Approver>showDataList = new ArrayList<Approver>();
                        for(Approver ap : dataList){
                            if("0".equals(ap.getLeaderType())){
                                approvePepole.setText(ap.getLeaderName());
                                leaderWorkno = ap.getLeaderWorkno();
                                showDataList.add(ap);
                                leaderType= "0";
                            }
                        }
                        bakDataList.addAll(showDataList);
                    }
                }else{
                    // bakDataList was cleared above, so the approver popup has no choices in this
                    // case.
                    return;
                }
            }
        });

        LinearLayout dateLinear1 = (LinearLayout) view.findViewById(R.id.date1_linear);
        LinearLayout dateLinear2 = (LinearLayout) view.findViewById(R.id.date2_linear);
        final TextView textView2 = (TextView) view.findViewById(R.id.date2);
        dateLinear1.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
               
                Intent intent = new Intent(PublicHolidayActivity.this,PublicHolidayDateActivity.class);
                intent.putExtra("titlename", PublicHolidayActivity.this.getResources().getString(R.string.general_tiaoxiu));
                // The row key is the request code, so the result comes back through
                // setDateTextView to this row.
                int keyV = getMapKey(view);
                startActivityForResult(intent, keyV);
            }
        });
        dateLinear2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Nothing happens when the list is empty, unlike the fixed row, which shows a
                // toast.
                if (!listHolidays.isEmpty()) {
                    initPopup(listHolidays, 1, textView2);
                }
            }
        });
        publicMiandatelinear.addView(view);
        // The key is taken before it is incremented, so each row gets its own code.
        map.put(nextRowKey, view);
        nextRowKey = nextRowKey + 1;
        dateLableCount = dateLableCount + 1;
        TextView tv = (TextView) view.findViewById(R.id.childDateLable);
        // For example, adding two rows labels them 2 and 3. Deleting one lowers the counter to 2,
        // and the next row is labelled 3 again.
        stringFormatData(tv, R.string.str_public_holida_leavedate, dateLableCount + "");
        List<Approver>showDataList = new ArrayList<Approver>();
        // Of the type-"0" approvers, the last one seen stays shown and selected.
        if(dataList != null){
            for(Approver ap : dataList){
                if("0".equals(ap.getLeaderType())){
                    approvePepole.setText(ap.getLeaderName());
                    leaderWorkno = ap.getLeaderWorkno();
                    showDataList.add(ap);
                }
            }
        }
        bakDataList.clear();
        bakDataList.addAll(showDataList);
        if(timeList != null) {
            TextView startDate = (TextView) view.findViewById(R.id.date1);
            TextView endDate = (TextView) view.findViewById(R.id.date2);
            // Same conversion as for the fixed row: stored "yyyy-MM-dd" is displayed as "MM-dd"
            // and kept in the hint.
            DateFormat formatter = new SimpleDateFormat("MM-dd");
            DateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd");
            try {
                if(!TextUtils.isEmpty(timeList.getStart_date())) {
                    startDate.setText(formatter.format(formatter2.parse(timeList.getStart_date())));
                    startDate.setHint(timeList.getStart_date());
                }
                
                if(!TextUtils.isEmpty(timeList.getEnd_date())) {
                    endDate.setText(formatter.format(formatter2.parse(timeList.getEnd_date())));
                    endDate.setHint(timeList.getEnd_date());
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Scans the map for the row by equals, which View leaves as identity. It returns 0 when the
     * row is absent, and 0 is never a row key because keys start at 110.
     */
    private int getMapKey(View view){
        int keyV = 0;
        for(Map.Entry<Integer, View> entry : map.entrySet()){
            View itemView  = entry.getValue();
            if(itemView.equals(view)){
                keyV = entry.getKey();
                break;
            }
        }
        return keyV;
    }

    /**
     * Loads this month's schedule and keeps in listHolidays the dates of the holiday duty type
     * that lie after now. The loading dialog opened here is closed in the callback.
     */
    private void initPublicData() {
        // Closes any earlier dialog so it is not left behind when a new one is shown.
        Common.closeProgressDialog(this, dialog);
        dialog = Common.showProgressDialog(this, this.getResources().getString(R.string.str_loading));
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
        // The month comes from the device clock as "yyyy-MM".
        String month = formatter.format(date);
        GeneralHolidaysParam holidaysParam = new GeneralHolidaysParam();
        holidaysParam.setDriverId(MyApplication.getInstance().getDriver().getId());
        holidaysParam.setWork_month(month);
        final List<NameValuePair> param = MyActivity.ParamsBuilder.create().addParam("param", Common.writeValueAsString(holidaysParam));
        HttpUtils.getContentAsync(this, MyApplication.getInstance().getUrl("app/driver/listPublicSchduleByMonth.do"), param,
                new RequestListener(this, false) {
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            final JSONObject jsonObject = new JSONObject(content);
                            JSONArray array = jsonObject.getJSONArray("list");
                            List<GeneralHolidaysInfo> holidaysInfos = new ArrayList<GeneralHolidaysInfo>();
                            for(int i = 0; i < array.length(); i++) {
                                GeneralHolidaysInfo info = new GeneralHolidaysInfo();
                                JSONObject jsonObject2 = array.getJSONObject(i);
                                info.setWork_date(jsonObject2.getString("work_date"));
                                info.setWork_day(jsonObject2.getString("work_day"));
                                // A missing key or non-integer type id throws JSONException, which
                                // logs the error and closes the dialog.
                                info.setPublicduty_type_id(jsonObject2.getInt("publicduty_type_id"));
                                holidaysInfos.add(info);
                            }
                            // Duty type names come from the base configuration saved in
                            // preferences.
                            BaseConfigInfo base = Common.getBaseConfigInfo(PreferencesWrapper.getInstance()
                                    .getPreferenceStringValue("base_config_info"));
                            if(base != null) {
                                List<BaseConfigInfo.Publicduty> publicduty = base.getPublicduties();
                                // With no configuration, or an empty list on either side,
                                // listHolidays keeps its earlier content.
                                if(!holidaysInfos.isEmpty() && !publicduty.isEmpty()) {
                                    String name = null;
                                    String id = null;
                                    // If no type name matches, bakId stays "". Since ids + "" is
                                    // never empty, every entry is then skipped and the list ends
                                    // empty.
                                    String bakId = "";
                                    for(BaseConfigInfo.Publicduty dutyType : publicduty) {
                                        name = dutyType.getPublicduty_type_name();
                                        id = dutyType.getPublicduty_type_id();
                                        // The holiday type is the first one whose name equals the
                                        // string resource, ignoring case.
                                        if(getResources().getString(R.string.general_type_hoiday).equalsIgnoreCase(name)) {
                                            bakId = id;
                                            break;
                                        }
                                    }
                                    // Cleared only at this point, so a successful reload replaces
                                    // the old dates.
                                    listHolidays.clear();
                                    for(GeneralHolidaysInfo holiday : holidaysInfos) {
                                        int ids = holiday.getPublicduty_type_id();
                                        if(bakId.equalsIgnoreCase(ids + "")) {
                                            Approver approver = new Approver();
                                            String date = holiday.getWork_date();
                                            SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd");
                                            Date forDate = null;
                                            try {
                                                forDate = form.parse(date);
                                            } catch (ParseException e) {
                                                Log.e("PublicHolidayActivity", "PublicHolidayActivity", e);
                                            }
                                            Date curDate = new Date();
                                            // The test is strictly after now. A date of today
                                            // parses to its midnight, which is earlier than the
                                            // current time, so today is left out; dates that fail
                                            // to parse are dropped too.
                                            if(forDate != null && forDate.getTime() > curDate.getTime()) {
                                                approver.setLeaderName(holiday.getWork_date());
                                                listHolidays.add(approver);
                                            }
                                        }
                                    }
                                }
                            }
                            // The dialog is closed here, after parsing, and after a reply that does
                            // not parse.
                            Common.closeProgressDialog(PublicHolidayActivity.this, dialog);
                        } catch (JSONException e) {
                            Log.e("PublicHolidayActivity", "PublicHolidayActivity", e);
                            Common.closeProgressDialog(PublicHolidayActivity.this, dialog);
                        }

                    };
                });
    }

    // Hides the soft keyboard when a touch lands outside the focused EditText
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only a press checks the keyboard; the press still goes through normal dispatch
        // afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm =
                        (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

            }
            return super.dispatchTouchEvent(ev);
        }

        // Other events go to the window first and then to onTouchEvent, the same order the
        // framework uses.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its window
     * bounds. The comparisons are strict, so a touch exactly on an edge counts as outside.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        boolean shouldHide = false;
        if (v != null && (v instanceof EditText)) {

            int[] leftTop = {0, 0};

            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top
                    && event.getY() < bottom) {
                shouldHide = false;
            } else {
                shouldHide = true;
            }
        }
        return shouldHide;
    }
    /**
     * Handles a pick in the popup that initPopup opened with the same type and TextView.
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener{
        private int type = 0;
        private TextView textview;
        public ItemClickListener(int type,TextView textview){
            this.type = type;
            this.textview = textview;
        }
        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int postion, long id) {
            // The item is read back through the adapter, so it is an Approver for both popup
            // types.
            Approver appr = (Approver) adapter.getAdapter().getItem(postion);
            if(type == 0){
                approvePepole.setText(appr.getLeaderName());
                leaderWorkno = appr.getLeaderWorkno();
            }else if(type == 1) {
                String name = appr.getLeaderName();
                // A "yyyy-MM-dd" string splits into three parts; the text shows parts 1 and 2 as
                // "MM-dd", and the hint keeps the full date as the other date fields do.
                String[] names = name.split("-");
                textview.setText(names[1] + "-" + names[2]);
                textview.setHint(name);
            }
            // The popup closes after any pick.
            if(mPopupWindow!=null){
                mPopupWindow.dismiss();
            }
        }
        
    }
}
