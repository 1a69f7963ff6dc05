/*
 * Notifies the caller of checkUpgrade when the check ends.
 */
package com.huawei.limousine_driver.upgrade;

public interface UpgradeCallback {
    
    /**
     * 升级检测完成
     */
    public abstract void checkfinished();
}
