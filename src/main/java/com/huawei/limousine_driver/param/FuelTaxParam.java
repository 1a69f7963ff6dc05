/*
 * Carries the fields of one driver's fuel tax declaration. Every field is a string except the
 * driver id, and the getters and setters store and return values with no checks.
 */
package com.huawei.limousine_driver.param;

public class FuelTaxParam {
	private String declare_month ; // 申报月份
	private String fuel_card_num ; // 燃油加油卡号
	private String licence_plate_num; // 车牌号
	/**
	 * Distance and the cash amount are strings, so no number parsing or range check happens here.
	 */
	private String kilometer_drive ; // 公里行驶路程
	private String fuel_charge_bycash; // 实际用多少加油
	private String cash_fuel;//公务用车实际加油凭证
	/**
	 * A boxed Integer, so it stays null until set, unlike the int driverId in
	 * GeneralHolidaysParam.
	 */
	private Integer driverId;
	public String getDeclare_month() {
		return declare_month;
	}
	public void setDeclare_month(String declare_month) {
		this.declare_month = declare_month;
	}
	public String getFuel_card_num() {
		return fuel_card_num;
	}
	public void setFuel_card_num(String fuel_card_num) {
		this.fuel_card_num = fuel_card_num;
	}
	public String getLicence_plate_num() {
		return licence_plate_num;
	}
	public void setLicence_plate_num(String licence_plate_num) {
		this.licence_plate_num = licence_plate_num;
	}
	public String getKilometer_drive() {
		return kilometer_drive;
	}
	public void setKilometer_drive(String kilometer_drive) {
		this.kilometer_drive = kilometer_drive;
	}
	public String getFuel_charge_bycash() {
		return fuel_charge_bycash;
	}
	public void setFuel_charge_bycash(String fuel_charge_bycash) {
		this.fuel_charge_bycash = fuel_charge_bycash;
	}
	public String getCash_fuel() {
		return cash_fuel;
	}
	public void setCash_fuel(String cash_fuel) {
		this.cash_fuel = cash_fuel;
	}
	public Integer getDriverId() {
		return driverId;
	}
	public void setDriverId(Integer driverId) {
		this.driverId = driverId;
	} 
	
	
}
