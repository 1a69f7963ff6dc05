package com.huawei.limousine_driver.param;

import java.util.Date;

/**
 * Carries a status change for one dispatched order: the new status, a start and end time, and the
 * position and address where it was reported. Every field is an object type, so any field left
 * unset is null.
 */
public class OrderAllotStatusParam {
	private Date startDate;

	/**
	 * Dates are mutable java.util.Date objects, stored and returned as given.
	 */
	private java.util.Date endDate;

	private java.lang.Integer orderAllotId;// 订单分派表id

	private String status;// 订单状态

	/**
	 * Latitude and longitude are separate boxed values, and nothing here checks their ranges.
	 */
	private java.lang.Double posLat; // 经纬度（纬度）

	private java.lang.Double posLon;//经纬度（经度）

	private java.lang.String addr;//地址

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Integer getOrderAllotId() {
		return orderAllotId;
	}

	public void setOrderAllotId(Integer orderAllotId) {
		this.orderAllotId = orderAllotId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Double getPosLat() {
		return posLat;
	}

	public void setPosLat(Double posLat) {
		this.posLat = posLat;
	}

	public Double getPosLon() {
		return posLon;
	}

	public void setPosLon(Double posLon) {
		this.posLon = posLon;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}
}
