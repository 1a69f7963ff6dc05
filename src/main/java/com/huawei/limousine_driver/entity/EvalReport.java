/*
 * Serializable driver evaluation summary: driver name and work number, overall rating and like
 * count. Rating and count are stored as strings, so callers parse them when they need numbers.
 * Getters return fields unchanged, nulls included.
 */
package com.huawei.limousine_driver.entity;

import java.io.Serializable;

public class EvalReport implements Serializable {
	
	/*
	 * 司机姓名
	 */
	private String driverName;
	/*
	 * 综合评分
	 */
	private String overallRating;
	/*
	 * liked的数量
	 */
	private String loveCount;
	/*
	 * 司机工号
	 */
	private String driverId;

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public String getOverallRating() {
		return overallRating;
	}

	public void setOverallRating(String overallRating) {
		this.overallRating = overallRating;
	}

	public String getLoveCount() {
		return loveCount;
	}

	public void setLoveCount(String loveCount) {
		this.loveCount = loveCount;
	}

	public String getDriverId() {
		
		return driverId;
	}

	public void setDriverId(String driverId) {
		this.driverId = driverId;
	}

}
