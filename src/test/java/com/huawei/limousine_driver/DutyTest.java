/*
 * Robolectric tests that run the driver screens against a local PortalServer. Each test edits the
 * server's JSON store, data(), before acting and reads it after submitting. setUp starts a fresh
 * server per test and tearDown stops it. Helpers near the end open screens the way a user would
 * (home, schedule, requests, leaveForm, timeOffForm), drive the wheel pickers and popup lists, and
 * check results through view texts, toasts and drawn pixels. Many steps use waitFor because the
 * screens load their data asynchronously, and an assertion made right after an action would race
 * the load.
 */
package com.huawei.limousine_driver;

import static com.huawei.limousine_driver.PortalTestSupport.*;
import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.demo5.dateWheel.BaseDialog;
import com.example.demo5.dateWheel.DateWheelView2;
import com.example.demo5.dateWheel.DateWheelView3;
import com.example.demo5.dateWheel.WheelView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.limousine_driver.activity.LeaveApplicationActivity;
import com.huawei.limousine_driver.activity.MainFragmentActivity;
import com.huawei.limousine_driver.activity.PublicHolidayActivity;
import com.huawei.limousine_driver.activity.PublicHolidayDateActivity;
import com.huawei.limousine_driver.activity.RequestFormActivity;
import com.huawei.limousine_driver.activity.RequestFormDetailActivity;
import com.huawei.limousine_driver.entity.RequestFormInfo;
import com.huawei.limousine_driver.view.AutoViewGroup;
import com.huawei.limousine_driver.view.PullDownListView;
import com.huawei.limousine_driver.view.calendar.CalendarCellView;
import com.huawei.limousine_driver.view.calendar.MonthCellDescriptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import portal.PortalServer;

