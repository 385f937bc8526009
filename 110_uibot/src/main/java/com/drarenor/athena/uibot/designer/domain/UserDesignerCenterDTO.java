/*
 * Carries one user designer center record as stored in MongoDB: the four keys DesignerMapper
 * filters on, creator, updater and releaser with their times, a release flag and two form
 * payloads. Plain getters and setters expose every field, and toString prints all of them.
 */
package com.drarenor.athena.uibot.designer.domain;

import java.time.LocalDateTime;

/**
 * 流程设计表单实体类
 */
public class UserDesignerCenterDTO{

    private Long uniqueId;
    private String purpose;
    private String userId;
    /**
     * Together with pageCode, tmProjectId and tmActivityId this forms the lookup key;
     * DesignerMapper reads these four from a caller-built instance.
     */
    private String tenantId;
    /**
     * Boxed Boolean, so a record can hold null as well as true or false.
     */
    private Boolean isRelease;
    private String tmActivityId;
    private String tmProjectId;
    private String pageCode;
    /**
     * createDate, updateDate, releaseDate and releaseUserId are protected rather than private, so
     * subclasses and classes in the same package can reach them without the accessors.
     */
    protected LocalDateTime createDate;
    private String createUserId;
    protected LocalDateTime updateDate;
    private String updateUserId;
    protected LocalDateTime releaseDate;
    protected String releaseUserId;
    /**
     * Typed as Object, so the form keeps whatever structure the mapper builds from the stored
     * value rather than a fixed class.
     */
    private Object dynamicForm;
    /**
     * Kept apart from dynamicForm, so one record can hold a working form and a released form at
     * the same time.
     */
    private Object releaseDynamicForm;

    public Long getUniqueId() {
        return uniqueId;
    }

    public String getPurpose() {
        return purpose;
    }

    public String getUserId() {
        return userId;
    }

    public String getTenantId() {
        return tenantId;
    }

    /**
     * Named getIsRelease, so bean introspection sees a property called isRelease, matching
     * setIsRelease.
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

    public Object getDynamicForm() {
        return dynamicForm;
    }

    public Object getReleaseDynamicForm() {
        return releaseDynamicForm;
    }

    public void setUniqueId(final Long uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setPurpose(final String purpose) {
        this.purpose = purpose;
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
        // super.toString() here is Object's version, so the output begins with the class name and
        // identity hash code; both form fields print through their own toString.
        return "UserDesignerCenterDTO(super=" + super.toString() + ", uniqueId=" + this.getUniqueId() + ", purpose=" + this.getPurpose() + ", userId=" + this.getUserId() + ", tenantId=" + this.getTenantId() + ", isRelease=" + this.getIsRelease() + ", tmActivityId=" + this.getTmActivityId() + ", tmProjectId=" + this.getTmProjectId() + ", pageCode=" + this.getPageCode() + ", createDate=" + this.getCreateDate() + ", createUserId=" + this.getCreateUserId() + ", updateDate=" + this.getUpdateDate() + ", updateUserId=" + this.getUpdateUserId() + ", releaseDate=" + this.getReleaseDate() + ", releaseUserId=" + this.getReleaseUserId() + ", dynamicForm=" + this.getDynamicForm() + ", releaseDynamicForm=" + this.getReleaseDynamicForm() + ")";
    }
}
