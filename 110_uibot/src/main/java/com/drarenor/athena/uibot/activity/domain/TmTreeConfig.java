/*
 * Groups the settings of one tree: a target string, TmQueryAction data sources keyed by name, a
 * list of TmAction submit actions, TreeFieldConfig entries, a maximum level and three Boolean
 * switches. It is a mutable bean whose getters and setters pass references through unchanged. Its
 * generated equals, hashCode and toString cover all eight fields through the getters. Because
 * dataSources holds TmQueryAction values, these methods also call into each query action's own
 * equals, hashCode and toString.
 */
package com.drarenor.athena.uibot.activity.domain;

import java.util.List;
import java.util.Map;

public class TmTreeConfig {

    private String applyTo;
    /**
     * As a Map it compares by entry set, whatever its iteration order. Two maps holding the same
     * name-to-action pairs are equal even if one is a HashMap and the other a TreeMap.
     */
    private Map<String, TmQueryAction> dataSources;
    private List<TmAction> submitActions;
    private Boolean notRequest;
    private Boolean editable;
    /**
     * Kept as an Integer, so null and 0 are different values here for equals and hashCode.
     */
    private Integer maxLevel;
    private List<TreeFieldConfig> fieldConfig;
    private Boolean dragDisable;

    public String getApplyTo() {
        return this.applyTo;
    }

    /**
     * Returns the live map. Putting or removing entries through it changes this config's hashCode,
     * which matters if the config is held in a hash-based collection.
     */
    public Map<String, TmQueryAction> getDataSources() {
        return this.dataSources;
    }

    public List<TmAction> getSubmitActions() {
        return this.submitActions;
    }

    public Boolean getNotRequest() {
        return this.notRequest;
    }

    public Boolean getEditable() {
        return this.editable;
    }

    public Integer getMaxLevel() {
        return this.maxLevel;
    }

    public List<TreeFieldConfig> getFieldConfig() {
        return this.fieldConfig;
    }

    public Boolean getDragDisable() {
        return this.dragDisable;
    }

    public void setApplyTo(final String applyTo) {
        this.applyTo = applyTo;
    }

    public void setDataSources(final Map<String, TmQueryAction> dataSources) {
        this.dataSources = dataSources;
    }

    public void setSubmitActions(final List<TmAction> submitActions) {
        this.submitActions = submitActions;
    }

    public void setNotRequest(final Boolean notRequest) {
        this.notRequest = notRequest;
    }

    public void setEditable(final Boolean editable) {
        this.editable = editable;
    }

    public void setMaxLevel(final Integer maxLevel) {
        this.maxLevel = maxLevel;
    }

    public void setFieldConfig(final List<TreeFieldConfig> fieldConfig) {
        this.fieldConfig = fieldConfig;
    }

    public void setDragDisable(final Boolean dragDisable) {
        this.dragDisable = dragDisable;
    }

    /**
     * Compares the eight fields in declaration order and returns false at the first mismatch. Two
     * nulls match, null never matches a value, and the collection fields follow the List and Map
     * equality rules.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof TmTreeConfig)) return false;
        final TmTreeConfig other = (TmTreeConfig) o;
        // Delegating to the other object's canEqual keeps equality symmetric across subclasses
        // that narrow it.
        if (!other.canEqual((Object) this)) return false;
        final Object this$applyTo = this.getApplyTo();
        final Object other$applyTo = other.getApplyTo();
        if (this$applyTo == null ? other$applyTo != null : !this$applyTo.equals(other$applyTo)) return false;
        final Object this$dataSources = this.getDataSources();
        final Object other$dataSources = other.getDataSources();
        if (this$dataSources == null ? other$dataSources != null : !this$dataSources.equals(other$dataSources))
            return false;
        final Object this$submitActions = this.getSubmitActions();
        final Object other$submitActions = other.getSubmitActions();
        if (this$submitActions == null ? other$submitActions != null : !this$submitActions.equals(other$submitActions))
            return false;
        final Object this$notRequest = this.getNotRequest();
        final Object other$notRequest = other.getNotRequest();
        if (this$notRequest == null ? other$notRequest != null : !this$notRequest.equals(other$notRequest))
            return false;
        final Object this$editable = this.getEditable();
        final Object other$editable = other.getEditable();
        if (this$editable == null ? other$editable != null : !this$editable.equals(other$editable)) return false;
        final Object this$maxLevel = this.getMaxLevel();
        final Object other$maxLevel = other.getMaxLevel();
        if (this$maxLevel == null ? other$maxLevel != null : !this$maxLevel.equals(other$maxLevel)) return false;
        final Object this$fieldConfig = this.getFieldConfig();
        final Object other$fieldConfig = other.getFieldConfig();
        if (this$fieldConfig == null ? other$fieldConfig != null : !this$fieldConfig.equals(other$fieldConfig))
            return false;
        final Object this$dragDisable = this.getDragDisable();
        final Object other$dragDisable = other.getDragDisable();
        if (this$dragDisable == null ? other$dragDisable != null : !this$dragDisable.equals(other$dragDisable))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof TmTreeConfig;
    }

    /**
     * Each step computes result*59 plus the field's hash, or 43 when the field is null. With only
     * editable set to TRUE, the steps are 102, 6061, 357642, then 21100921 after notRequest, then
     * 21100921*59+1231 = 1244955570. The next multiplication overflows int and wraps.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $applyTo = this.getApplyTo();
        result = result * PRIME + ($applyTo == null ? 43 : $applyTo.hashCode());
        final Object $dataSources = this.getDataSources();
        result = result * PRIME + ($dataSources == null ? 43 : $dataSources.hashCode());
        final Object $submitActions = this.getSubmitActions();
        result = result * PRIME + ($submitActions == null ? 43 : $submitActions.hashCode());
        final Object $notRequest = this.getNotRequest();
        result = result * PRIME + ($notRequest == null ? 43 : $notRequest.hashCode());
        final Object $editable = this.getEditable();
        result = result * PRIME + ($editable == null ? 43 : $editable.hashCode());
        final Object $maxLevel = this.getMaxLevel();
        result = result * PRIME + ($maxLevel == null ? 43 : $maxLevel.hashCode());
        final Object $fieldConfig = this.getFieldConfig();
        result = result * PRIME + ($fieldConfig == null ? 43 : $fieldConfig.hashCode());
        final Object $dragDisable = this.getDragDisable();
        result = result * PRIME + ($dragDisable == null ? 43 : $dragDisable.hashCode());
        return result;
    }

    /**
     * Prints the data source map through Map.toString, which expands every TmQueryAction value in
     * full.
     */
    public String toString() {
        return "TmTreeConfig(applyTo=" + this.getApplyTo() + ", dataSources=" + this.getDataSources() + ", submitActions=" + this.getSubmitActions() + ", notRequest=" + this.getNotRequest() + ", editable=" + this.getEditable() + ", maxLevel=" + this.getMaxLevel() + ", fieldConfig=" + this.getFieldConfig() + ", dragDisable=" + this.getDragDisable() + ")";
    }

}