/**
 * NATIVE graphics make View.draw produce real pixels, which colour, pixel and ink read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DutyTest {

	/**
	 * Expected values for pixels read from drawn cells and legend items; a pixel of 0 means
	 * nothing was drawn there.
	 */
	private static final int GREEN = 0xFF2E7D32, BLUE = 0xFF1565C0, RED = 0xFFC62828;

	/**
	 * A new server per test, so edits to its data never reach the next test.
	 */
	private PortalServer portal;

	@Before
	public void setUp() throws Exception {
		portal = startPortal();
	}

	@After
	public void tearDown() {
		portal.stop();
	}

	@Test
	public void scheduleMarksTheMonthsDutyDaysAndShowsTheLegend() throws Exception {
		Calendar month = Calendar.getInstance();
		// Empties duty_schedule so that only the days added below exist.
		data().withArray("duty_schedule").removeAll();
		// Day 10 with type 2 and day 20 with type 3; the assertions expect BLUE and RED for them.
		duty(month, 10, 2);
		duty(month, 20, 3);
		final View calendar = schedule(home());

		assertEquals(new SimpleDateFormat("MMMM yyyy").format(month.getTime()), text(calendar.getRootView(), R.id.calendar_date));
		// Polls until the schedule has loaded and the day is painted; only then are the other days
		// compared at once.
		waitFor(() -> colour(calendar, month, 10) == BLUE);
		assertEquals(RED, colour(calendar, month, 20));
		// Day 11 has no duty, so nothing is drawn at the sampled point.
		assertEquals(0, colour(calendar, month, 11));
		AutoViewGroup legend = (AutoViewGroup) calendar.getRootView().findViewById(R.id.layout_text_title);
		// Three legend items come from the configuration stored by the home screen.
		assertEquals(3, legend.getChildCount());
		assertEquals(View.VISIBLE, calendar.getRootView().findViewById(R.id.view_line_line).getVisibility());
		View dayDuty = legend.getChildAt(0);
		// The first legend item is sampled at its vertical middle, as far in from the left as half
		// its height.
		assertEquals(GREEN, pixel(dayDuty, dayDuty.getHeight() / 2, dayDuty.getHeight() / 2));
	}

	@Test
	public void arrowsMoveTheMonthAndAskForItsDays() throws Exception {
		Calendar next = Calendar.getInstance();
		next.add(Calendar.MONTH, 1);
		Calendar previous = Calendar.getInstance();
		previous.add(Calendar.MONTH, -1);
		data().withArray("duty_schedule").removeAll();
		// Days in the next and previous months, so each colour appears only after that month's
		// days are fetched.
		duty(next, 6, 1);
		duty(previous, 10, 3);
		final View calendar = schedule(home());
		View root = calendar.getRootView();

		// One click forward; two clicks back are then needed to pass the current month and reach
		// the previous one.
		root.findViewById(R.id.right_calendar).performClick();
		assertEquals(new SimpleDateFormat("MMMM yyyy").format(next.getTime()), text(root, R.id.calendar_date));
		waitFor(() -> colour(calendar, next, 6) == GREEN);
		root.findViewById(R.id.left_calendar).performClick();
		root.findViewById(R.id.left_calendar).performClick();
		assertEquals(new SimpleDateFormat("MMMM yyyy").format(previous.getTime()), text(root, R.id.calendar_date));
		waitFor(() -> colour(calendar, previous, 10) == RED);
	}

	@Test
	public void dayOfADutyTypeNotInTheConfigurationKeepsItsNumber() throws Exception {
		Calendar month = Calendar.getInstance();
		data().withArray("duty_schedule").removeAll();
		// Type 9 is not among the configured types; day 20 with type 3 is the sign that loading
		// has finished.
		duty(month, 10, 9);
		duty(month, 20, 3);
		final View calendar = schedule(home());

		waitFor(() -> colour(calendar, month, 20) == RED);
		// ink counts non-transparent pixels, so any drawn number passes.
		assertTrue(ink(cell(calendar, month, 10)) > 0);
	}

	@Test
	public void calendarCellTakesAllItsStatesAtOnce() throws Exception {
		// The date screen, where today's cell is in the month, selectable and today.
		PublicHolidayDateActivity dates = Robolectric.buildActivity(PublicHolidayDateActivity.class).setup().get();
		Calendar today = Calendar.getInstance();
		CalendarCellView cell = (CalendarCellView) cell(dates.findViewById(R.id.general_calendar), today,
				today.get(Calendar.DAY_OF_MONTH));
		// Mark text and range state are added on top of the states showMonth set, and all of them
		// must appear in getDrawableState together.
		cell.setMarkText(true);
		cell.setRangeState(MonthCellDescriptor.RangeState.FIRST);

		int[] state = cell.getDrawableState();
		for (int attr : new int[] { R.attr.state_selectable, R.attr.state_current_month, R.attr.state_today,
				R.attr.state_mark_text, R.attr.state_range_first }) {
			assertTrue(Arrays.stream(state).anyMatch(s -> s == attr));
		}
	}

	@Test
	public void requestListShowsNewestFirstLoadsMoreAndRefreshes() throws Exception {
		// The list screen is built directly after logIn, without going through home.
		logIn();
		final RequestFormActivity list = Robolectric.buildActivity(RequestFormActivity.class).setup().get();
		// rows removes the header and footer from the adapter count, so 10 means the first page is
		// in.
		waitFor(() -> rows(list) == 10);

		assertEquals(View.GONE, list.findViewById(R.id.empty_li).getVisibility());
		View newest = row(list, 0);
		// describe joins date, type, status and approver with '|', in list order from newest.
		assertEquals("2026-12-07|Sick leave|Pending approval|Wang Fang", describe(newest));
		// Each status has its own colour: pending in color_da8711 with the approve area shown,
		// rejected in color_de5151 with that area INVISIBLE so it keeps its space, and row 2 in
		// color_21aa36.
		assertEquals(list.getColor(R.color.color_da8711), status(newest).getCurrentTextColor());
		assertEquals(View.VISIBLE, newest.findViewById(R.id.approve_linearlayout).getVisibility());
		assertEquals("2026-12-01|Time off|Pending approval|Zhang Wei", describe(row(list, 1)));
		View rejected = row(list, 3);
		assertEquals("2026-11-04|Time off|Rejected|Liu Yang", describe(rejected));
		assertEquals(list.getColor(R.color.color_de5151), status(rejected).getCurrentTextColor());
		assertEquals(View.INVISIBLE, rejected.findViewById(R.id.approve_linearlayout).getVisibility());
		assertEquals(list.getColor(R.color.color_21aa36), status(row(list, 2)).getCurrentTextColor());

		// The "more" footer asks for the second page.
		ListAdapter adapter = listView(list).getAdapter();
		((ViewGroup) adapter.getView(adapter.getCount() - 1, null, listView(list))).getChildAt(0).performClick();
		waitFor(() -> rows(list) == 11);
		// Index 10 is the first row of the second page, appended after the first ten.
		assertEquals("2026-08-03|Annual leave|Approved|Zhang Wei", describe(row(list, 10)));

		// All withdrawn meanwhile: a pull reloads the list, and the empty view shows.
		data().withArray("attendances").removeAll();
		View pull = list.findViewById(R.id.pull_list);
		// A DOWN at y 10 and a MOVE at y 400 make a 390 px drag, past the 60 dp pull distance at
		// any density below 6.5, with the list at its top.
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 400, 0));
		// The refresh replaces the rows, and with none left the screen's empty view shows.
		waitFor(() -> rows(list) == 0);
		assertEquals(View.VISIBLE, list.findViewById(R.id.empty_li).getVisibility());
	}

	@Test
	public void requestDetailShowsTheFieldsAndOneRowPerTime() throws Exception {
		// Opens the list from the home screen's settings tab and waits for the first page.
		RequestFormActivity list = requests(home());
		// Row 0 is the newest request, a leave.
		RequestFormDetailActivity leave = detail(list, 0);
		assertEquals("Leave details", text(leave, R.id.title_info));
		assertEquals("2026-12-07 16:00:00", text(leave, R.id.tv_request_form_date));
		assertEquals("Sick leave", text(leave, R.id.tv_request_form_type));
		assertEquals("Wang Fang  Wang Fang", text(leave, R.id.tv_request_form_deal_person));
		assertEquals("Pending approval", text(leave, R.id.tv_request_form_leader));
		assertEquals("Eye check", text(leave, R.id.tv_request_form_reason));
		ViewGroup times = (ViewGroup) leave.findViewById(R.id.tv_request_form_time_group);
		// Two children, one per time entry of the request; the second is read for its start and
		// end.
		assertEquals(2, times.getChildCount());
		View time = times.getChildAt(1);
		assertEquals("01-20 14:00 01-20 17:30", text(time, R.id.start_date) + " " + text(time, R.id.start_time) + " "
				+ text(time, R.id.end_date) + " " + text(time, R.id.end_time));

		// Row 1 is a time-off request, which hides the type row and shows the time line.
		RequestFormDetailActivity timeOff = detail(list, 1);
		assertEquals("Time off details", text(timeOff, R.id.title_info));
		assertEquals(View.GONE, timeOff.findViewById(R.id.tv_request_form_type_layout).getVisibility());
		assertEquals(View.VISIBLE, timeOff.findViewById(R.id.tv_request_form_time_line).getVisibility());
		time = ((ViewGroup) timeOff.findViewById(R.id.tv_request_form_time_group)).getChildAt(0);
		// For time off only the two dates are read.
		assertEquals("01-11 12-19", text(time, R.id.start_date) + " " + text(time, R.id.end_date));
	}

	@Test
	public void leaveRequestIsStoredAndShowsInTheList() throws Exception {
		RequestFormActivity list = requests(home());
		// The form is started for a result, so the list can reload when it comes back.
		list.findViewById(R.id.btn_add_leave_request).performClick();
		ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		final LeaveApplicationActivity form = leaveForm(started.intent);
		// Defaults filled in once the approvers have loaded.
		assertEquals("Zhang Wei", text(form, R.id.leave_app_people_content));
		assertEquals("Annual leave", text(form, R.id.leave_type_content));

		form.findViewById(R.id.leave_type).performClick();
		// choose(1) takes the second entry of the popup list that each picker opens.
		choose(1);
		form.findViewById(R.id.leave_app_people).performClick();
		choose(1);
		form.findViewById(R.id.add_leave_time_layout).performClick();
		// Two adds give three time blocks, titled by their number.
		form.findViewById(R.id.add_leave_time_layout).performClick();
		ViewGroup blocks = (ViewGroup) form.findViewById(R.id.leave_app_layout);
		assertEquals("Time 3", text(blocks.getChildAt(2), R.id.leave_time_title));
		// Removing the third block leaves two, and the second keeps the title Time 2.
		blocks.getChildAt(2).findViewById(R.id.reduce_time).performClick();
		View second = blocks.getChildAt(1);
		assertEquals("Time 2", text(second, R.id.leave_time_title));
		// Day wheel 3, hour 9 and half-hour index 1; the check further down expects this as 09:30
		// on the date four days from today.
		pick(second.findViewById(R.id.leave_start_layout), 3, 9, 1);
		// null leaves the day wheel where it opens; hour 12 and index 0 give 12:00.
		pick(second.findViewById(R.id.leave_end_layout), null, 12, 0);
		((EditText) form.findViewById(R.id.leave_app_why_edit)).setText("Dentist");
		form.findViewById(R.id.leave_app_sub).performClick();
		// The form finishes only after the server accepts, so this waits for the round trip.
		waitFor(() -> form.isFinishing());

		assertTrue(ShadowToast.showedToast(form.getString(R.string.leave_date_succ)));
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		ArrayNode requests = data().withArray("attendances");
		JsonNode stored = requests.get(requests.size() - 1);
		// The stored fields follow the choices made: the second leave type, the second approver's
		// name and number, leader_type 0 and the typed reason.
		assertEquals("Sick leave|Wang Fang|L1002|0|Dentist", stored.path("attendance_subtype").asText() + "|"
				+ stored.path("leader_name").asText() + "|" + stored.path("leaderWorkno").asText() + "|"
				+ stored.path("leader_type").asText() + "|" + stored.path("apply_reason").asText());
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 4);
		// Index 1 is the second time block, the one edited above.
		JsonNode time = stored.path("time_list").get(1);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " 09:30 12:00", time.path("start_date").asText()
				+ " " + time.path("start_time").asText() + " " + time.path("end_time").asText());

		// Hands the result back to the list, which should reload and show the new request first.
		shadowOf(list).receiveResult(started.intent, Activity.RESULT_OK, null);
		waitFor(() -> "Dentist".equals(firstReason(list)));
		assertEquals("Sick leave", text(row(list, 0), R.id.tv_request_type));
	}

	@Test
	public void leaveFormRefusesMistakes() throws Exception {
		home();
		final LeaveApplicationActivity form = leaveForm(null);
		ViewGroup blocks = (ViewGroup) form.findViewById(R.id.leave_app_layout);
		View first = blocks.getChildAt(0);

		// With nothing filled in, the first check is the missing reason.
		submit(form, R.string.leave_why);
		((EditText) form.findViewById(R.id.leave_app_why_edit)).setText("Dentist");
		form.findViewById(R.id.add_leave_time_layout).performClick();
		// The new block has no times yet; the message is formatted with 1 and 2 as arguments.
		submit(form, R.string.leave_date_time_sub, 1, 2);
		// Removed again, so the later checks concern the first block alone.
		blocks.getChildAt(1).findViewById(R.id.reduce_time).performClick();

		// Tomorrow at 0:00 is within 24 hours; an end at the start is no time at all.
		pick(first.findViewById(R.id.leave_start_layout), null, 0, 0);
		// The one-day window check comes before the end-time check.
		submit(form, R.string.leave_if_attendance_exception_acl, 1);
		pick(first.findViewById(R.id.leave_end_layout), null, 0, 0);
		submit(form, R.string.leave_date_time, 1);

		// A start moved after the end.
		pick(first.findViewById(R.id.leave_start_layout), 2, 23, 1);
		submit(form, R.string.leave_date_time_only, 1);

		// The end picker opens at 23:00 of the start's day (no later hour), and that is before 23:30.
		first.findViewById(R.id.leave_end_layout).performClick();
		BaseDialog picker = (BaseDialog) ShadowDialog.getLatestDialog();
		assertEquals(23, ((WheelView) picker.findViewById(R.id.hour)).getCurrentItem());
		// Confirming at 23:00 is refused with a tip dialog, not a toast, and the end text stays
		// unchanged.
		picker.getRightButton().performClick();
		TextView tip = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content);
		assertEquals(form.getString(R.string.start_time_early_tip), tip.getText().toString());
		assertEquals("00:00", text(first, R.id.leave_time_end));
	}

	@Test
	public void leaveFormWithoutItsApproversOpensThePickersButSendsNothing() throws Exception {
		// No approver records for the seed driver, so the approver lookup comes back empty.
		data().withArray("driver_relate_info").removeAll();
		home();
		LeaveApplicationActivity form = Robolectric.buildActivity(LeaveApplicationActivity.class).setup().get();
		// The missing approvers are reported in a toast, but the form stays open.
		waitFor(() -> "No approvers for this driver".equals(ShadowToast.getTextOfLatestToast()));
		ViewGroup blocks = (ViewGroup) form.findViewById(R.id.leave_app_layout);
		View first = blocks.getChildAt(0);

		// An added time still gets its default times.
		form.findViewById(R.id.add_leave_time_layout).performClick();
		assertTrue(text(blocks.getChildAt(1), R.id.leave_time_end).length() > 0);
		((EditText) form.findViewById(R.id.leave_app_why_edit)).setText("Dentist");
		// Submitting fails because there is no approver to send to.
		submit(form, R.string.str_opt_failed);
		// The end can be picked before the start.
		pick(first.findViewById(R.id.leave_end_layout), null, 12, 0);
		assertEquals("12:00", text(first, R.id.leave_time_end));
		// The start is accepted after the end, so without approvers neither picker checks the
		// other.
		pick(first.findViewById(R.id.leave_start_layout), null, 9, 0);
		assertEquals("09:00", text(first, R.id.leave_time_start));
	}

	@Test
	public void endPickerOffersEveryDayUpToAWeekAhead() throws Exception {
		home();
		LeaveApplicationActivity form = leaveForm(null);
		View first = ((ViewGroup) form.findViewById(R.id.leave_app_layout)).getChildAt(0);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		Calendar last = Calendar.getInstance();
		last.add(Calendar.DATE, 7);
		// The start date is kept as a Date tag; formatting and parsing it drops the time of day.
		long start = day.parse(day.format((Date) first.findViewById(R.id.leave_date_start).getTag())).getTime();
		// Whole days from the start's day to a week from today, rounded so a daylight-saving hour
		// cannot cut a day: e.g. a start tomorrow gives 6.
		int days = (int) Math.round((day.parse(day.format(last.getTime())).getTime() - start) / 86400000.0);

		// The wheel index counts days from the start's day, so this picks the seventh day from
		// today.
		pick(first.findViewById(R.id.leave_end_layout), days, 12, 0);
		assertEquals(new SimpleDateFormat("MM-dd").format(last.getTime()), text(first, R.id.leave_date_end));
	}

	@Test
	public void correctedRequestMoreThanAWeekAheadKeepsItsEndPicker() throws Exception {
		Calendar start = Calendar.getInstance();
		start.add(Calendar.DATE, 10);
		String first = new SimpleDateFormat("yyyy-MM-dd").format(start.getTime());
		// A rejected leave created now is the newest request, so it is row 0, with one time ten
		// days ahead.
		ObjectNode rejected = data().withArray("attendances").addObject();
		// driverId 7 is the seed driver that duty also writes for.
		rejected.put("driverId", 7).put("attendance_id", "12").put("attendance_type", "0").put("attendance_subtype", "Sick leave")
				.put("apply_reason", "Check-up").put("current_status", "Rejected")
				.put("created_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		rejected.putArray("time_list").add(time(first, "09:00", first, "12:00"));
		RequestFormDetailActivity detail = detail(requests(home()), 0);
		// btn_submit_bo opens the leave form filled from the request.
		detail.findViewById(R.id.btn_submit_bo).performClick();
		LeaveApplicationActivity leave = leaveForm(shadowOf(detail).getNextStartedActivity());
		View block = ((ViewGroup) leave.findViewById(R.id.leave_app_layout)).getChildAt(0);

		// The picker opens on the start's day.
		pick(block.findViewById(R.id.leave_end_layout), null, 17, 0);
		// Date texts drop the year, so substring(5) cuts the leading "yyyy-".
		assertEquals(first.substring(5) + " 17:00", text(block, R.id.leave_date_end) + " " + text(block, R.id.leave_time_end));
	}

	@Test
	public void dateWheelsLaidOutInALayoutStartAtThePresentTime() throws Exception {
		// A layout's inflater builds them with its attributes.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// An empty AttributeSet uses the two-argument constructor that a layout inflater calls.
		DateWheelView2 dayAndTime = new DateWheelView2(activity, Robolectric.buildAttributeSet().build());
		DateWheelView3 time = new DateWheelView3(activity, Robolectric.buildAttributeSet().build());
		for (Calendar shown : new Calendar[] { dayAndTime.getCurrentCalendar(), time.getCurrentCalendar() }) {
			// Six minutes of slack around the current time.
			assertTrue(Math.abs(System.currentTimeMillis() - shown.getTimeInMillis()) < 6 * 60000);
		}
		// The hour wheel's index is the hour of the day, 0 to 23.
		assertEquals(time.getCurrentCalendar().get(Calendar.HOUR_OF_DAY), ((WheelView) time.findViewById(R.id.hour)).getCurrentItem());
	}

	@Test
	public void timeOffFormClosesItsLoadingDialogWhenTheHolidayListIsMalformed() throws Exception {
		// A duty day without its work_day.
		data().withArray("duty_schedule").addObject().put("driverId", 7)
				.put("work_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date())).put("publicduty_type_id", 3);
		home();
		timeOffForm(null);
		// The loading dialog must be closed even though the duty list could not be read.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void timeOffRequestIsStored() throws Exception {
		Calendar month = Calendar.getInstance();
		int last = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Skipped on the last day of a month, since the test needs a later day in the same month.
		assumeTrue(month.get(Calendar.DAY_OF_MONTH) < last);
		data().withArray("duty_schedule").removeAll();
		// Type 3 today and on the last day, and type 1 on the last day; of these, only the last
		// day's type 3 is expected in the popup.
		duty(month, month.get(Calendar.DAY_OF_MONTH), 3);
		duty(month, last, 1);
		duty(month, last, 3);
		RequestFormActivity list = requests(home());
		list.findViewById(R.id.btn_add_take_request).performClick();
		PublicHolidayActivity form = timeOffForm(shadowOf(list).getNextStartedActivityForResult().intent);
		// The time-off form defaults to another approver than the leave form.
		assertEquals("Liu Yang", text(form, R.id.approve_pepole));

		// Only holiday duty days still to come are offered.
		form.findViewById(R.id.public_datelinear2).performClick();
		ListView holidays = popupList();
		assertEquals(1, holidays.getCount());
		choose(0);
		// The holiday shows as month and day; last is at least 28, so it needs no zero padding.
		assertEquals(new SimpleDateFormat("MM").format(month.getTime()) + "-" + last, text(form, R.id.public_date2));

		// The day off comes from the calendar; days before tomorrow cannot be picked.
		form.findViewById(R.id.public_datelinear1).performClick();
		ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
		PublicHolidayDateActivity dates = Robolectric.buildActivity(PublicHolidayDateActivity.class, started.intent).setup().get();
		View calendar = dates.findViewById(R.id.general_calendar);
		// The cell is looked up with the same lead arithmetic that the calendar uses.
		View today = cell(calendar, month, month.get(Calendar.DAY_OF_MONTH));
		pixel(dates.getWindow().getDecorView(), 0, 0);
		// Today is before tomorrow, so its cell is disabled and the click below changes nothing.
		assertFalse(today.isEnabled());
		today.performClick();
		assertFalse(dates.isFinishing());
		dates.findViewById(R.id.right_calendar).performClick();
		Calendar next = Calendar.getInstance();
		next.add(Calendar.MONTH, 1);
		// Day 15 exists in every month and always falls after tomorrow.
		next.set(Calendar.DAY_OF_MONTH, 15);
		// Picking an allowed day finishes the date screen, whose result intent is then handed back
		// to the form.
		cell(calendar, next, 15).performClick();
		assertTrue(dates.isFinishing());
		shadowOf(form).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(dates).getResultIntent());
		assertEquals(new SimpleDateFormat("MM-dd").format(next.getTime()), text(form, R.id.public_date1));

		((EditText) form.findViewById(R.id.cause_edit)).setText("Worked the holiday");
		form.findViewById(R.id.sub_bnt).performClick();
		waitFor(() -> form.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		ArrayNode requests = data().withArray("attendances");
		JsonNode stored = requests.get(requests.size() - 1);
		month.set(Calendar.DAY_OF_MONTH, last);
		// Time off is stored with attendance_type 1 and leader_type 1, the first approver, and the
		// day off and holiday as its start and end.
		assertEquals("1|1|Liu Yang|L2002|" + new SimpleDateFormat("yyyy-MM-dd").format(next.getTime()) + "|"
				+ new SimpleDateFormat("yyyy-MM-dd").format(month.getTime()), stored.path("attendance_type").asText() + "|"
				+ stored.path("leader_type").asText() + "|" + stored.path("leader_name").asText() + "|"
				+ stored.path("leaderWorkno").asText() + "|" + stored.path("time_list").get(0).path("start_date").asText()
				+ "|" + stored.path("time_list").get(0).path("end_date").asText());
	}

	@Test
	public void timeOffFormRefusesMistakes() throws Exception {
		Calendar month = Calendar.getInstance();
		int last = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		assumeTrue(month.get(Calendar.DAY_OF_MONTH) < last);
		data().withArray("duty_schedule").removeAll();
		duty(month, last, 3);
		home();
		PublicHolidayActivity form = timeOffForm(null);

		// With nothing filled in, the day off is asked for first.
		submit(form, R.string.leave_date_null);
		form.findViewById(R.id.public_datelinear1).performClick();
		// The result is handed straight to the form without building the date screen.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				dayOff("2030-01-07"));
		// Next, the missing holiday is reported.
		submit(form, R.string.publicleave_date_null);
		form.findViewById(R.id.public_datelinear2).performClick();
		choose(0);

		// A second row goes to the other approvers; it may not reuse the holiday.
		form.findViewById(R.id.add_leave).performClick();
		// Adding a row switches to the other approvers.
		assertEquals("Wang Fang", text(form, R.id.approve_pepole));
		View row = ((ViewGroup) form.findViewById(R.id.public_miandatelinear)).getChildAt(0);
		assertEquals("Day off 2", text(row, R.id.childDateLable));
		// The second row's own day off is checked before the rules that span the whole form.
		submit(form, R.string.leave_date_null);
		row.findViewById(R.id.date1_linear).performClick();
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				dayOff("2030-01-08"));
		submit(form, R.string.publicleave_date_null);
		row.findViewById(R.id.date2_linear).performClick();
		choose(0);
		// choose(0) offers the same single holiday again, which is refused as a repeat.
		submit(form, R.string.leave_date_repeat);

		row.findViewById(R.id.deleteDateImg).performClick();
		// Deleting the row brings back the first approver, and the reason is the last check left.
		assertEquals("Liu Yang", text(form, R.id.approve_pepole));
		submit(form, R.string.leave_why);
	}

	@Test
	public void correctedRequestsOpenFilledAndAreSentAgain() throws Exception {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		Calendar start = Calendar.getInstance();
		start.add(Calendar.DATE, 10);
		String first = day.format(start.getTime());
		// The second time is two days after the first, twelve days ahead.
		start.add(Calendar.DATE, 2);
		String second = day.format(start.getTime());
		ObjectNode rejected = data().withArray("attendances").addObject();
		rejected.put("driverId", 7).put("attendance_id", "12").put("attendance_type", "0").put("attendance_subtype", "Sick leave")
				.put("apply_reason", "Check-up").put("current_status", "Rejected")
				.put("created_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		// Two entries with different days and hours, to check that each block is filled from its
		// own entry.
		rejected.putArray("time_list").add(time(first, "09:00", first, "12:00")).add(time(second, "14:00", second, "17:30"));
		RequestFormActivity list = requests(home());

		RequestFormDetailActivity detail = detail(list, 0);
		detail.findViewById(R.id.btn_submit_bo).performClick();
		final LeaveApplicationActivity leave = leaveForm(shadowOf(detail).getNextStartedActivity());
		assertEquals("Sick leave", text(leave, R.id.leave_type_content));
		assertEquals("Check-up", text(leave, R.id.leave_app_why_edit));
		ViewGroup blocks = (ViewGroup) leave.findViewById(R.id.leave_app_layout);
		assertEquals(2, blocks.getChildCount());
		// Dates on the form drop the year, so substring(5) gives the expected text.
		assertEquals(first.substring(5) + " 09:00 12:00", text(blocks.getChildAt(0), R.id.leave_date_start) + " "
				+ text(blocks.getChildAt(0), R.id.leave_time_start) + " " + text(blocks.getChildAt(0), R.id.leave_time_end));
		assertEquals(second.substring(5) + " 14:00", text(blocks.getChildAt(1), R.id.leave_date_end) + " "
				+ text(blocks.getChildAt(1), R.id.leave_time_start));
		leave.findViewById(R.id.leave_app_sub).performClick();
		waitFor(() -> leave.isFinishing());
		ArrayNode requests = data().withArray("attendances");
		JsonNode resent = requests.get(requests.size() - 1);
		assertEquals("Sick leave", resent.path("attendance_subtype").asText());
		// Resending unchanged must send back exactly the same time list.
		assertEquals(rejected.get("time_list"), resent.get("time_list"));

		// Request 10: time off on two rows.
		detail = detail(list, 2);
		detail.findViewById(R.id.btn_submit_bo).performClick();
		final PublicHolidayActivity timeOff = timeOffForm(shadowOf(detail).getNextStartedActivity());
		assertEquals("01-11 12-19", text(timeOff, R.id.public_date1) + " " + text(timeOff, R.id.public_date2));
		View row = ((ViewGroup) timeOff.findViewById(R.id.public_miandatelinear)).getChildAt(0);
		// The second row carries the request's second pair of dates.
		assertEquals("01-12 12-26", text(row, R.id.date1) + " " + text(row, R.id.date2));
		timeOff.findViewById(R.id.sub_bnt).performClick();
		waitFor(() -> timeOff.isFinishing());
		resent = requests.get(requests.size() - 1);
		// A two-row time-off goes to the other approvers, marked leader_type 0.
		assertEquals("0|Wang Fang", resent.path("leader_type").asText() + "|" + resent.path("leader_name").asText());
		// Array index 9, the tenth stored record, is compared with the times sent again.
		assertEquals(requests.get(9).get("time_list"), resent.get("time_list"));
	}

	private ObjectNode data() {
		// The server's live JSON store; edits made here are seen by the next request the app
		// makes.
		return portal.data;
	}

	/** Puts a duty day of this type into the seed driver's schedule. */
	private void duty(Calendar month, int day, int type) throws Exception {
		// Cloned so the caller's Calendar keeps its day.
		Calendar date = (Calendar) month.clone();
		date.set(Calendar.DAY_OF_MONTH, day);
		// work_day "1" is included; the malformed-list test adds a duty day without it.
		data().withArray("duty_schedule").addObject().put("driverId", 7)
				.put("work_date", new SimpleDateFormat("yyyy-MM-dd").format(date.getTime())).put("work_day", "1")
				.put("publicduty_type_id", type);
	}

	private static ObjectNode time(String startDate, String startTime, String endDate, String endTime) {
		// One time_list entry, in the shape the server stores.
		ObjectNode time = new ObjectMapper().createObjectNode();
		return time.put("start_date", startDate).put("start_time", startTime).put("end_date", endDate).put("end_time", endTime);
	}

	/** Logs in and opens the home screen, which stores the base configuration. */
	private static MainFragmentActivity home() throws Exception {
		// logIn returns the intent that the home screen is built from.
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, logIn()).setup().get();
		// base_config_info in preferences is the sign that the configuration has arrived.
		waitFor(() -> PreferencesWrapper.getInstance().getPreferenceStringValue("base_config_info") != null);
		// Drops intents the home screen started, so later getNextStartedActivity calls see only
		// those the test causes.
		shadowOf(main).clearNextStartedActivities();
		return main;
	}

	/** The schedule tab's calendar, once the legend is drawn. */
	private static View schedule(MainFragmentActivity main) throws Exception {
		((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(1).performClick();
		final ViewGroup legend = (ViewGroup) main.findViewById(R.id.layout_text_title);
		// A first legend item with a height means layout has run, so pixels can be read.
		waitFor(() -> legend.getChildCount() > 0 && legend.getChildAt(0).getHeight() > 0);
		return main.findViewById(R.id.general_calendar);
	}

	/** The requests list, opened from the settings tab, with its first page. */
	private static RequestFormActivity requests(MainFragmentActivity main) throws Exception {
		main.findViewById(R.id.leave_liner).performClick();
		// Built from the intent the settings entry started, as a device would.
		final RequestFormActivity list = Robolectric.buildActivity(RequestFormActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		waitFor(() -> rows(list) == 10);
		return list;
	}

	private static RequestFormDetailActivity detail(RequestFormActivity list, int position) {
		// The row view is built fresh from the adapter and not attached to the list, so its own
		// click listener opens the detail.
		row(list, position).performClick();
		return Robolectric.buildActivity(RequestFormDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	/** The leave form, once the approvers have come. */
	private static LeaveApplicationActivity leaveForm(Intent intent) throws Exception {
		final LeaveApplicationActivity form = Robolectric.buildActivity(LeaveApplicationActivity.class, intent).setup().get();
		// A non-empty end time is the sign used for that.
		waitFor(() -> text(form, R.id.leave_time_end).length() > 0);
		return form;
	}

	/** The time-off form, once the approvers and the month's holiday duty days have come. */
	private static PublicHolidayActivity timeOffForm(Intent intent) throws Exception {
		final PublicHolidayActivity form = Robolectric.buildActivity(PublicHolidayActivity.class, intent).setup().get();
		// The latest dialog is the loading one, which must be closed as well.
		waitFor(() -> text(form, R.id.approve_pepole).length() > 0 && !ShadowDialog.getLatestDialog().isShowing());
		return form;
	}

	/** Opens a picker from its row, turns the wheels (day, hour, half hours) and confirms. */
	private static void pick(View row, Integer day, int hour, int halfHours) {
		row.performClick();
		// The newest dialog is the picker the click just opened.
		BaseDialog picker = (BaseDialog) ShadowDialog.getLatestDialog();
		if (day != null) {
			((WheelView) picker.findViewById(R.id.date)).setCurrentItem(day);
		}
		((WheelView) picker.findViewById(R.id.hour)).setCurrentItem(hour);
		((WheelView) picker.findViewById(R.id.minute)).setCurrentItem(halfHours);
		picker.getRightButton().performClick();
	}

	private static void submit(Activity form, int message, Object... args) {
		// Reset so a toast from an earlier step cannot satisfy the check.
		ShadowToast.reset();
		// The two forms use different submit button ids.
		form.findViewById(form instanceof LeaveApplicationActivity ? R.id.leave_app_sub : R.id.sub_bnt).performClick();
		// The expected message is formatted with args, the way the form builds it.
		assertEquals(form.getString(message, args), ShadowToast.getTextOfLatestToast());
		// A refused submit must leave the form open.
		assertFalse(form.isFinishing());
	}

	/** The picker screen's answer for a day off. */
	private static Intent dayOff(String date) {
		// The extras the date screen returns: the full date, its part after "yyyy-", and the
		// day-off title.
		return new Intent().putExtra("sendDate", date).putExtra("date", date.substring(5)).putExtra("titlename",
				RuntimeEnvironment.getApplication().getString(R.string.general_tiaoxiu));
	}

	private static ListView popupList() {
		// approve_list inside the latest popup window, where both approver and holiday choices
		// appear.
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.approve_list);
	}

	private static void choose(int position) {
		// The position is passed as both position and id; the listener needs no view.
		popupList().performItemClick(null, position, position);
	}

	private static ListView listView(RequestFormActivity list) {
		return ((PullDownListView) list.findViewById(R.id.pull_list)).mListView;
	}

	private static int rows(RequestFormActivity list) {
		// Minus 2 for the header and the "more" footer, which the list adapter counts.
		return listView(list).getAdapter().getCount() - 2;
	}

	private static View row(RequestFormActivity list, int position) {
		// Plus 1 to skip the header; firstReason's getItem(1) uses the same shift.
		return listView(list).getAdapter().getView(position + 1, null, listView(list));
	}

	private static String firstReason(RequestFormActivity list) {
		// With no rows, position 1 would be the footer, so null is returned instead.
		return rows(list) > 0 ? ((RequestFormInfo) listView(list).getAdapter().getItem(1))
				.getApply_reason() : null;
	}

	private static TextView status(View row) {
		return (TextView) row.findViewById(R.id.tv_request_status);
	}

	private static String describe(View row) {
		return text(row, R.id.tv_date) + "|" + text(row, R.id.tv_request_type) + "|" + text(row, R.id.tv_request_status) + "|"
				+ text(row, R.id.tv_current_approver);
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The calendar's cell of this day of the month shown. */
	private static View cell(View calendar, Calendar month, int day) {
		Calendar first = (Calendar) month.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// The same lead as in CalendarView.showMonth, so the right cell is found.
		int lead = (first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7;
		// The 7 weekday headers come first: e.g. lead 3 and day 10 give child 7 + 3 + 9 = 19.
		return ((ViewGroup) calendar).getChildAt(7 + lead + day - 1);
	}

	/** How many pixels a view's drawing covers. */
	private static int ink(View view) {
		// A new bitmap starts transparent, so a pixel counts only if drawing touched it.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		int covered = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				covered += bitmap.getPixel(x, y) != 0 ? 1 : 0;
			}
		}
		return covered;
	}

	/** The colour a day's cell is drawn in, beside its number. */
	private static int colour(View calendar, Calendar month, int day) {
		View cell = cell(calendar, month, day);
		// The sample point is a quarter across and a third down the cell.
		return pixel(cell, cell.getWidth() / 4, cell.getHeight() / 3);
	}

	/** Draws the view as the screen does and reads one pixel. */
	private static int pixel(View view, int x, int y) {
		// createBitmap needs a non-zero size, so the view must already be laid out.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(x, y);
	}
}
