/*
 * Paged response for fuel declarations: whether a new declaration is allowed, current page, total
 * pages, total count and this page's FuelDeclare list.
 */
package com.huawei.limousine_driver.entity;

import java.util.List;

public class FuelTaxBean extends ParentBean {

	private static final long serialVersionUID = 998052986118076791L;

	/*
	 * 是否可以进行申报
	 */
	private String allowFuelDeclare;

	/*
	 * 当前页
	 */
	private String curpage;
	/*
	 * 总页数
	 */
	private String totalpage;
	/*
	 * 总数
	 */
	private String totalcount;
	/*
	 * 加油申报列表
	 */
	private List<FuelDeclare> fuelDeclareList;

	/**
	 * Returns the list as stored, which is null until set, unlike BaseConfigInfo.getPublicduties.
	 */
	public List<FuelDeclare> getFuelDeclareList() {
		return fuelDeclareList;
	}

	public void setFuelDeclareList(List<FuelDeclare> fuelDeclareList) {
		this.fuelDeclareList = fuelDeclareList;
	}

	/**
	 * Paging values are strings, so compare them only after parsing, because "10" sorts before "9"
	 * as text.
	 */
	public String getCurpage() {
		return curpage;
	}

	public void setCurpage(String curpage) {
		this.curpage = curpage;
	}

	public String getTotalpage() {
		return totalpage;
	}

	public void setTotalpage(String totalpage) {
		this.totalpage = totalpage;
	}

	public String getTotalcount() {
		return totalcount;
	}

	public void setTotalcount(String totalcount) {
		this.totalcount = totalcount;
	}

	public String getAllowFuelDeclare() {
		return allowFuelDeclare;
	}

	public void setAllowFuelDeclare(String allowFuelDeclare) {
		this.allowFuelDeclare = allowFuelDeclare;
	}

}
