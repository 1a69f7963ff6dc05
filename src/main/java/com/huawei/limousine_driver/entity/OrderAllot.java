/*
 * Dispatch record for one order: car, assigned driver, planned and actual dates, mileage and
 * odometer readings, fee and statuses, plus the related OrderApply, SysUser, Office and driver
 * list. Besides plain accessors, three getters turn null or the text "null" (any case) into
 * defaults and store the default back, so later reads see it directly. orderType, isOpen,
 * allowModified and dutyName are left out of toString.
 */
package com.huawei.limousine_driver.entity;

import java.util.Date;
import java.util.List;

public class OrderAllot extends ParentBean {

	private Date actualEndDate;
	private Date actualStartDate;
	private String allotNumber;
	private String carBrandCn;
	private String carBrandEn;
	private String carCode;
	/**
	 * Numeric fields are boxed, so each may be null when absent. Unboxing a null, for example
	 * getMileage() into a double, throws NullPointerException.
	 */
	private Integer carId;
	private String custRemark;
	private Integer driverId;
	private String driverName;
	private String driverPhone;
	private String driverRemark;
	/**
	 * driverStatus, status, pushStatus and smsStatus are free strings, and no accepted values are
	 * checked here.
	 */
	private String driverStatus;
	private Date endDate;
	private Date insertd;
	private String isHeadman;
	private String isLong;
	private String longDescription;
	private Double mileage;
	private Double odometer;
	/**
	 * orderApplyId is stored separately from apply, and setting one does not update the other.
	 */
	private Integer orderApplyId;
	private String pushStatus;
	private String remarks;
	private String route;
	private Integer seat;
	private String smsStatus;
	/**
	 * Planned dates (startDate, endDate) and actual dates are independent fields, and no ordering
	 * between start and end is enforced.
	 */
	private Date startDate;
	private String status;
	private Integer sysUserId;
	private Date updated;
	private Double totalFee;

	/**
	 * Nested objects are held by reference: setters store the given instance and getters return
	 * it, so changes through either side are shared.
	 */
	private OrderApply apply;

	private SysUser sysUser;
	private Office office;

	private List<Driver> driverList;

	/**
	 * Starts as "" rather than null, so getOrderType returns "" until a setter changes it.
	 * setOrderType(null) makes it null.
	 */
	private String orderType="";

    /**
     * Prints the fields declared above plus the nested objects, each through its own toString.
     * orderType and the three fields declared below (isOpen, allowModified, dutyName) are not
     * printed.
     */
    @Override
    public String toString() {
        return "OrderAllot [actualEndDate=" + actualEndDate + ", actualStartDate=" + actualStartDate
                + ", allotNumber=" + allotNumber + ", carBrandCn=" + carBrandCn + ", carBrandEn=" + carBrandEn
                + ", carCode=" + carCode + ", carId=" + carId + ", custRemark=" + custRemark + ", driverId=" + driverId
                + ", driverName=" + driverName + ", driverPhone=" + driverPhone + ", driverRemark=" + driverRemark
                + ", driverStatus=" + driverStatus + ", endDate=" + endDate + ", insertd=" + insertd + ", isHeadman="
                + isHeadman + ", isLong=" + isLong + ", longDescription=" + longDescription + ", mileage=" + mileage
                + ", odometer=" + odometer + ", orderApplyId=" + orderApplyId + ", pushStatus=" + pushStatus
                + ", remarks=" + remarks + ", route=" + route + ", seat=" + seat + ", smsStatus=" + smsStatus
                + ", startDate=" + startDate + ", status=" + status + ", sysUserId=" + sysUserId + ", totalFee="
                + totalFee + ", updated=" + updated + ", apply=" + apply + ", sysUser=" + sysUser + ", office=" + office
                + ", driverList=" + driverList + "]";
    }

    /**
     * Starts false and changes only through setOpen, and nothing else in this class reads it.
     */
    private boolean isOpen = false;
    private String allowModified;

	private String dutyName;

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getDutyName() {
		return dutyName;
	}

	public void setDutyName(String dutyName) {
		this.dutyName = dutyName;
	}

	public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    /**
     * Null or any casing of "null" becomes "0" and is written back to the field. After
     * setAllowModified("NULL") this returns "0", and so does every later call. Other values,
     * including "", come back unchanged.
     */
    public String getAllowModified() {
        if (allowModified == null || "null".equalsIgnoreCase(allowModified)) {
			allowModified = "0";
		}
        return allowModified;
    }

    public void setAllowModified(String allowModified) {
        this.allowModified = allowModified;
    }

    /**
     * Returns the stored list itself, null until set, so callers that add to it change this
     * object.
     */
    public List<Driver> getDriverList() {
        return driverList;
    }

	public void setDriverList(List<Driver> driverList) {
		this.driverList = driverList;
	}

