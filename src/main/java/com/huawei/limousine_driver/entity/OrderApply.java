/*
 * Holds one application record as a mutable bean. Each field is private and reached only through a
 * plain getter and setter pair, with no checks, defaults or derived values, so a field stays null
 * until its setter runs. Besides scalar fields it holds related allots, evals, users, an office
 * and a city as object references, and clone hands copying to the superclass.
 */
package com.huawei.limousine_driver.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 
 * description  申请单对象
 */
public class OrderApply extends ParentBean implements Serializable, Cloneable {
	private String groupNumber;//订单类型
	/**
	 * Like the other String fields, applyNumber is stored exactly as the setter receives it; this
	 * class checks no format.
	 */
	private String applyNumber;
	private String route;//路线
	private Date airDate;//航班日期
	private String airNo;//航班编号
	/**
	 * This is an Integer rather than an int, so an unset length is null, and auto-unboxing it into
	 * an int throws NullPointerException.
	 */
	private Integer estimatedTime;//动用时间长度
	private Date startDate;//开始时间
	private Date endDate;//结束时间
	private String workNo;//申请工号
	private String custCompany;//客户名称
	/**
	 * custCount is also a nullable Integer, so a caller doing arithmetic on it must check for null
	 * first.
	 */
	private Integer custCount;
	private String custLevel;
	private String representativeOffice;//代表处
	private String custManageWorkno;//客户经理工号
	private String placard;//接机牌
	private String contactOneName;//乘车负责人
	private String contactOneWorkno;//负责人工号
	private String contactOnePhone;//负责人电话
	private String contactTwoName;//联系人
	private String contactTwoWorkno;//工号
	private String contactTwoPhone;//电话二
	private String specialNeeds;//特殊需求
	private String remark;
	private String departmentName;//直属部门
	private Integer departmentCostId;
	/**
	 * status is a free String; this class enforces no set of allowed values.
	 */
	private String status;
	private String backReason;//退回原因
	private Integer sysUserId;//操作工号
    private Date insertd;//申请单的创建时间
    private String source;//申请源
    /**
     * officeId and the office object are set separately and nothing here keeps them in step, so a
     * caller that changes one must also change the other.
     */
    private Integer officeId;
    
    
    /**
     * Returns the superclass clone cast to OrderApply, and the covariant return type spares
     * callers the cast. This override copies no field itself, so any list, Date, office or city
     * the superclass does not copy is shared between original and clone, and a change through one
     * shows in the other.
     */
    @Override
    public OrderApply clone() throws CloneNotSupportedException {
        return (OrderApply) super.clone();
    }
	/**
	 * customer attributes
	 */
	private List<OrderAllot> allots;
	
	/**
	 * setAllots, setEvals and setUsers store the caller's list reference, and the getters return
	 * it unchanged. These lists may be null, and edits made through them go straight into this
	 * object.
	 */
	private List<Eval> evals;
	
	private List<SysUser> users;

	/**
	 * Serializing an OrderApply also writes a non-null office, city and every list element, so
	 * those objects must be serializable themselves or writeObject throws
	 * NotSerializableException.
	 */
	private Office office;

	private City city;
	/**
	 * isCharge is a String, not a boolean, so callers compare its text rather than test it as a
	 * flag.
	 */
	private String isCharge;
	private String pushStatus;
	/**
	 * updated and insertd are independent Dates: neither setter touches the other, and nothing
	 * here fills either automatically.
	 */
	private Date updated;
	private String area;
    private String smsStatus;
    private String reserveOne;
    private String reserveTwo;
    
    /**
     * Returns the stored Date object itself, not a copy, so mutating the result changes this
     * order's airDate; every other Date getter here behaves the same.
     */
    public Date getAirDate() {
		return airDate;
	}
	public void setAirDate(Date airDate) {
		this.airDate = airDate;
	}
	
    public String getReserveOne() {
        return reserveOne;
    }
 
    public void setReserveOne(String reserveOne) {
        this.reserveOne = reserveOne;
    }

    public String getReserveTwo() {
        return reserveTwo;
    }
 
    public void setReserveTwo(String reserveTwo) {
        this.reserveTwo = reserveTwo;
    }

    public String getSmsStatus() {
        return smsStatus;
    }
 
    public void setSmsStatus(String smsStatus) {
        this.smsStatus = smsStatus;
    }
	public String getPushStatus() {
		return pushStatus;
	}
	public void setPushStatus(String pushStatus) {
		this.pushStatus = pushStatus;
	}
	public String getAirNo() {
		return airNo;
	}
	public void setAirNo(String airNo) {
		this.airNo = airNo;
	}
	public String getGroupNumber() {
		return groupNumber;
	}

