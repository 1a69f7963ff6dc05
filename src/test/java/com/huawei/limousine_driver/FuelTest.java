/*
 * Robolectric tests drive the fuel-tax list and add screens against a portal server from
 * startPortal, started before each test and stopped after it. Each test logs in, builds the
 * activities and polls with waitFor until the list reaches the expected row count, because server
 * replies arrive asynchronously. The server's shared JSON data is both seeded and inspected: tests
 * edit it to change what the server returns, and read it back to check what the add screen
 * submitted. The helpers read rows through the PullDownListView's inner ListView and leave header
 * and footer views out of counts and positions.
 */
package com.huawei.limousine_driver;

import static com.huawei.limousine_driver.PortalTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.huawei.limousine_driver.activity.AddFuelTaxActivity;
import com.huawei.limousine_driver.activity.FuelTaxActivity;
import com.huawei.limousine_driver.activity.MainFragmentActivity;
import com.huawei.limousine_driver.util.ResourceConstants;
import com.huawei.limousine_driver.view.PullDownListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class FuelTest {

	/**
	 * The add screen's five required inputs in form order: card, plate, kilometers, litres, cost.
	 * type() indexes into this array, and the empty-field test relies on the same order as its
	 * hint array.
	 */
	private static final int[] FIELDS = { R.id.et_add_fuel_tax_must_input_1, R.id.et_add_fuel_tax_must_input_2,
			R.id.et_add_fuel_tax_must_input_3, R.id.et_add_fuel_tax_must_input_4, R.id.et_add_fuel_tax_must_input_5 };

	private PortalServer portal;

	@Before
	public void setUp() throws Exception {
		// A fresh server per test, so edits to its data never carry into the next test.
		portal = startPortal();
	}

	@After
	public void tearDown() {
		portal.stop();
	}

	@Test
	public void listShowsTheCacheThenTheDriversDeclarations() throws Exception {
		Intent home = logIn();
		// The cache is seeded before the main screen is built, so the list can show it before the
		// server answers.
		PreferencesWrapper.getInstance().setPreferenceStringValue("FUEL_TAX_driver1", "[{\"declare_month\":\"2025-9\","
				+ "\"fuel_card_num\":\"9000123\",\"licence_plate_num\":\"A12345\",\"kilometer_drive\":\"1200\","
				+ "\"fuel_charge_bycash\":\"90\",\"cash_fuel\":\"700\"}]");
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, home).setup().get();
		View row = main.findViewById(R.id.qrcode_fuel);
		assertEquals(View.VISIBLE, row.getVisibility());
		// Clearing first makes getNextStartedActivity return the intent started by this click.
		shadowOf(main).clearNextStartedActivities();
		row.performClick();
		// Only create() runs here, so the cached row can be checked before the server's list
		// replaces it.
		ActivityController<FuelTaxActivity> controller = Robolectric.buildActivity(FuelTaxActivity.class,
				shadowOf(main).getNextStartedActivity()).create();
		final FuelTaxActivity list = controller.get();
		assertEquals(1, rows(list));
		// Row format is date|plate|card|Cost: cash_fuel|fuel_charge_bycash L|kilometer_drive km;
		// from the cache, 700 gives "Cost: 700", 90 gives "90 L" and 1200 gives "1200 km".
		assertEquals("2025-9|A12345|9000123|Cost: 700|90 L|1200 km", row(list, 0));

		// The server reply replaces the cached row with two declarations, the newest month first.
		waitFor(() -> rows(list) == 2);
		assertEquals("2025-11|A12345|9000123|Cost: 958|128 L|1610 km", row(list, 0));
		assertEquals("2025-10", row(list, 1).split("\\|")[0]);
		assertEquals(View.GONE, list.findViewById(R.id.empty_li).getVisibility());
		View add = list.findViewById(R.id.btn_add_fuel_tax);
		assertTrue(add.isClickable());
		// The list also writes the server reply back into the cache under the same key.
		assertTrue(PreferencesWrapper.getInstance().getPreferenceStringValue("FUEL_TAX_driver1").contains("2025-11"));

		// Declaring closed and nothing listed: a pull reloads, "add" is disabled and the empty hint shows.
		((ObjectNode) data().get("allowFuelDeclare")).put("7", "0");
		data().withArray("fuelDeclares").removeAll();
		View pull = list.findViewById(R.id.pull_list);
		// A 390-pixel downward drag on the list starts the pull-to-refresh that the wait below
		// depends on.
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 400, 0));
		waitFor(() -> rows(list) == 0);
		assertFalse(add.isClickable());
		// A disabled button is also recolored, so the background is checked along with
		// clickability.
		assertEquals(list.getColor(R.color.gray2), ((ColorDrawable) add.getBackground()).getColor());
		assertEquals(View.VISIBLE, list.findViewById(R.id.empty_li).getVisibility());
	}

	@Test
	public void addStoresTheDeclarationAndTheListShowsIt() throws Exception {
		logIn();
		final FuelTaxActivity list = Robolectric.buildActivity(FuelTaxActivity.class).setup().get();
		waitFor(() -> rows(list) == 2);
		list.findViewById(R.id.btn_add_fuel_tax).performClick();
		// The add screen is started for a result, so the list can reload when it finishes with
		// RESULT_OK.
		ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(ResourceConstants.REQUEST_CODE_2_ADD_FUEL_TAX_ACTIVITY, started.requestCode);
		final AddFuelTaxActivity add = Robolectric.buildActivity(AddFuelTaxActivity.class, started.intent).setup().get();

		// Calendar.MONTH is zero-based, hence the +1; the month is shown without padding, so March
		// is "3".
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		assertEquals(String.valueOf(month), text(add, R.id.tv_month));
		// Card and plate are prefilled with the values found in the listed declarations.
		assertEquals("9000123", text(add, FIELDS[0]));
		assertEquals("A12345", text(add, FIELDS[1]));
		type(add, 2, "1450");
		type(add, 3, "110");
		type(add, 4, "820");
		add.findViewById(R.id.btn_confirm).performClick();
		// Submitting is asynchronous; the screen finishes only after the server has answered.
		waitFor(() -> add.isFinishing());

		assertTrue(ShadowToast.showedToast(add.getString(R.string.add_fuel_tax_success_hint)));
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		String thisMonth = Calendar.getInstance().get(Calendar.YEAR) + "-" + month;
		ArrayNode stored = data().withArray("fuelDeclares");
		// The new declaration is appended, so it is the last element.
		JsonNode last = stored.get(stored.size() - 1);
		assertEquals(7, last.path("driverId").asInt());
		assertEquals(thisMonth + "|A12345|9000123|820|110|1450", last.path("declare_month").asText() + "|"
				+ last.path("licence_plate_num").asText() + "|" + last.path("fuel_card_num").asText() + "|"
				+ last.path("cash_fuel").asText() + "|" + last.path("fuel_charge_bycash").asText() + "|"
				+ last.path("kilometer_drive").asText());

		// The two screens come from separate controllers, so the result is handed to the list by
		// hand, which triggers its reload to three rows.
		shadowOf(list).receiveResult(started.intent, Activity.RESULT_OK, null);
		waitFor(() -> rows(list) == 3);
		assertEquals(thisMonth + "|A12345|9000123|Cost: 820|110 L|1450 km", row(list, 0));
	}

	@Test
	public void addScreenChecksOfflineEmptyFieldsAndTheSameMonth() throws Exception {
		logIn();
		final String thisMonth = Calendar.getInstance().get(Calendar.YEAR) + "-"
				+ (Calendar.getInstance().get(Calendar.MONTH) + 1);
		// A declaration for the current month with the same card and plate makes the add screen
		// ask before submitting; it also raises the list to three rows.
		data().withArray("fuelDeclares").addObject().put("fuel_declare_id", "9").put("driverId", 7)
				.put("declare_month", thisMonth).put("fuel_card_num", "9000123").put("licence_plate_num", "A12345")
				.put("kilometer_drive", "300").put("fuel_charge_bycash", "20").put("cash_fuel", "150");
		final FuelTaxActivity list = Robolectric.buildActivity(FuelTaxActivity.class).setup().get();
		waitFor(() -> rows(list) == 3);
		list.findViewById(R.id.btn_add_fuel_tax).performClick();
		final AddFuelTaxActivity add = Robolectric.buildActivity(AddFuelTaxActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		View confirm = add.findViewById(R.id.btn_confirm);

		ConnectivityManager cm = (ConnectivityManager) add.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network makes the screen report no connection; the saved info is restored
		// afterwards.
		shadowOf(cm).setActiveNetworkInfo(null);
		confirm.performClick();
		assertEquals(add.getString(R.string.str_network_unconnected), ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(online);

		// The first empty field, in form order, is named; the plate matches ignoring case.
		int[] hints = { R.string.fuel_card_num_need_input_hint, R.string.licence_plate_num_need_input_hint,
				R.string.kilometer_drive_need_input_hint, R.string.fuel_charge_bycash_need_input_hint,
				R.string.cash_fuel_need_input_hint };
		String[] values = { "9000123", "a12345", "1500", "100", "800" };
		// A lone space still counts as empty. Each loop step clicks, expects the hint for field i,
		// then fills that field, so the next click names field i+1.
		type(add, 0, " ");
		type(add, 1, "");
		for (int i = 0; i < 5; i++) {
			confirm.performClick();
			assertEquals(add.getString(hints[i]), ShadowToast.getTextOfLatestToast());
			type(add, i, values[i]);
		}

		// Same month, card and plate: only OK submits.
		confirm.performClick();
		// Cancelling submits nothing, so the next click shows the dialog again.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		confirm.performClick();
		assertEquals(add.getString(R.string.request_same_date),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		waitFor(() -> add.isFinishing());
		int same = 0;
		for (JsonNode declare : data().withArray("fuelDeclares")) {
			same += thisMonth.equals(declare.path("declare_month").asText()) ? 1 : 0;
		}
		// Two: the seeded declaration plus the one just confirmed.
		assertEquals(2, same);
	}

	private ObjectNode data() {
		return portal.data;
	}

	private static ListView listView(FuelTaxActivity list) {
		return ((PullDownListView) list.findViewById(R.id.pull_list)).mListView;
	}

	private static int rows(FuelTaxActivity list) {
		ListView view = listView(list);
		// The adapter count includes the list's header and footer views, which are not data rows.
		return view.getAdapter().getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount();
	}

	/** The texts of one row as the list draws it. */
	private static String row(FuelTaxActivity list, int position) {
		ListView view = listView(list);
		// Positions are shifted past the headers; a null convertView makes the adapter build a
		// fresh row.
		View row = view.getAdapter().getView(position + view.getHeaderViewsCount(), null, view);
		StringBuilder texts = new StringBuilder();
		for (int id : new int[] { R.id.tv_date, R.id.tv_car_num, R.id.tv_fuel_card, R.id.tv_price, R.id.tv_fuel_num,
				R.id.tv_kilometers }) {
			// The separator goes only between texts, never before the first.
			texts.append(texts.length() > 0 ? "|" : "").append(((TextView) row.findViewById(id)).getText());
		}
		return texts.toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * field is an index into FIELDS, not a view id.
	 */
	private static void type(Activity activity, int field, String value) {
		((TextView) activity.findViewById(FIELDS[field])).setText(value);
	}
}
