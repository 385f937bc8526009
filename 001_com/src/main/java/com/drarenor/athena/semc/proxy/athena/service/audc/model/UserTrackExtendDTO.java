/*
 * Mutable bean carrying one user-track record: who acted (user, tenant, session, client, source),
 * what was done (operation, mode, target and field, each with a code and a display name), work
 * classification and content, and free-form extra data. Every field is a boxed type or reference
 * with a plain getter and setter, so a field that was never set reads back as null rather than
 * zero or empty. No check ties related fields together.
 */
package com.drarenor.athena.semc.proxy.athena.service.audc.model;

import java.util.Map;

public class UserTrackExtendDTO {

    /**
     * Creation time as a number; nothing in this class keeps it in step with createDateStr or
     * timestamp, so whoever fills the record sets each one.
     */
    private Long createDate;
    /**
     * Text form of the creation time, stored as given with no parsing or format check here.
     */
    private String createDateStr;
    /**
     * 唯一标识
     */
    private Long uniqueId;
    /**
     * 客户端标识    例: "semc-service"  "Web"
     */
    private String clientId;
    /**
     * 操作来源  例web/mobile/...(用于统计)
     */
    private String source;
    /**
     * sessionId
     */
    private String sessionId;
    /**
     * 操作人Id
     */
    private String userId;
    /**
     * 租户Id
     */
    private String tenantId;
    /**
     * 时间戳   例: "1505786762"
     */
    private Long timestamp;
    /**
     * 操作  例: add
     */
    private String operation;
    /**
     * 操作名字  例: 新增
     */
    private String operationName;
    /**
     * 操作模式  例ajax/web
     */
    private String mode;
    /**
     * 操作目标  例: ST0097
     */
    private String target;
    /**
     * 操作目标名字  例: 销售订单
     */
    private String targetName;
    /**
     * 操作字段    例: customer
     */
    private String field;
    /**
     * 操作字段的名字     例: 客户
     */
    private String fieldName;
    /**
     * 工作性质
     */
    private String workType;
    /**
     * 工作样式
     */
    private String workPattern;
    /**
     * 工作分类
     */
    private String workCategory;
    /**
     * 题头功能编号
     */
    private String workCode;
    /**
     * 工作内容
     */
    private Map<String, Object> workContent;
    /**
     * 扩展数据
     */
    private Map<String, Object> attachData;

    /**
     * Getters return fields as stored; the Long getters may return null, so unboxing one into a
     * primitive long throws a NullPointerException when the value was never set.
     */
    public Long getCreateDate() {
        return createDate;
    }

    public String getCreateDateStr() {
        return createDateStr;
    }

    public Long getUniqueId() {
        return uniqueId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getSource() {
        return source;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUserId() {
        return userId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getOperation() {
        return operation;
    }

    public String getOperationName() {
        return operationName;
    }

    public String getMode() {
        return mode;
    }

    public String getTarget() {
        return target;
    }

    public String getTargetName() {
        return targetName;
    }

    public String getField() {
        return field;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getWorkType() {
        return workType;
    }

    public String getWorkPattern() {
        return workPattern;
    }

    public String getWorkCategory() {
        return workCategory;
    }

    public String getWorkCode() {
        return workCode;
    }

    /**
     * Returns the stored map reference itself, so changes a caller makes through it also alter
     * this record's work content.
     */
    public Map<String, Object> getWorkContent() {
        return workContent;
    }

    /**
     * Like getWorkContent, this hands out the stored map itself rather than a copy.
     */
    public Map<String, Object> getAttachData() {
        return attachData;
    }

    /**
     * Setters assign the argument without validation; passing null clears the field.
     */
    public void setCreateDate(Long createDate) {
        this.createDate = createDate;
    }

    public void setCreateDateStr(String createDateStr) {
        this.createDateStr = createDateStr;
    }

    public void setUniqueId(Long uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public void setField(String field) {
        this.field = field;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setWorkType(String workType) {
        this.workType = workType;
    }

    public void setWorkPattern(String workPattern) {
        this.workPattern = workPattern;
    }

    public void setWorkCategory(String workCategory) {
        this.workCategory = workCategory;
    }

    public void setWorkCode(String workCode) {
        this.workCode = workCode;
    }

    /**
     * Keeps the caller's map reference, so later edits the caller makes to that map show up in
     * this record.
     */
    public void setWorkContent(Map<String, Object> workContent) {
        this.workContent = workContent;
    }

    /**
     * Works the same way as setWorkContent: the extension map is held by reference, and null is
     * accepted.
     */
    public void setAttachData(Map<String, Object> attachData) {
        this.attachData = attachData;
    }
}
