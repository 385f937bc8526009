/*
 * Mutable holder that pairs a business id with an activity id; both stay null until their setters
 * run.
 */
package com.drarenor.athena.atdm.datasource.domain;

public class BusinessConfig {

	private String businessId;
	private String activityId;
	public String getBusinessId() {
		return businessId;
	}
	public String getActivityId() {
		return activityId;
	}
	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}
	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}
}
