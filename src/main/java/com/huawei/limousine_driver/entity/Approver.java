/*
 * Serializable record of one approver: the leader's type, name and work number, all plain strings
 * with getters and setters.
 */
package com.huawei.limousine_driver.entity;

import java.io.Serializable;

public class Approver implements Serializable {

	/**
	 * An explicit serialVersionUID keeps serialized forms readable across builds while the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 9188672320432019371L;

	/*
	 * 审核人类型
	 */
	private String leaderType;
	
	/*
	 * 领导者名字
	 */
	private String leaderName;
	
	/*
	 * 领导者工号
	 */
	private String leaderWorkno;
	
	public String getLeaderType() {
		return leaderType;
	}
	public void setLeaderType(String leaderType) {
		this.leaderType = leaderType;
	}
	public String getLeaderName() {
		return leaderName;
	}
	public void setLeaderName(String leaderName) {
		this.leaderName = leaderName;
	}
	public String getLeaderWorkno() {
		return leaderWorkno;
	}
	public void setLeaderWorkno(String leaderWorkno) {
		this.leaderWorkno = leaderWorkno;
	}

}