	public Office getOffice() {
		return office;
	}

	public void setOffice(Office office) {
		this.office = office;
	}

	public Date getActualEndDate() {
		return actualEndDate;
	}

	public void setActualEndDate(Date actualEndDate) {
		this.actualEndDate = actualEndDate;
	}

	public Date getActualStartDate() {
		return actualStartDate;
	}

	public void setActualStartDate(Date actualStartDate) {
		this.actualStartDate = actualStartDate;
	}

	public String getAllotNumber() {
		return allotNumber;
	}

	public void setAllotNumber(String allotNumber) {
		this.allotNumber = allotNumber;
	}

	public String getCarBrandCn() {
		return carBrandCn;
	}

	public void setCarBrandCn(String carBrandCn) {
		this.carBrandCn = carBrandCn;
	}

	public String getCarBrandEn() {
		return carBrandEn;
	}

	public void setCarBrandEn(String carBrandEn) {
		this.carBrandEn = carBrandEn;
	}

	public String getCarCode() {
		return carCode;
	}

	public void setCarCode(String carCode) {
		this.carCode = carCode;
	}

	public Integer getCarId() {
		return carId;
	}

	public void setCarId(Integer carId) {
		this.carId = carId;
	}

	public String getCustRemark() {
		return custRemark;
	}

	public void setCustRemark(String custRemark) {
		this.custRemark = custRemark;
	}

	public Integer getDriverId() {
		return driverId;
	}

	public void setDriverId(Integer driverId) {
		this.driverId = driverId;
	}

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public String getDriverPhone() {
		return driverPhone;
	}

	public void setDriverPhone(String driverPhone) {
		this.driverPhone = driverPhone;
	}

	public String getDriverRemark() {
		return driverRemark;
	}

	public void setDriverRemark(String driverRemark) {
		this.driverRemark = driverRemark;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Date getInsertd() {
		return insertd;
	}

	public void setInsertd(Date insertd) {
		this.insertd = insertd;
	}

	public String getIsHeadman() {
		return isHeadman;
	}

	public void setIsHeadman(String isHeadman) {
		this.isHeadman = isHeadman;
	}

	public String getIsLong() {
		// Same normalisation as getAllowModified: setIsLong(null) followed by getIsLong() gives
		// "0", while "1" is returned as is.
		if (isLong == null || "null".equalsIgnoreCase(isLong)) {
			isLong = "0";
		}
		return isLong;
	}

	public void setIsLong(String isLong) {
		this.isLong = isLong;
	}

	public String getLongDescription() {
		// Here the default is an empty string, not "0", so setLongDescription("Null") makes this
		// return "". Because the field is overwritten, toString prints the normalised value only
		// after this getter has run.
		if (longDescription == null || "null".equalsIgnoreCase(longDescription)) {
			longDescription = "";
		}
		return longDescription;
	}

	public void setLongDescription(String longDescription) {
		this.longDescription = longDescription;
	}

	public Double getMileage() {
		return mileage;
	}

	public void setMileage(Double mileage) {
		this.mileage = mileage;
	}

	public Double getOdometer() {
		return odometer;
	}

	public void setOdometer(Double odometer) {
		this.odometer = odometer;
	}

	public Integer getOrderApplyId() {
		return orderApplyId;
	}

	public void setOrderApplyId(Integer orderApplyId) {
		this.orderApplyId = orderApplyId;
	}

	public String getPushStatus() {
		return pushStatus;
	}

	public void setPushStatus(String pushStatus) {
		this.pushStatus = pushStatus;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getRoute() {
		return route;
	}

	public void setRoute(String route) {
		this.route = route;
	}

	public Integer getSeat() {
		return seat;
	}

	public void setSeat(Integer seat) {
		this.seat = seat;
	}

	public String getSmsStatus() {
		return smsStatus;
	}

	public void setSmsStatus(String smsStatus) {
		this.smsStatus = smsStatus;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Integer getSysUserId() {
		return sysUserId;
	}

	public void setSysUserId(Integer sysUserId) {
		this.sysUserId = sysUserId;
	}

	public Double getTotalFee() {
		return totalFee;
	}

	public void setTotalFee(Double totalFee) {
		this.totalFee = totalFee;
	}

	public Date getUpdated() {
		return updated;
	}

	public void setUpdated(Date updated) {
		this.updated = updated;
	}

	public OrderApply getApply() {
		return apply;
	}

	public void setApply(OrderApply apply) {
		this.apply = apply;
	}

	public String getDriverStatus() {
		return driverStatus;
	}

	public void setDriverStatus(String driverStatus) {
		this.driverStatus = driverStatus;
	}

	public SysUser getSysUser() {
		return sysUser;
	}

	public void setSysUser(SysUser sysUser) {
		this.sysUser = sysUser;
	}

}
