/*
 * Carries one user's page design record for a task page. It holds the owner, the tenant, project
 * and activity the page belongs to, and the page code. It also holds creation, update and release
 * stamps, plus two form bodies: the working dynamic form and the released one. The class holds
 * only plain state with getters and setters, and a toString that lists every field; no method
 * checks or derives a value.
 */
package com.drarenor.athena.uibot.domain;

import java.time.LocalDateTime;

public class UserDesignerCenterDTO {
	/**
	 * 流水号
	 */
	private Long uniqueId;
	/**
	 * 版本号
	 */
	private String version;
	/**
	 * 用户ID
	 */
	private String userId;
	/**
	 * 租户ID
	 */
	private String tenantId;
	/**
	 * 是否执行过发布动作
	 */
	private Boolean isRelease;
	/**
	 * 作业ID
	 */
	private String tmActivityId;

	/**
	 * 项目Id
	 */
	private String tmProjectId;
	/**
	 * 页面设计内容Code
	 * 代表代办事项的唯一键值
	 */
	private String pageCode;

	/**
	 * createDate, updateDate, releaseDate and releaseUserId are protected, unlike the other
	 * fields, so code in the same package and subclasses can write them directly and bypass the
	 * setters.
	 */
	protected LocalDateTime createDate;

	private String createUserId;

	protected LocalDateTime updateDate;

	private String updateUserId;

	/**
	 * The release stamps sit beside isRelease, but nothing here keeps them in step, so a caller
	 * that marks a page released must also set releaseDate and releaseUserId itself.
	 */
	protected LocalDateTime releaseDate;

	protected String releaseUserId;

	/**
	 * 页面动态表单内容
	 */
	private Object dynamicForm;

	/**
	 * 已发布的页面动态表单内容
	 */
	private Object releaseDynamicForm;

	public Long getUniqueId() {
		return uniqueId;
	}

	public String getVersion() {
		return version;
	}

	public String getUserId() {
		return userId;
	}

	public String getTenantId() {
		return tenantId;
	}

	/**
	 * Returns the Boolean object, so callers must check for null before unboxing; a DTO built
	 * without setIsRelease reports null, not false.
	 */
	public Boolean getIsRelease() {
		return isRelease;
	}

	public String getTmActivityId() {
		return tmActivityId;
	}

	public String getTmProjectId() {
		return tmProjectId;
	}

	public String getPageCode() {
		return pageCode;
	}

	public LocalDateTime getCreateDate() {
		return createDate;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public LocalDateTime getUpdateDate() {
		return updateDate;
	}

	public String getUpdateUserId() {
		return updateUserId;
	}

	public LocalDateTime getReleaseDate() {
		return releaseDate;
	}

	public String getReleaseUserId() {
		return releaseUserId;
	}

	/**
	 * dynamicForm and releaseDynamicForm are typed Object, so callers must cast or serialize them;
	 * the getters return the stored reference itself.
	 */
	public Object getDynamicForm() {
		return dynamicForm;
	}

	public Object getReleaseDynamicForm() {
		return releaseDynamicForm;
	}

	public void setUniqueId(final Long uniqueId) {
		this.uniqueId = uniqueId;
	}

	public void setVersion(final String version) {
		this.version = version;
	}

	public void setUserId(final String userId) {
		this.userId = userId;
	}

	public void setTenantId(final String tenantId) {
		this.tenantId = tenantId;
	}

	public void setIsRelease(final Boolean isRelease) {
		this.isRelease = isRelease;
	}

	public void setTmActivityId(final String tmActivityId) {
		this.tmActivityId = tmActivityId;
	}

	public void setTmProjectId(final String tmProjectId) {
		this.tmProjectId = tmProjectId;
	}

	public void setPageCode(final String pageCode) {
		this.pageCode = pageCode;
	}

	public void setCreateDate(final LocalDateTime createDate) {
		this.createDate = createDate;
	}

	public void setCreateUserId(final String createUserId) {
		this.createUserId = createUserId;
	}

	public void setUpdateDate(final LocalDateTime updateDate) {
		this.updateDate = updateDate;
	}

	public void setUpdateUserId(final String updateUserId) {
		this.updateUserId = updateUserId;
	}

	public void setReleaseDate(final LocalDateTime releaseDate) {
		this.releaseDate = releaseDate;
	}

	public void setReleaseUserId(final String releaseUserId) {
		this.releaseUserId = releaseUserId;
	}

	public void setDynamicForm(final Object dynamicForm) {
		this.dynamicForm = dynamicForm;
	}

	public void setReleaseDynamicForm(final Object releaseDynamicForm) {
		this.releaseDynamicForm = releaseDynamicForm;
	}

	@Override
	public String toString() {
		// super.toString() puts the Object identity string (class name and hash) at the front; the
		// two form fields are printed through their own toString.
		return "UserDesignerCenterDTO(super=" + super.toString() + ", uniqueId=" + this.getUniqueId() + ", version=" + this.getVersion() + ", userId=" + this.getUserId() + ", tenantId=" + this.getTenantId() + ", isRelease=" + this.getIsRelease() + ", tmActivityId=" + this.getTmActivityId() + ", tmProjectId=" + this.getTmProjectId() + ", pageCode=" + this.getPageCode() + ", createDate=" + this.getCreateDate() + ", createUserId=" + this.getCreateUserId() + ", updateDate=" + this.getUpdateDate() + ", updateUserId=" + this.getUpdateUserId() + ", releaseDate=" + this.getReleaseDate() + ", releaseUserId=" + this.getReleaseUserId() + ", dynamicForm=" + this.getDynamicForm() + ", releaseDynamicForm=" + this.getReleaseDynamicForm() + ")";
	}
}