	public void setGroupNumber(String groupNumber) {
		this.groupNumber = groupNumber;
	}

	public String getApplyNumber() {
		return applyNumber;
	}

	public void setApplyNumber(String applyNumber) {
		this.applyNumber = applyNumber;
	}

	public String getRoute() {
		return route;
	}

	public void setRoute(String route) {
		this.route = route;
	}


	public Integer getEstimatedTime() {
		return estimatedTime;
	}

	public void setEstimatedTime(Integer estimatedTime) {
		this.estimatedTime = estimatedTime;
	}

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

	public String getWorkNo() {
		return workNo;
	}

	public void setWorkNo(String workNo) {
		this.workNo = workNo;
	}

	public String getCustCompany() {
		return custCompany;
	}

	public void setCustCompany(String custCompany) {
		this.custCompany = custCompany;
	}

	public String getRepresentativeOffice() {
		return representativeOffice;
	}

	public void setRepresentativeOffice(String representativeOffice) {
		this.representativeOffice = representativeOffice;
	}

	public String getCustManageWorkno() {
		return custManageWorkno;
	}

	public void setCustManageWorkno(String custManageWorkno) {
		this.custManageWorkno = custManageWorkno;
	}

	public String getCustLevel() {
		return custLevel;
	}

	public void setCustLevel(String custLevel) {
		this.custLevel = custLevel;
	}

	public String getPlacard() {
		return placard;
	}

	public void setPlacard(String placard) {
		this.placard = placard;
	}

	public String getContactOneName() {
		return contactOneName;
	}

	public void setContactOneName(String contactOneName) {
		this.contactOneName = contactOneName;
	}

	public String getContactOneWorkno() {
		return contactOneWorkno;
	}

	public void setContactOneWorkno(String contactOneWorkno) {
		this.contactOneWorkno = contactOneWorkno;
	}

	public String getContactOnePhone() {
		return contactOnePhone;
	}

	public void setContactOnePhone(String contactOnePhone) {
		this.contactOnePhone = contactOnePhone;
	}

	public String getContactTwoName() {
		return contactTwoName;
	}

	public void setContactTwoName(String contactTwoName) {
		this.contactTwoName = contactTwoName;
	}

	public String getContactTwoWorkno() {
		return contactTwoWorkno;
	}

	public void setContactTwoWorkno(String contactTwoWorkno) {
		this.contactTwoWorkno = contactTwoWorkno;
	}

	public String getContactTwoPhone() {
		return contactTwoPhone;
	}

	public void setContactTwoPhone(String contactTwoPhone) {
		this.contactTwoPhone = contactTwoPhone;
	}

	public Integer getCustCount() {
		return custCount;
	}

	public void setCustCount(Integer custCount) {
		this.custCount = custCount;
	}

	public String getSpecialNeeds() {
		return specialNeeds;
	}

	public void setSpecialNeeds(String specialNeeds) {
		this.specialNeeds = specialNeeds;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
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

	public Date getInsertd() {
		return insertd;
	}

	public void setInsertd(Date insertd) {
		this.insertd = insertd;
	}

	public String getBackReason() {
		return backReason;
	}

	public void setBackReason(String backReason) {
		this.backReason = backReason;
	}

	public List<OrderAllot> getAllots() {
		return allots;
	}

	public void setAllots(List<OrderAllot> allots) {
		this.allots = allots;
	}


	public List<Eval> getEvals() {
		return evals;
	}

	public void setEvals(List<Eval> evals) {
		this.evals = evals;
	}

	public List<SysUser> getUsers() {
		return users;
	}

	public void setUsers(List<SysUser> users) {
		this.users = users;
	}
	public Office getOffice() {
		return office;
	}
	public void setOffice(Office office) {
		this.office = office;
	}
	public City getCity() {
		return city;
	}
	public void setCity(City city) {
		this.city = city;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}

	public Integer getOfficeId() {
		return officeId;
	}

	public void setOfficeId(Integer officeId) {
		this.officeId = officeId;
	}
	public String getIsCharge() {
		return isCharge;
	}
	public void setIsCharge(String isCharge) {
		this.isCharge = isCharge;
	}
	public Integer getDepartmentCostId() {
        return departmentCostId;
    }
 
    public void setDepartmentCostId(Integer departmentCostId) {
        this.departmentCostId = departmentCostId;
    }
    
    public Date getUpdated() {
		return updated;
	}
	public void setUpdated(Date updated) {
		this.updated = updated;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
}
