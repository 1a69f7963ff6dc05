/*
 * Exercises the driver's order screens end to end under Robolectric, against a portal server whose
 * order data the tests can read and change. The tests cover the current and history lists, the
 * full order list, the detail screen and the edit screen. Each test logs in, opens a screen, acts
 * through clicks, touches and key events, and then waits for the asynchronous reply. Results are
 * checked two ways: through what the views show, and through held, which fetches the order as the
 * server now keeps it. The helpers at the end find adapters, rows, footers and visible actions, so
 * the tests read as user steps.
 */
package com.huawei.limousine_driver;

import static com.huawei.limousine_driver.PortalTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.demo5.dateWheel.BaseDialog;
import com.example.demo5.dateWheel.WheelView;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.limousine_driver.activity.AllotDetailActivity1;
import com.huawei.limousine_driver.activity.CallListActivity;
import com.huawei.limousine_driver.activity.MainActivity;
import com.huawei.limousine_driver.activity.MainFragmentActivity;
import com.huawei.limousine_driver.activity.OrderUpdateActivity;
import com.huawei.limousine_driver.adapter.AllotAdapter;
import com.huawei.limousine_driver.entity.OrderAllot;
import com.huawei.limousine_driver.param.OrderAllotStatusParam;
import com.huawei.limousine_driver.parser.JsonParser;
import com.huawei.limousine_driver.util.Common;
import com.huawei.limousine_driver.util.HttpUtils;
import com.huawei.limousine_driver.view.PullDownListView;
import com.huawei.limousine_driver.view.TitleView;
import com.huawei.limousine_driver.view.expandList.XExpandableListAdapter;
import com.huawei.limousine_driver.view.expandList.XExpandableListView;

