/*
 * Holds one tenant's workbench setting: an id, the kind of setting, the page it applies to, and
 * two lists of condition entries, one current and one default. Each condition has names, a data
 * type, a source, time points, granularities, three flags and a list of scope entries. Plain
 * fields with hand-written getters and setters hold the data; no value is checked or defaulted, so
 * each field stays null until it is set.
 */
package com.drarenor.athena.knowledgegraph.sdk.meta.dto.response.thememap;

import java.util.List;

public class WorkbenchSettingRespDTO {

    private String id;
    private String tenantId;
    /**
     * Only the constants declared below are valid; Enum.valueOf matches the exact lowercase names,
     * so a string such as "Order" throws IllegalArgumentException.
     */
    private WSConfigType configType;
    private WSPageCode pageCode;

    public enum WSConfigType{
        order,
        filter,
        group;
    }
    public enum WSPageCode{
        task, project;
    }

    /**
     * condition and defaultCondition are separate lists of the same element type; nothing here
     * links them or keeps them in step, and either may be null or empty.
     */
    private List<WSConditionVO> condition;
    private List<WSConditionVO> defaultCondition;

    public enum Dimensionality{
        month, year;
    }
    public enum PointInTime{
        begin, end;
    }
    public enum SourceType{
        customer,system
    }

    /**
     * pointInTime and dimensionality are lists, so one condition can hold several values at once,
     * for example both begin and end, or both month and year.
     */
    public static class WSConditionVO {

        private String aliasName;
        private String aliasCode;
        private String dataType;
        private SourceType sourceType;
        private List<PointInTime> pointInTime;
        private List<Dimensionality> dimensionality;

        /**
         * These flags are Boolean objects, not primitives, so null means unset; unboxing it, as in
         * if (getEnable()), throws NullPointerException, while Boolean.TRUE.equals(getEnable())
         * treats null as false.
         */
        private Boolean defaultEffective;
        private Boolean enable;

        private Boolean defaultGroup;

        private List<ConditionScopeVO> conditionScope;

        public String getAliasName() {
            return aliasName;
        }

        public String getAliasCode() {
            return aliasCode;
        }

        public String getDataType() {
            return dataType;
        }

        public SourceType getSourceType() {
            return sourceType;
        }

        public List<PointInTime> getPointInTime() {
            return pointInTime;
        }

        public List<Dimensionality> getDimensionality() {
            return dimensionality;
        }

        public Boolean getDefaultEffective() {
            return defaultEffective;
        }

        public Boolean getEnable() {
            return enable;
        }

        public Boolean getDefaultGroup() {
            return defaultGroup;
        }

        public List<ConditionScopeVO> getConditionScope() {
            return conditionScope;
        }

        public void setAliasName(String aliasName) {
            this.aliasName = aliasName;
        }

        public void setAliasCode(String aliasCode) {
            this.aliasCode = aliasCode;
        }

        public void setDataType(String dataType) {
            this.dataType = dataType;
        }

        public void setSourceType(SourceType sourceType) {
            this.sourceType = sourceType;
        }

        /**
         * The list is stored by reference, not copied, so later changes to the caller's list show
         * through getPointInTime.
         */
        public void setPointInTime(List<PointInTime> pointInTime) {
            this.pointInTime = pointInTime;
        }

        public void setDimensionality(List<Dimensionality> dimensionality) {
            this.dimensionality = dimensionality;
        }

        public void setDefaultEffective(Boolean defaultEffective) {
            this.defaultEffective = defaultEffective;
        }

        public void setEnable(Boolean enable) {
            this.enable = enable;
        }

        public void setDefaultGroup(Boolean defaultGroup) {
            this.defaultGroup = defaultGroup;
        }

        public void setConditionScope(List<ConditionScopeVO> conditionScope) {
            this.conditionScope = conditionScope;
        }
    }

    /**
     * One scope entry inside a condition, made of four plain strings with no checks.
     */
    public static class ConditionScopeVO {
        private String appCode;
        private String name;
        private String fieldCode;
        private String code;

        public String getAppCode() {
            return appCode;
        }

        public String getName() {
            return name;
        }

        public String getFieldCode() {
            return fieldCode;
        }

        public String getCode() {
            return code;
        }

        public void setAppCode(String appCode) {
            this.appCode = appCode;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setFieldCode(String fieldCode) {
            this.fieldCode = fieldCode;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }


    public String getId() {
        return id;
    }

    public String getTenantId() {
        return tenantId;
    }

    public WSConfigType getConfigType() {
        return configType;
    }

    public WSPageCode getPageCode() {
        return pageCode;
    }

    public List<WSConditionVO> getCondition() {
        return condition;
    }

    public List<WSConditionVO> getDefaultCondition() {
        return defaultCondition;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setConfigType(WSConfigType configType) {
        this.configType = configType;
    }

    public void setPageCode(WSPageCode pageCode) {
        this.pageCode = pageCode;
    }

    /**
     * Like the nested setters, this keeps the caller's list itself, and getCondition returns that
     * same instance, so an edit through either reference changes this setting.
     */
    public void setCondition(List<WSConditionVO> condition) {
        this.condition = condition;
    }

    public void setDefaultCondition(List<WSConditionVO> defaultCondition) {
        this.defaultCondition = defaultCondition;
    }
}
