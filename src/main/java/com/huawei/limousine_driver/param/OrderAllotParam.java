/*
 * Holds the filter for fetching dispatched orders: the customer company and the driver id.
 */
package com.huawei.limousine_driver.param;

public class OrderAllotParam {
	/**
	 * 主题：获取分派订单的服务的参数
	 */
	private String custCompany;
	private Integer driverId;
	public String getCustCompany() {
		// A missing company is read, and stored, as the empty string, so this getter never returns
		// null.
		if (custCompany == null){
			custCompany = "";
		}
		return custCompany;
	}
	public void setCustCompany(String custCompany) {
		this.custCompany = custCompany;
	}
	public Integer getDriverId() {
		return driverId;
	}
	public void setDriverId(Integer driverId) {
		this.driverId = driverId;
	}
	
}
