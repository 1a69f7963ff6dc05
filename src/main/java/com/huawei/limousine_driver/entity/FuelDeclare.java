/*
 * One monthly fuel declaration: card and plate numbers, distance driven, cash-paid fuel amount and
 * company-card spend. All are held as strings with plain accessors. FuelTaxBean holds lists of
 * these.
 */
package com.huawei.limousine_driver.entity;

public class FuelDeclare extends ParentBean {

	private static final long serialVersionUID = -2475324666752570397L;
	
	/**
	 * The private constructor means no other class can call new FuelDeclare(). Instances can only
	 * come from within this class or through reflection with access checks turned off.
	 */
	private FuelDeclare() { }
	
	/*
	 * 加油申报ID
	 */
	private String fuel_declare_id;
	
	/*
	 * 申报月份
	 */
	private String declare_month;
	
	/*
	 * 加油卡号
	 */
	private String fuel_card_num;
	
	/*
	 * 车牌号
	 */
	private String licence_plate_num;
	
	/*
	 * 行驶里程
	 */
	private String kilometer_drive;
	
	/*
	 * 现金加油金额
	 */
	private String fuel_charge_bycash;
	
	/*
	 * 公司油卡消费
	 */
	private String cash_fuel;

	public String getFuel_declare_id() {
		return fuel_declare_id;
	}

	public void setFuel_declare_id(String fuel_declare_id) {
		this.fuel_declare_id = fuel_declare_id;
	}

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

	/**
	 * Amounts and distances stay as text. Nothing here parses or validates them, so empty or
	 * non-numeric values pass through unchanged.
	 */
	public String getCash_fuel() {
		return cash_fuel;
	}

	public void setCash_fuel(String cash_fuel) {
		this.cash_fuel = cash_fuel;
	}

}
