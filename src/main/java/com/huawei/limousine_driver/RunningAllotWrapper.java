/*
 * Tracks the order allots that are in progress, keeping them only in the CacheDataUtil store under
 * "running_allots". Every query reads the store afresh and every change writes it back, with no
 * copy held in memory. Allots are added and removed one at a time, and updateDriverStatus rewrites
 * the whole list. checkAllRunningAllots asks the server about each allot and drops those whose
 * status is no longer "S". The class is also registered as a location listener.
 */
package com.huawei.limousine_driver;

import android.annotation.SuppressLint;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.huawei.limousine_driver.entity.OrderAllot;
import com.huawei.limousine_driver.parser.JsonParser;
import com.huawei.limousine_driver.util.CacheDataUtil;
import com.huawei.limousine_driver.util.HttpUtils;
import com.huawei.limousine_driver.util.RequestListener;

import java.util.List;

/**
 * 用于处理运行中的预约单
 */

public class RunningAllotWrapper implements LocationListener {
    private static final String TAG = "RunningAllotWrapper";

    private static final String RUNNING_ALLOTS = "running_allots";

    private static RunningAllotWrapper instance;

    /**
     * Created on the first call and shared afterwards.
     */
    public static RunningAllotWrapper getInstance() {
        if (instance == null) {
            instance = new RunningAllotWrapper();
        }
        return instance;
    }

    public boolean isRunning() {
        // Reads the whole list from the cache on every call, so the result reflects the latest add
        // or remove.
        return getRunningAllots().size() != 0;
    }

    public List<OrderAllot> getRunningAllots() {
        CacheDataUtil<OrderAllot> cacheDataUtil = new CacheDataUtil<OrderAllot>();
        return cacheDataUtil.getList(RUNNING_ALLOTS, OrderAllot[].class);
    }

    public OrderAllot getRunningAllotById(int id) {
        List<OrderAllot> allots = getRunningAllots();
        for (OrderAllot allot : allots) {
            // getId() is unboxed, so the stored allots must carry an id; the first allot with a
            // matching id wins, and null means none matched.
            if (allot.getId().intValue() == id) {
                return allot;
            }
        }
        return null;
    }

    public double getOdometerByAllotId(int id) {
        OrderAllot runningAllot = getRunningAllotById(id);
        // Both an unknown allot and one without an odometer reading give 0.0, so callers cannot
        // tell them apart from a real zero reading.
        if (runningAllot == null || runningAllot.getOdometer() == null) {
            return 0.00;
        }
        return runningAllot.getOdometer();
    }

    private void updateRunningAllots(List<OrderAllot> allots) {
        new CacheDataUtil<OrderAllot>().save(RUNNING_ALLOTS, allots);
    }
    
    public void updateDriverStatus(Integer allotId, String driverStatus) {
        List<OrderAllot> runningAllots = getRunningAllots();
        for (OrderAllot allot : runningAllots) {
            // Every entry with the id is changed, and the list is written back even when none
            // matched, which leaves the stored content unchanged.
            if (allot.getId().intValue() == allotId) {
                allot.setDriverStatus(driverStatus);
            }
        }
        updateRunningAllots(runningAllots);
    }

    public void addRunningAllots(OrderAllot allot) {
        // Checked before saving, because after the save the list is no longer empty; the check
        // only logs that this is the first running allot.
        if (!isRunning()) {
            MyLog.d(TAG, "this is first runnign allot");
            MyLog.d(TAG, "switch to allot interval and start!");
        }
        new CacheDataUtil<OrderAllot>().save(RUNNING_ALLOTS, OrderAllot[].class, allot);
        MyLog.d(TAG, "add to runnign allot");
    }

    public void removeRunningAllots(OrderAllot allot) {
        MyLog.d(TAG, "current runnign allot size:" + getRunningAllots().size());
        // Removal goes by id, so any OrderAllot with the same id removes the stored one.
        new CacheDataUtil<OrderAllot>().remove(RUNNING_ALLOTS, OrderAllot[].class, allot.getId());
        MyLog.d(TAG, "remove size:" + getRunningAllots().size());
        if (!isRunning()) {
            MyLog.d(TAG, "switch to normal interval and start!");
        }
    }

    private Location preGpsLocation;

    @SuppressLint("SimpleDateFormat")
    private void saveLocationAndUpdateLocalDistance(Location location) {
    }

    private void save(Location location, int sourceAllotId, double sourceDistance) {
    }

    private void endTipCheck(Location location) {
    }

    @Override
    public void onLocationChanged(Location location) {
        // 更新运单里程
        saveLocationAndUpdateLocalDistance(location);
        endTipCheck(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}

	public void checkAllRunningAllots() {
		final List<OrderAllot> runningAllots = getRunningAllots();
		// Nothing is checked until a current location exists and at least one allot is running.
		if((MyApplication.getInstance().getCurLocation() == null) || (null == runningAllots || runningAllots.size() <= 0)){
			return;
		}
		for (final OrderAllot allot : runningAllots) {
			// Sends one asynchronous detail request per allot; the responses arrive independently,
			// and each may remove only its own allot.
			HttpUtils.getContentAsync(
					MyApplication.getInstance(),
					MyApplication.getInstance()
							.getUrl("app/driver/allot_detail.do"),
					ParamsBuilder.create().addParam("id",
							String.valueOf(allot.getId())),
					new RequestListener(MyApplication.getInstance(), false) {

						@Override
						public void onSuccess(String content) {
							JsonParser<OrderAllot> jsonParser = new JsonParser<OrderAllot>();
							OrderAllot orderAllot = jsonParser.parserEntity(
									content, OrderAllot.class);
							// A response that parses to null leaves the allot in place; any status
							// other than "S" removes it from the store.
							if (orderAllot != null
									&& !("S".equals(orderAllot.getStatus()))) {
								removeRunningAllots(allot);
							}
						}
					});
		}
	}

}
