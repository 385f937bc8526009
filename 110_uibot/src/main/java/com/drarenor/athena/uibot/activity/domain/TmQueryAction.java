/*
 * Stores the settings of one query action as a mutable bean: a limit, flags, a list of
 * TmDataProcess steps, metadata fields, and links to further TmQueryAction objects through left
 * and rightList, so actions can form a tree. Getters and setters hand the stored references back
 * and forth unchanged. Equals, hashCode and toString all read every field declared here through
 * the getters, and they recurse into left and rightList.
 */
package com.drarenor.athena.uibot.activity.domain;

import com.drarenor.athena.uibot.metadata.domain.MetadataField;

import java.util.List;

public class TmQueryAction extends TmActionBase {

    private Integer limit;
    private Boolean notArray;
    private List<TmDataProcess> dataProcessors;
    /**
     * Starts as Boolean.FALSE while the other fields start null. A setter can still store null,
     * and null and false then count as different values in equals and hashCode.
     */
    private Boolean override = false;
    /**
     * Equals, hashCode and toString descend into left and into each element of rightList. The
     * links must therefore end somewhere; an action set as its own left would recurse until the
     * stack overflows.
     */
    private TmQueryAction left;
    private List<TmQueryAction> rightList;
    private List<MetadataField> metadataFields;

    public Integer getLimit() {
        return this.limit;
    }

    public Boolean getNotArray() {
        return this.notArray;
    }

    public List<TmDataProcess> getDataProcessors() {
        return this.dataProcessors;
    }

    public Boolean getOverride() {
        return this.override;
    }

    public TmQueryAction getLeft() {
        return this.left;
    }

    public List<TmQueryAction> getRightList() {
        return this.rightList;
    }

    public List<MetadataField> getMetadataFields() {
        return this.metadataFields;
    }

    public void setLimit(final Integer limit) {
        this.limit = limit;
    }

    public void setNotArray(final Boolean notArray) {
        this.notArray = notArray;
    }

    public void setDataProcessors(final List<TmDataProcess> dataProcessors) {
        this.dataProcessors = dataProcessors;
    }

    public void setOverride(final Boolean override) {
        this.override = override;
    }

    public void setLeft(final TmQueryAction left) {
        this.left = left;
    }

    public void setRightList(final List<TmQueryAction> rightList) {
        this.rightList = rightList;
    }

    public void setMetadataFields(final List<MetadataField> metadataFields) {
        this.metadataFields = metadataFields;
    }

    /**
     * Compares the seven fields declared here in declaration order, null-safely, and returns false
     * at the first mismatch. Nothing inherited from TmActionBase is consulted. The list fields
     * compare element by element in order through List.equals.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof TmQueryAction)) return false;
        final TmQueryAction other = (TmQueryAction) o;
        // Asking the other object's canEqual keeps equality symmetric. A subclass that narrows
        // canEqual to its own type refuses a match with a plain TmQueryAction from either side.
        if (!other.canEqual((Object) this)) return false;
        final Object this$limit = this.getLimit();
        final Object other$limit = other.getLimit();
        if (this$limit == null ? other$limit != null : !this$limit.equals(other$limit)) return false;
        final Object this$notArray = this.getNotArray();
        final Object other$notArray = other.getNotArray();
        if (this$notArray == null ? other$notArray != null : !this$notArray.equals(other$notArray)) return false;
        final Object this$dataProcessors = this.getDataProcessors();
        final Object other$dataProcessors = other.getDataProcessors();
        if (this$dataProcessors == null ? other$dataProcessors != null : !this$dataProcessors.equals(other$dataProcessors))
            return false;
        final Object this$override = this.getOverride();
        final Object other$override = other.getOverride();
        if (this$override == null ? other$override != null : !this$override.equals(other$override)) return false;
        final Object this$left = this.getLeft();
        final Object other$left = other.getLeft();
        if (this$left == null ? other$left != null : !this$left.equals(other$left)) return false;
        final Object this$rightList = this.getRightList();
        final Object other$rightList = other.getRightList();
        if (this$rightList == null ? other$rightList != null : !this$rightList.equals(other$rightList)) return false;
        final Object this$metadataFields = this.getMetadataFields();
        final Object other$metadataFields = other.getMetadataFields();
        if (this$metadataFields == null ? other$metadataFields != null : !this$metadataFields.equals(other$metadataFields))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof TmQueryAction;
    }

    /**
     * Folds each field as result*59 + fieldHash, using 43 for null, in the same order as equals.
     * For a fresh instance the steps are 1 -> 102 (limit) -> 6061 (notArray) -> 357642
     * (dataProcessors) -> 357642*59+1237 = 21102115 (override false, since Boolean.FALSE hashes to
     * 1237). Later steps wrap on int overflow.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $limit = this.getLimit();
        result = result * PRIME + ($limit == null ? 43 : $limit.hashCode());
        final Object $notArray = this.getNotArray();
        result = result * PRIME + ($notArray == null ? 43 : $notArray.hashCode());
        final Object $dataProcessors = this.getDataProcessors();
        result = result * PRIME + ($dataProcessors == null ? 43 : $dataProcessors.hashCode());
        final Object $override = this.getOverride();
        result = result * PRIME + ($override == null ? 43 : $override.hashCode());
        final Object $left = this.getLeft();
        result = result * PRIME + ($left == null ? 43 : $left.hashCode());
        final Object $rightList = this.getRightList();
        result = result * PRIME + ($rightList == null ? 43 : $rightList.hashCode());
        final Object $metadataFields = this.getMetadataFields();
        result = result * PRIME + ($metadataFields == null ? 43 : $metadataFields.hashCode());
        return result;
    }

    /**
     * Expands left and rightList in full through their own toString, so the text grows with the
     * depth and width of the action tree.
     */
    @Override
    public String toString() {
        return "TmQueryAction(limit=" + this.getLimit() + ", notArray=" + this.getNotArray() + ", dataProcessors=" + this.getDataProcessors() + ", override=" + this.getOverride() + ", left=" + this.getLeft() + ", rightList=" + this.getRightList() + ", metadataFields=" + this.getMetadataFields() + ")";
    }

}
