package com.huawei.limousine_driver.param;

/**
 * Carries the changes to one order, chosen by id: a long-trip flag, its description and the route.
 * All are strings except the boxed id, which is null until set.
 */
public class UpdateOrderParam {
	private Integer id;
	private String isLong;
	private String longDescription;
	private String route;
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getIsLong() {
		return isLong;
	}
	public void setIsLong(String isLong) {
		this.isLong = isLong;
	}
	public String getLongDescription() {
		return longDescription;
	}
	public void setLongDescription(String longDescription) {
		this.longDescription = longDescription;
	}
	public String getRoute() {
		return route;
	}
	public void setRoute(String route) {
		this.route = route;
	}
	
	
}