import org.apache.http.NameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	/**
	 * Assigned in setUp and stopped in tearDown. Tests also edit its data directly to set up
	 * server-side cases.
	 */
	private PortalServer portal;

	@Before
	public void setUp() throws Exception {
		portal = startPortal();
		// tempData is static, so clearing it stops an order or passenger list left by an earlier
		// test from being read by the next detail screen.
		MyApplication.tempData = null;
	}

	@After
	public void tearDown() {
		portal.stop();
	}

	@Test
	public void currentOrdersListTheDriversOpenOrdersPageByPage() throws Exception {
		MainFragmentActivity main = home();
		AllotAdapter allots = allots(main);
		// The first page of the current list holds five orders.
		waitFor(() -> allots.getCount() == 5);

		// Soonest first, only statuses N, A and S, and none of another driver's.
		assertEquals(Arrays.asList(104, 101, 102, 103, 105), ids(allots));
		// Adapter row 1 is order 101.
		View row = allots.getView(1, null, null);
		Date start = Date.from(OffsetDateTime.parse("2026-12-16T09:00:00+08:00").toInstant());
		// Both expected strings are formatted with the JVM's default time zone and locale, so they
		// match however the app shows the start in that environment.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd EEEE").format(start), text(row, R.id.allot_item_china_date));
		assertEquals(new SimpleDateFormat("HH:mm").format(start), text(row, R.id.allot_item_start_time));
		assertEquals("Acme Ltd|3|Airport pickup|CA1234|Airport T3 - Acme head office",
				text(row, R.id.allot_item_company_name) + "|" + text(row, R.id.allot_item_cust_num) + "|"
						+ text(row, R.id.allot_item_type) + "|" + text(row, R.id.allot_item_flight_no) + "|"
						+ text(row, R.id.allot_item_route));
		assertEquals(main.getString(R.string.str_order_state_new), text(row, R.id.allot_item_status));
		assertFalse(shown(allots.getView(2, null, null), R.id.item_flight_layout));
		// One action by status: started, new, accepted.
		assertEquals(R.id.allot_item_finish, action(allots.getView(0, null, null)));
		// Rows 0, 1 and 3 hold orders 104, 101 and 103. Each shows only the one button that moves
		// its status on.
		assertEquals(R.id.allot_item_accept, action(row));
		assertEquals(R.id.allot_item_start, action(allots.getView(3, null, null)));
		assertFalse(shown(main, R.id.notextData));

		// Tapping the footer asks for the next page, and its five orders are appended after the
		// first five.
		loadMore(list(main));
		waitFor(() -> allots.getCount() == 10);
		assertEquals(106, allots.getItem(5).getId().intValue());

		// Pulling down after a load more lists the first page again.
		pullDown(main.findViewById(R.id.pull_list));
		// The count falls back from ten to five, so the refresh replaced the list instead of
		// adding to it.
		waitFor(() -> allots.getCount() == 5);
		assertEquals(Arrays.asList(104, 101, 102, 103, 105), ids(allots));
	}

	@Test
	public void searchListsTheMatchingCompaniesAndBackListsAll() throws Exception {
		MainFragmentActivity main = home();
		AllotAdapter allots = allots(main);
		waitFor(() -> allots.getCount() == 5);
		loadMore(list(main));
		waitFor(() -> allots.getCount() == 10);

		// Opens the search box in the title.
		main.findViewById(R.id.search_img).performClick();
		search(main, "acme");
		// Both pages were loaded, and the search still returns exactly the two orders whose
		// company matches.
		waitFor(() -> allots.getCount() == 2);
		assertEquals(Arrays.asList(101, 105), ids(allots));
		search(main, "nobody");
		// A search with no match shows the empty-list view.
		waitFor(() -> shown(main, R.id.notextData));
		main.findViewById(R.id.title_search_ed_clear).performClick();
		// The clear button empties the box but does not leave search mode; the back button below
		// does that.
		assertEquals("", ((EditText) main.findViewById(R.id.title_search_ed)).getText().toString());

		((TitleView) main.findViewById(R.id.title)).findViewById(R.id.btn_back).performClick();
		waitFor(() -> allots.getCount() == 5);
		assertFalse(shown(main, R.id.notextData));
		assertTrue(shown(main, R.id.search_img));
	}

	@Test
	public void offlineTheLastListShowsWithTheBanner() throws Exception {
		Intent home = logIn();
		ActivityController<MainFragmentActivity> before = Robolectric.buildActivity(MainFragmentActivity.class, home).setup();
		waitFor(() -> allots(before.get()).getCount() == 5);
		// The first screen is destroyed so that only the new one reacts to the network change.
		before.pause().stop().destroy();
		// With the server stopped, any list the new screen shows cannot have come from a reply.
		portal.stop();
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// No active network is how the app sees being offline.
		shadowOf(network).setActiveNetworkInfo(null);

		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, home).setup().get();
		// The same five orders, in the same order, appear as the last successful load.
		assertEquals(Arrays.asList(104, 101, 102, 103, 105), ids(allots(main)));
		assertTrue(shown(main, R.id.netstate));

		shadowOf(network).setActiveNetworkInfo(online);
		// The connectivity broadcast is what makes the screen check the network again and hide the
		// offline banner.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> !shown(main, R.id.netstate));
	}

	@Test
	public void historyGroupsOrdersByMonthAcrossPagesAndSearches() throws Exception {
		MainFragmentActivity main = home();
		// Switches to the history tab, which loads its own first page.
		main.findViewById(R.id.history_order_btn).performClick();
		XExpandableListView history = (XExpandableListView) main.findViewById(R.id.expandListview);
		ExpandableListAdapter months = history.getExpandableListAdapter();
		waitFor(() -> months.getGroupCount() == 2);

		String month = main.getString(R.string.monthOrder);
		// Each group is titled with the month number followed by the monthOrder string, with the
		// newest month first.
		assertEquals(Arrays.asList("12" + month, "11" + month), Arrays.asList(months.getGroup(0), months.getGroup(1)));
		assertEquals(3, months.getChildrenCount(1));
		View finished = months.getChildView(0, 0, false, null, history);
		assertEquals(main.getString(R.string.str_order_state_finish), text(finished, R.id.allot_item_status));
		// A finished order shows the end mark in place of an action button.
		assertEquals(R.id.allot_item_end, action(finished));

		// November goes on across the page break; October starts a group; that was the last page.
		loadMore(history);
		// Month 11 grows from 3 to 4 orders, and month 10 becomes the third group.
		waitFor(() -> months.getGroupCount() == 3);
		assertEquals(4, months.getChildrenCount(1));
		assertEquals("10" + month, months.getGroup(2));
		// The footer's first child is hidden, so no further page can be asked for.
		assertFalse(shown(footer(history), 0));

		main.findViewById(R.id.search_img).performClick();
		search(main, "acme");
		// The emptied groups reach the list at once, before the reply.
		assertEquals(history.getFooterViewsCount(), history.getCount());
		// After the reply, two month groups remain for the matching orders.
		waitFor(() -> months.getGroupCount() == 2);
		assertEquals(114, ((OrderAllot) months.getChild(1, 0)).getId().intValue());
	}

	@Test
	public void detailShowsTheOrderAndCallsPassengersOfficeAndDrivers() throws Exception {
		logIn();
		AllotDetailActivity1 detail = opened(101);
		// Joins every plain field into one string, so a single assertion shows which field
		// differs.
		assertEquals("Acme Ltd|VIP|G-0101|3|Short trip|CA1234|Wang Fang|Zhao Lei|Child seat|Welcome Acme|20001",
				String.join("|", text(detail, R.id.tv_order_company), text(detail, R.id.tv_order_custlevel),
						text(detail, R.id.tv_order_groupid), text(detail, R.id.tv_order_num),
						text(detail, R.id.tv_order_long), text(detail, R.id.tv_order_airno),
						text(detail, R.id.tv_order_name), text(detail, R.id.tv_order_name2),
						text(detail, R.id.tv_order_comment), text(detail, R.id.tv_order_welcome),
						text(detail, R.id.tv_manager_tip)));
		// Only the end of the route text is fixed; whatever comes before it is not checked.
		assertTrue(text(detail, R.id.tv_order_route).endsWith(" Airport T3 - Acme head office"));
		assertTrue(shown(detail, R.id.btn_other_drivers) && shown(detail, R.id.allot_item_update));
		// llayout_order_op holds the detail screen's action buttons, and a new order offers
		// accept.
		assertEquals(R.id.allot_item_accept, action(detail.findViewById(R.id.llayout_order_op)));

		// Both contacts in a list, each dialled from its row.
		detail.findViewById(R.id.allot_item_call).performClick();
		// With two contacts, the call button opens CallListActivity; position 1 is the second
		// contact.
		View second = callRow(shadowOf(detail).getNextStartedActivity(), 1);
		assertEquals("Zhao Lei/10002", text(second, R.id.c_user_name));
		second.findViewById(R.id.c_call_icon).performClick();
		assertEquals("tel://13900000002", shadowOf((Activity) second.getContext()).getNextStartedActivity().getDataString());

		detail.findViewById(R.id.allot_item_call_sysuser).performClick();
		Intent office = shadowOf(detail).getNextStartedActivity();
		// The office number is dialled with ACTION_CALL.
		assertEquals(Intent.ACTION_CALL + " tel:01088880000", office.getAction() + " " + office.getDataString());

		detail.findViewById(R.id.btn_other_drivers).performClick();
		// The other drivers open in the same kind of call list.
		assertEquals("Chen Gang", text(callRow(shadowOf(detail).getNextStartedActivity(), 1), R.id.c_user_name));

		// One contact is dialled at once; an order without an office phone says so.
		AllotDetailActivity1 single = opened(102);
		single.findViewById(R.id.allot_item_call).performClick();
		assertEquals("tel:13900000003", shadowOf(single).getNextStartedActivity().getDataString());
		single.findViewById(R.id.allot_item_call_sysuser).performClick();
		assertEquals(single.getString(R.string.str_allot_phone_empty), ShadowToast.getTextOfLatestToast());
		// Order 102 has no other drivers, and it offers neither the other drivers button nor the
		// edit button.
		assertFalse(shown(single, R.id.btn_other_drivers) || shown(single, R.id.allot_item_update));
	}

	@Test
	public void detailAcceptsStartsAndFinishesAndStillRefreshesAfterACall() throws Exception {
		MainFragmentActivity main = home();
		AllotAdapter allots = allots(main);
		waitFor(() -> allots.getCount() == 5);
		// The office accepts order 102 meanwhile; the list learns it when it reloads.
		changeStatus(102, "A");
		// List position 2 opens order 101, which is adapter row 1, so list positions run one ahead
		// of adapter rows.
		list(main).performItemClick(null, 2, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(101, ((OrderAllot) open.getSerializableExtra("allot")).getId().intValue());
		// answered waits until the screen's progress dialog has closed, meaning the order has
		// loaded.
		AllotDetailActivity1 detail = answered(() -> Robolectric.buildActivity(AllotDetailActivity1.class, open).setup().get());

		detail.findViewById(R.id.allot_item_accept).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		// Accepting also reloads the list, which is where row 2 (order 102) picks up the status
		// the office set.
		waitFor(() -> shown(detail, R.id.allot_item_start) && "A".equals(allots.getItem(2).getStatus()));
		assertEquals("A", held(101).getStatus());

		// A call leaves the passengers in tempData; start and finish still fetch the order again.
		detail.findViewById(R.id.allot_item_call).performClick();
		long now = System.currentTimeMillis();
		// The start picker is confirmed without changing it, so it keeps the time it opened at.
		detail.findViewById(R.id.allot_item_start).performClick();
		((BaseDialog) ShadowDialog.getLatestDialog()).getRightButton().performClick();
		// The start time text is filled only once the server has accepted the start.
		waitFor(() -> text(detail, R.id.tv_allot_starttime).length() > 0);
		// The picker opens at now: the start kept is now within its five minutes, not a week off.
		assertTrue(Math.abs(held(101).getActualStartDate().getTime() - now) < 5 * 60000);

		// Finished as of tomorrow 0:00 (the picker's last day), after the start.
		detail.findViewById(R.id.allot_item_finish).performClick();
		// The picker's date wheel is moved to item 8, which the existing comment names as the
		// picker's last day.
		BaseDialog picker = (BaseDialog) ShadowDialog.getLatestDialog();
		((WheelView) picker.findViewById(R.id.date)).setCurrentItem(8);
		picker.getRightButton().performClick();
		waitFor(() -> text(detail, R.id.tv_allot_endtime).length() > 0);
		// After finishing, the detail screen offers only the end mark.
		assertEquals(R.id.allot_item_end, action(detail.findViewById(R.id.llayout_order_op)));
		assertEquals("F", held(101).getStatus());
		// The app's local order store shows the finish as well as the server.
		assertEquals("F", AllotDataWrapper.getInstance().getAllotById(101).getStatus());
	}

	@Test
	public void finishBeforeTheStartIsRefusedAndOfflineAsksForTheNetwork() throws Exception {
		logIn();
		// Order 103 has been accepted, so start is the action it offers.
		AllotDetailActivity1 detail = opened(103);
		// Started as of tomorrow (the picker's last day), then finished now.
		detail.findViewById(R.id.allot_item_start).performClick();
		BaseDialog picker = (BaseDialog) ShadowDialog.getLatestDialog();
		((WheelView) picker.findViewById(R.id.date)).setCurrentItem(8);
		picker.getRightButton().performClick();
		waitFor(() -> text(detail, R.id.tv_allot_starttime).length() > 0);
		// The start kept by the server lies in the future.
		assertTrue(held(103).getActualStartDate().after(new Date()));

		detail.findViewById(R.id.allot_item_finish).performClick();
		((BaseDialog) ShadowDialog.getLatestDialog()).getRightButton().performClick();
		// The toast refuses a finish earlier than the start, and the check runs before any
		// request, so the status stays S.
		assertEquals("结束时间不能小于开始时间", ShadowToast.getTextOfLatestToast());
		assertEquals("S", held(103).getStatus());

		offline();
		// Offline, the finish button only opens a dialog asking for the network.
		detail.findViewById(R.id.allot_item_finish).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(detail.getString(R.string.str_allot_alert_unopen_network), text(ask.findViewById(R.id.content), 0));
		ask.findViewById(R.id.ok).performClick();
		// Confirming that dialog opens the system settings screen.
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(detail).getNextStartedActivity().getAction());
	}

	@Test
	public void rowButtonsMoveTheOrderOnAndKeepTheRunningList() throws Exception {
		MainFragmentActivity main = home();
		AllotAdapter allots = allots(main);
		waitFor(() -> allots.getCount() == 5);
		// The same row view is checked after every step, so each status change must reach this
		// view itself, not only a newly built one.
		View row = allots.getView(1, null, null);

		row.findViewById(R.id.allot_item_accept).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		waitFor(() -> action(row) == R.id.allot_item_start);
		row.findViewById(R.id.allot_item_start).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		waitFor(() -> action(row) == R.id.allot_item_finish);
		// Starting order 101 adds it to the running orders.
		assertNotNull(RunningAllotWrapper.getInstance().getRunningAllotById(101));
		row.findViewById(R.id.allot_item_finish).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		waitFor(() -> action(row) == R.id.allot_item_end);

		assertEquals(main.getString(R.string.str_order_state_finish), text(row, R.id.allot_item_status));
		// Finishing removes it from the running orders again.
		assertNull(RunningAllotWrapper.getInstance().getRunningAllotById(101));
		assertEquals("F", AllotDataWrapper.getInstance().getAllotById(101).getStatus());
		OrderAllot done = held(101);
		assertEquals("F", done.getStatus());
		// Both the actual start and the actual end were recorded by the server.
		assertTrue(done.getActualStartDate() != null && done.getActualEndDate() != null);

		// Offline, start only asks for the network.
		offline();
		// Adapter row 3 is order 103, still accepted; the server status check below shows nothing
		// was sent.
		allots.getView(3, null, null).findViewById(R.id.allot_item_start).performClick();
		assertEquals(main.getString(R.string.str_allot_alert_unopen_network),
				text(ShadowDialog.getLatestDialog().findViewById(R.id.content), 0));
		assertEquals("A", held(103).getStatus());
	}

	@Test
	public void editChangesRouteAndLongTripAndTheDetailShowsThem() throws Exception {
		logIn();
		AllotDetailActivity1 detail = opened(101);
		detail.findViewById(R.id.allot_item_update).performClick();
		// The detail screen opens the editor for a result, which is passed back to it below.
		Intent edit = shadowOf(detail).getNextStartedActivityForResult().intent;
		OrderUpdateActivity update = Robolectric.buildActivity(OrderUpdateActivity.class, edit).setup().get();
		EditText route = (EditText) update.findViewById(R.id.rute_car);
		assertEquals("Airport T3 - Acme head office", route.getText().toString());

		route.setText("");
		update.findViewById(R.id.car_ok).performClick();
		// An empty route is refused with a toast, and nothing is sent.
		assertEquals(update.getString(R.string.rute_noNull), ShadowToast.getTextOfLatestToast());

		route.setText("Airport T3 - Acme plant");
		update.findViewById(R.id.islonglinear).performClick();
		// The long-trip choice opens as a popup window holding a list.
		ListView choices = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.approve_list);
		// The first choice is stored as isLong 1, as the server check below shows.
		choices.performItemClick(null, 0, 0);
		((EditText) update.findViewById(R.id.islongdes_car)).setText("Via the ring road");
		update.findViewById(R.id.car_ok).performClick();
		// Saving asks for confirmation in an alert dialog first.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.car_ok_dialog).performClick();
		// The edit screen finishes only after the server has accepted the change.
		waitFor(update::isFinishing);
		assertEquals(update.getString(R.string.isupdate_success), ShadowToast.getTextOfLatestToast());
		OrderAllot held = held(101);
		assertEquals("Airport T3 - Acme plant|1|Via the ring road",
				held.getRoute() + "|" + held.getIsLong() + "|" + held.getLongDescription());

		// Hands the editor's result back to the detail screen, which then fetches the order again.
		shadowOf(detail).receiveResult(edit, Activity.RESULT_OK, shadowOf(update).getResultIntent());
		waitFor(() -> "Via the ring road".equals(text(detail, R.id.tv_order_longdes)));
		assertEquals(detail.getString(R.string.islong_str1), text(detail, R.id.tv_order_long));
	}

	@Test
	public void mainActivityListsTheOrdersAndRefreshesFromTheFirstPage() throws Exception {
		logIn();
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = screen.get();
		AllotAdapter allots = allots(main);
		// This screen's first page holds ten orders, where the tab list holds five.
		waitFor(() -> allots.getCount() == 10);
		assertFalse(shown(main, R.id.empty_li));
		loadMore(list(main));
		// The next page adds a single order, 11 in all.
		waitFor(() -> allots.getCount() == 11);

		// Back after more than two seconds away, the list is loaded again from its first page.
		screen.pause();
		// The pause lasts just over the two seconds after which a resume counts as a return.
		Thread.sleep(2100);
		screen.resume();
		waitFor(() -> allots.getCount() == 10);
		// The reload goes back to the first page: ten orders, starting with 104.
		assertEquals(104, allots.getItem(0).getId().intValue());

		// List position 1 is adapter row 0, order 104; the screen hands it over through tempData
		// and not through an extra.
		list(main).performItemClick(null, 1, 0);
		assertEquals(AllotDetailActivity1.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(104, ((OrderAllot) MyApplication.tempData).getId().intValue());
	}

	@Test
	public void aPageThatFailedIsAskedForAgainInEachOrderList() throws Exception {
		MainFragmentActivity main = home();
		AllotAdapter current = allots(main);
		XExpandableListView history = (XExpandableListView) main.findViewById(R.id.expandListview);
		ExpandableListAdapter months = history.getExpandableListAdapter();
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		AllotAdapter all = allots(screen.get());
		// All three lists must have their first pages before the server data is changed.
		waitFor(() -> current.getCount() == 5 && months.getGroupCount() == 2 && all.getCount() == 10);

		// The server fails each list that holds an order whose start it can't read.
		ArrayNode orders = portal.data.withArray("orders");
		// Driver 7 is the logged-in driver, so this unreadable order falls into the current and
		// full lists.
		ObjectNode unreadable = orders.addObject().put("id", 199).put("driverId", 7).put("status", "N").put("startDate", "soon");
		// failed waits for the error toast, so each request is known to have finished before the
		// next step.
		failed(() -> loadMore(list(main)));
		failed(() -> loadMore(list(screen.get())));
		// Moving the order to F puts it in the history list instead, which fails that list's next
		// page.
		unreadable.put("status", "F");
		main.findViewById(R.id.history_order_btn).performClick();
		failed(() -> loadMore(history));
		// Removing the order lets every later page load normally.
		orders.remove(orders.size() - 1);

		// Each list asks for the page that failed, not the one after it.
		loadMore(list(main));
		loadMore(list(screen.get()));
		loadMore(history);
		// The counts equal those of a single successful load more (5 to 10, 10 to 11, two groups
		// to three), so no page was skipped after the failure.
		waitFor(() -> current.getCount() == 10 && all.getCount() == 11 && months.getGroupCount() == 3);
		assertEquals(106, current.getItem(5).getId().intValue());
		assertEquals(4, months.getChildrenCount(1));
	}

	@Test
	public void aSearchDropsTheHistoryPageStillOnItsWay() throws Exception {
		MainFragmentActivity main = home();
		main.findViewById(R.id.history_order_btn).performClick();
		XExpandableListView history = (XExpandableListView) main.findViewById(R.id.expandListview);
		ExpandableListAdapter months = history.getExpandableListAdapter();
		waitFor(() -> months.getGroupCount() == 2);

		// Load more is not waited for, so its reply can still be on the way when the search
		// starts.
		loadMore(history);
		main.findViewById(R.id.search_img).performClick();
		search(main, "acme");
		// The groups hold only the search results, orders 110 and 114.
		waitFor(() -> Arrays.asList(110, 114).equals(children(months)));
		// Time for a late reply to the load more to come in; it must change nothing.
		Thread.sleep(300);
		waitFor(() -> true);
		// A reply to the earlier load more would have added orders here.
		assertEquals(Arrays.asList(110, 114), children(months));
	}

	@Test
	public void aRowReusedBeforeTheReplyKeepsShowingItsOwnOrder() throws Exception {
		MainFragmentActivity main = home();
		// Both orders are read from the server, so the adapter starts with their current states.
		List<OrderAllot> month = new ArrayList<OrderAllot>(Arrays.asList(held(101), held(104)));
		List<List<OrderAllot>> groups = new ArrayList<List<OrderAllot>>(Arrays.asList(month));
		// A one-month adapter built by hand, in its history mode, so the test controls exactly
		// which list backs the row.
		XExpandableListAdapter months = new XExpandableListAdapter(main, new ArrayList<String>(Arrays.asList("12")), groups, "history");
		// Child 0 is order 101, which is still new, so the row offers accept.
		View row = months.getChildView(0, 0, false, null, null);

		row.findViewById(R.id.allot_item_accept).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		// Before the server answers, the list holds 104 alone and the row now shows it.
		answered(() -> {
			ask.findViewById(R.id.ok).performClick();
			month.remove(0);
			// The same row view is bound again, now to order 104, before the accept reply arrives.
			return months.getChildView(0, 0, false, row, null);
		});
		// The accept still reached the server for 101.
		assertEquals("A", held(101).getStatus());
		// The late reply for 101 must not draw over the row; it still shows 104's started status
		// and its finish button.
		assertEquals(R.id.allot_item_finish, action(row));
		assertEquals(main.getString(R.string.str_order_state_start), text(row, R.id.allot_item_status));
	}

	@Test
	public void closedOrderScreensNoLongerFollowTheOrderData() throws Exception {
		ActivityController<MainFragmentActivity> tabs = Robolectric.buildActivity(MainFragmentActivity.class, logIn()).setup();
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		AllotAdapter current = allots(tabs.get());
		AllotAdapter all = allots(screen.get());
		waitFor(() -> current.getCount() == 5 && all.getCount() == 10);
		// Both screens are fully destroyed before the order data changes.
		tabs.pause().stop().destroy();
		screen.pause().stop().destroy();

		OrderAllot accepted = held(101);
		accepted.setStatus("A");
		// Updating the store must not reach the adapters of screens already closed.
		AllotDataWrapper.getInstance().updateAllot(accepted);
		assertEquals("N", current.getItem(1).getStatus());
		assertEquals("N", all.getItem(1).getStatus());
	}

	@Test
	public void theDetailShowsWhatEachRefreshHolds() throws Exception {
		logIn();
		AllotDetailActivity1 detail = opened(101);
		// Views that show only when the order carries the matching data.
		int[] optional = { R.id.llayout_order_info2, R.id.tv_order_airno, R.id.tv_order_comment, R.id.tv_order_welcome,
				R.id.tv_manager_tip };
		ObjectNode order = null;
		// Finds order 101 in the server data; the last entry with that id wins.
		for (JsonNode each : portal.data.withArray("orders")) {
			order = each.path("id").asInt() == 101 ? (ObjectNode) each : order;
		}
		ObjectNode apply = (ObjectNode) order.get("apply");
		// Kept so the removed fields can be put back as they were.
		ObjectNode full = apply.deepCopy();

		// Refreshed after an edit without the other drivers and the optional fields: all are hidden.
		order.remove("driverList");
		// Removes several optional fields from the order's apply object at once.
		apply.remove(Arrays.asList("contactTwoName", "airNo", "specialNeeds", "placard", "custManageWorkno"));
		// Each call triggers a new fetch of order 101 from the changed server data.
		edited(detail);
		waitFor(() -> !shown(detail, R.id.tv_order_airno));
		assertFalse(shown(detail, R.id.btn_other_drivers));
		for (int id : optional) {
			assertFalse(shown(detail, id));
		}

		// Refreshed with them again: all are shown again.
		apply.setAll(full);
		// Puts back every removed field, so the next fetch returns the full order again.
		edited(detail);
		waitFor(() -> shown(detail, R.id.tv_order_airno));
		for (int id : optional) {
			assertTrue(shown(detail, id));
		}
		assertEquals("CA1234|Welcome Acme", text(detail, R.id.tv_order_airno) + "|" + text(detail, R.id.tv_order_welcome));
	}

	private static MainFragmentActivity home() throws Exception {
		// Logs in, then opens the home screen with the intent the login produced.
		return Robolectric.buildActivity(MainFragmentActivity.class, logIn()).setup().get();
	}

	/** Opens the detail screen with the order id alone, as a notification does, and waits for the order. */
	private static AllotDetailActivity1 opened(int id) throws Exception {
		// With tempData empty, the screen has only the id and must fetch the order itself.
		MyApplication.tempData = null;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllotDetailActivity1.class).putExtra("allot_id", id);
		AllotDetailActivity1 detail = Robolectric.buildActivity(AllotDetailActivity1.class, intent).setup().get();
		// The company text is filled only when the fetched order arrives.
		waitFor(() -> text(detail, R.id.tv_order_company).length() > 0);
		return detail;
	}

	/** Runs what sends a request and waits until its progress dialog has come and gone. */
	private static <T> T answered(Callable<T> action) throws Exception {
		// Counted before the action, so a dialog shown earlier does not satisfy the wait.
		int shown = ShadowDialog.getShownDialogs().size();
		T result = action.call();
		// A new dialog must have been shown, and the latest one must be closed again.
		waitFor(() -> ShadowDialog.getShownDialogs().size() > shown && !ShadowDialog.getLatestDialog().isShowing());
		return result;
	}

	/** Runs what asks the server for a list and waits for the failure it tells. */
	private static void failed(Runnable action) throws Exception {
		// Counted before the action, so an earlier toast does not end the wait.
		int told = ShadowToast.shownToastCount();
		action.run();
		waitFor(() -> ShadowToast.shownToastCount() > told);
	}

	/** The ids of the orders in each month, month by month. */
	private static List<Integer> children(ExpandableListAdapter months) {
		// Flattens the groups in order. For example, groups [110] and [114] give the list 110,
		// 114.
		List<Integer> ids = new ArrayList<Integer>();
		for (int group = 0; group < months.getGroupCount(); group++) {
			for (int child = 0; child < months.getChildrenCount(group); child++) {
				ids.add(((OrderAllot) months.getChild(group, child)).getId());
			}
		}
		return ids;
	}

	/** Ends an edit of the order on its detail screen as the edit screen does, so the detail is fetched again. */
	private static void edited(AllotDetailActivity1 detail) {
		detail.findViewById(R.id.allot_item_update).performClick();
		Intent edit = shadowOf(detail).getNextStartedActivityForResult().intent;
		// Returns the server's current order 101, whatever detail screen is passed in.
		shadowOf(detail).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("allot", held(101)));
	}

	private static ListView list(Activity screen) {
		// mListView is the inner list inside the pull-down view, and it holds the adapter and the
		// footer.
		return ((PullDownListView) screen.findViewById(R.id.pull_list)).mListView;
	}

	private static AllotAdapter allots(Activity screen) {
		// The list's adapter wraps AllotAdapter with headers and footers, so it is unwrapped to
		// reach the orders.
		return (AllotAdapter) ((HeaderViewListAdapter) list(screen).getAdapter()).getWrappedAdapter();
	}

	private static List<Integer> ids(AllotAdapter allots) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < allots.getCount(); i++) {
			ids.add(allots.getItem(i).getId());
		}
		return ids;
	}

	private static View footer(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// The last position of the wrapped adapter is the footer, and its first child is the view
		// tapped to load more.
		return ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0);
	}

	/** Taps the "load more" footer of a list. */
	private static void loadMore(ListView list) {
		footer(list).performClick();
	}

	/** Drags the list down from its top. */
	private static void pullDown(View view) {
		// Presses at y 10, then moves to y 600 after 50 ms, a drag long enough to trigger the
		// pull-down refresh.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 10, 600, 0));
	}

	/** Types into the title's search box and presses Enter. */
	private static void search(Activity main, String text) {
		EditText box = (EditText) main.findViewById(R.id.title_search_ed);
		box.setText(text);
		// Only the key-down event is sent; that is enough for the box to start the search.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/** The row of a call list opened with this intent. */
	private static View callRow(Intent intent, int position) {
		CallListActivity calls = Robolectric.buildActivity(CallListActivity.class, intent).setup().get();
		ListView people = (ListView) calls.findViewById(R.id.call_list);
		// Builds a new call list screen and returns the view its adapter makes for that position.
		return people.getAdapter().getView(position, null, people);
	}

	private static void offline() {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Removes the active network, just as the offline test does.
		shadowOf(network).setActiveNetworkInfo(null);
	}

	/** The one action a row or the detail screen offers: accept, start, finish or the end mark. */
	private static int action(View view) {
		// Checks the buttons in this order and returns the first visible one, or 0 when none is
		// shown.
		for (int id : new int[] { R.id.allot_item_accept, R.id.allot_item_start, R.id.allot_item_finish, R.id.allot_item_end }) {
			if (shown(view, id)) {
				return id;
			}
		}
		return 0;
	}

	private static boolean shown(Activity screen, int id) {
		return shown(screen.getWindow().getDecorView(), id);
	}

	private static boolean shown(View view, int id) {
		// An id of 0 means the view itself, as used for a footer's child.
		View found = id == 0 ? view : view.findViewById(id);
		return found.getVisibility() == View.VISIBLE;
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	private static String text(View view, int id) {
		// An id of 0 reads the view itself, as used for a dialog's content view.
		return ((TextView) (id == 0 ? view : view.findViewById(id))).getText().toString();
	}

	/** The order as the server now holds it. */
	private static OrderAllot held(int id) {
		// Asks the server directly, outside any screen, so the result shows what was stored, not
		// what a screen shows.
		return new JsonParser<OrderAllot>().parserEntity(
				request("app/driver/allot_detail.do", ParamsBuilder.create().addParam("id", id)), OrderAllot.class);
	}

	/** Changes an order's status at the server, as the office would. */
	private static void changeStatus(int id, String status) {
		OrderAllotStatusParam change = new OrderAllotStatusParam();
		change.setOrderAllotId(id);
		change.setStatus(status);
		// Sends the same status change the app sends, with the parameter written as JSON.
		request("app/driver/allot_status_edit.do", ParamsBuilder.create().addParam("param", Common.writeValueAsString(change)));
	}

	private static String request(String path, List<NameValuePair> params) {
		MyApplication app = MyApplication.getInstance();
		// Builds the URL from the app's own base address, so these calls reach the same portal the
		// screens use.
		return HttpUtils.getContent(app, app.getUrl(path), params);
	}
}
