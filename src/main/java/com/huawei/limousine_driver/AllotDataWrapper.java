/*
 * Reads order lists from the per-driver cache and tells registered listeners when orders change.
 * Lists are fetched fresh through CacheDataUtil under the names Constant builds from the logged-in
 * driver, so only the listeners are held in memory here. updateAllot writes one order into both
 * the current and history caches before notifying, and updateAllots re-reads the current list and
 * passes it to every listener.
 */
package com.huawei.limousine_driver;

import com.huawei.limousine_driver.entity.OrderAllot;
import com.huawei.limousine_driver.util.CacheDataUtil;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 订单缓存数据的读取、更新与变化通知
 */
public class AllotDataWrapper {
    private static AllotDataWrapper instance;

    public static AllotDataWrapper getInstance() {
        if (instance==null) {
            instance = new AllotDataWrapper();
        }
        return instance;
    }

    /**
     * A copy-on-write list lets a listener add or remove listeners while a notification loop runs;
     * the loop keeps iterating the snapshot it started with.
     */
    private CopyOnWriteArrayList<AllotDataListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(AllotDataListener listener) {
        listeners.add(listener);
    }

    public void removeListener(AllotDataListener listener) {
        listeners.remove(listener);
    }

    private void notifyListChange(List<OrderAllot> la) {
        for(AllotDataListener listener:listeners) {
            listener.onListChange(la);
        }
    }

    private void notifyAllotChange(OrderAllot a) {
        for(AllotDataListener listener:listeners) {
            listener.onAllotChange(a);
        }
    }

    public List<OrderAllot> getCurrentAllots() {
        CacheDataUtil<OrderAllot> cacheDataUtil = new CacheDataUtil<>();
        return cacheDataUtil.getList(Constant.getCurrentAllotsCacheName(), OrderAllot[].class);
    }

    public List<OrderAllot> getHistoryAllots() {
        return new CacheDataUtil<OrderAllot>().getList(Constant.getHistoryAllotsCacheName(), OrderAllot[].class);
    }


    /**
     * Linear scan of a fresh read of the current-orders cache; returns the first order whose id
     * matches, or null when none does.
     */
    public OrderAllot getAllotById(int id) {
        List<OrderAllot> la = getCurrentAllots();
        Iterator<OrderAllot> iterator = la.iterator();
        while(iterator.hasNext()) {
            OrderAllot t = iterator.next();
            if (t.getId() == id) {
                return t;
            }
        }
        return null;
    }

    public void updateAllot(OrderAllot allot) {
        new CacheDataUtil<OrderAllot>().update(Constant.getCurrentAllotsCacheName(), OrderAllot[].class, allot);
        new CacheDataUtil<OrderAllot>().update(Constant.getHistoryAllotsCacheName(), OrderAllot[].class, allot);
        // Listeners are told only after both cache writes have been issued.
        notifyAllotChange(allot);
    }

    public void updateAllots() {
        notifyListChange(getCurrentAllots());
    }

    public interface AllotDataListener {
        void onListChange(List<OrderAllot> la);

        void onAllotChange(OrderAllot a);
    }
}
