/*
 * Carries a step's timeout and retry settings, in seconds and attempt counts, with fluent setters
 * that return this. Every setter treats null, zero and negative numbers alike and stores null. A
 * getter therefore returns either null, meaning not set, or a positive value.
 */
package com.drarenor.athena.sccommon.pojo.bo;

import com.drarenor.athena.sccommon.util.JsonUtil;

/**
 * Activity 配置参数
 */
public class ConfigBO {
	/**
	 * 超时时间(秒)
	 */
	private Integer taskTimeoutSeconds;
	/**
	 * 重试间隔时间（秒）
	 */
	private Integer retryIntervalSeconds;
	/**
	 * 最大重试次数
	 */
	private Integer retryMaximumAttempts;
	/**
	 * 最大重试时间(秒)
	 */
	private Integer retryExpirationIntervalSeconds;

	public Integer getTaskTimeoutSeconds() {
		return taskTimeoutSeconds;
	}

	public ConfigBO setTaskTimeoutSeconds(Integer taskTimeoutSeconds) {
		// For example, 0 or -5 stores null, while 30 stores 30; the same rule repeats in the three
		// retry setters below.
		if(taskTimeoutSeconds == null || taskTimeoutSeconds <= 0 ){
			this.taskTimeoutSeconds = null;
		}else{
			this.taskTimeoutSeconds = taskTimeoutSeconds;
		}
		return this;
	}

	public Integer getRetryIntervalSeconds() {
		return retryIntervalSeconds;
	}

	public ConfigBO setRetryIntervalSeconds(Integer retryIntervalSeconds) {
		if(retryIntervalSeconds == null || retryIntervalSeconds <= 0 ){
			this.retryIntervalSeconds = null;
		}else{
			this.retryIntervalSeconds = retryIntervalSeconds;
		}
		return this;
	}

	public Integer getRetryMaximumAttempts() {
		return retryMaximumAttempts;
	}

	public ConfigBO setRetryMaximumAttempts(Integer retryMaximumAttempts) {
		// A count such as 3 is kept and 0 becomes null, so no stored attempt count is ever below
		// one.
		if(retryMaximumAttempts == null || retryMaximumAttempts <= 0 ){
			this.retryMaximumAttempts = null;
		}else{
			this.retryMaximumAttempts = retryMaximumAttempts;
		}
		return this;
	}

	public Integer getRetryExpirationIntervalSeconds() {
		return retryExpirationIntervalSeconds;
	}

	public ConfigBO setRetryExpirationIntervalSeconds(Integer retryExpirationIntervalSeconds) {
		if(retryExpirationIntervalSeconds == null || retryExpirationIntervalSeconds <= 0 ){
			this.retryExpirationIntervalSeconds = null;
		}else{
			this.retryExpirationIntervalSeconds = retryExpirationIntervalSeconds;
		}
		return this;
	}

	@Override
	public String toString() {
		return JsonUtil.getJsonString(this);
	}
}
