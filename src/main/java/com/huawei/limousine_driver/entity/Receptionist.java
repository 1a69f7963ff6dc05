/*
 * Holds one receptionist's details as five strings, with plain getters and setters and a toString
 * that prints all five.
 */
package com.huawei.limousine_driver.entity;

/**
 * 
 * description   接待人对象
 */
public class Receptionist extends ParentBean{
	/**
	 * A fixed serialVersionUID stops the JVM from computing one from the class shape, so small
	 * edits to this class do not by themselves block reading instances serialized earlier.
	 */
	private static final long serialVersionUID = 1L;

	private String receptionistHeard;//接待人属性
	private String receptionistName;//接待人姓名
	private String receptionistPhone;//接待人联系方式
	private String receptionistWorkno;//工号
	private String receptionistRemarks;//备注

	public String getReceptionistHeard() {
		return receptionistHeard;
	}

	public void setReceptionistHeard(String receptionistHeard) {
		this.receptionistHeard = receptionistHeard;
	}

	public String getReceptionistName() {
		return receptionistName;
	}

	public void setReceptionistName(String receptionistName) {
		this.receptionistName = receptionistName;
	}

	public String getReceptionistPhone() {
		return receptionistPhone;
	}

	public void setReceptionistPhone(String receptionistPhone) {
		this.receptionistPhone = receptionistPhone;
	}

	public String getReceptionistWorkno() {
		return receptionistWorkno;
	}

	public void setReceptionistWorkno(String receptionistWorkno) {
		this.receptionistWorkno = receptionistWorkno;
	}

	public String getReceptionistRemarks() {
		return receptionistRemarks;
	}

	public void setReceptionistRemarks(String receptionistRemarks) {
		this.receptionistRemarks = receptionistRemarks;
	}
	
	@Override
	public String toString() {
		// Builds the text only from the five fields declared here and prints null for any unset
		// one; inherited ParentBean fields are left out because super.toString is not called.
		return "Receptionist [receptionistHeard=" + receptionistHeard
				+ ", receptionistName=" + receptionistName
				+ ", receptionistPhone=" + receptionistPhone
				+ ", receptionistWorkno=" + receptionistWorkno
				+ ", receptionistRemarks=" + receptionistRemarks + "]";
	}
}
