/*
 * Configuration payload with two lists. One holds public duty types, each with id, name, colour
 * and a rest-day flag; the other holds duty types with id and name. All values are kept as
 * strings.
 */
package com.huawei.limousine_driver.entity;

import java.util.ArrayList;
import java.util.List;

public class BaseConfigInfo {

	private List<Publicduty> publicduties;

	private List<DutyType> dutyTypes;

	/**
	 * Creates and stores an empty list on first call, so this getter never returns null.
	 * getDutyTypes has no such default and returns null until set.
	 */
	public List<Publicduty> getPublicduties() {
		if (publicduties == null) {
			publicduties = new ArrayList<Publicduty>();
		}
		return publicduties;
	}

	public void setPublicduties(List<Publicduty> publicduties) {
		this.publicduties = publicduties;
	}

	public List<DutyType> getDutyTypes() {
		return dutyTypes;
	}

	public void setDutyTypes(List<DutyType> dutyTypes) {
		this.dutyTypes = dutyTypes;
	}

	/**
	 * Non-static inner class: every instance needs an enclosing BaseConfigInfo, created as
	 * config.new Publicduty(). DutyType is built the same way.
	 */
	public class Publicduty {
		private String publicduty_type_id;

		private String publicduty_type_name;

		/**
		 * The colour is kept as raw text, and no format is checked here.
		 */
		private String publicduty_type_color;

		/**
		 * 是否休息日
		 */
		private String if_rest;

		public String getPublicduty_type_id() {
			return publicduty_type_id;
		}

		public void setPublicduty_type_id(String publicduty_type_id) {
			this.publicduty_type_id = publicduty_type_id;
		}

		public String getPublicduty_type_name() {
			return publicduty_type_name;
		}

		public void setPublicduty_type_name(String publicduty_type_name) {
			this.publicduty_type_name = publicduty_type_name;
		}

		public String getPublicduty_type_color() {
			return publicduty_type_color;
		}

		public void setPublicduty_type_color(String publicduty_type_color) {
			this.publicduty_type_color = publicduty_type_color;
		}

		public String getIf_rest() {
			return if_rest;
		}

		public void setIf_rest(String if_rest) {
			this.if_rest = if_rest;
		}
	}

	public class DutyType {
		private String duty_type_id;

		private String duty_type_name;

		public String getDuty_type_id() {
			return duty_type_id;
		}

		public void setDuty_type_id(String duty_type_id) {
			this.duty_type_id = duty_type_id;
		}

		public String getDuty_type_name() {
			return duty_type_name;
		}

		public void setDuty_type_name(String duty_type_name) {
			this.duty_type_name = duty_type_name;
		}
	}
}
