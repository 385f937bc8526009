/*
 * Carries ten nullable identifier and status fields as a mutable bean, with getters, setters and
 * value-based equals, hashCode and toString over all ten fields. Two instances are equal only when
 * every field matches, and a null matches only another null. Any field added later must go into
 * equals, hashCode and toString alike, so that equal objects still hash the same.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import lombok.Data;

@Data
public class PtmDataFootPrintDTO {
    private String actId;
    /**
     * Integer wrapper, so an unset state stays null rather than 0, and equals treats null and 0 as
     * different values.
     */
    private Integer state;
    private String actTmpId;
    private String subTaskId;
    private String subTaskTmpId;
    /**
     * Boolean wrapper rather than a primitive, so the getter is named getException rather than
     * isException, and the value can be null as well as true or false.
     */
    private Boolean exception;
    private String tenantId;
    private String corpId;
    private String siteId;
    private String processSerialNumber;

    public String getActId() {
        return this.actId;
    }

    public Integer getState() {
        return this.state;
    }

    public String getActTmpId() {
        return this.actTmpId;
    }

    public String getSubTaskId() {
        return this.subTaskId;
    }

    public String getSubTaskTmpId() {
        return this.subTaskTmpId;
    }

    public Boolean getException() {
        return this.exception;
    }

    public String getTenantId() {
        return this.tenantId;
    }

    public String getCorpId() {
        return this.corpId;
    }

    public String getSiteId() {
        return this.siteId;
    }

    public String getProcessSerialNumber() {
        return this.processSerialNumber;
    }

    public void setActId(final String actId) {
        this.actId = actId;
    }

    public void setState(final Integer state) {
        this.state = state;
    }

    public void setActTmpId(final String actTmpId) {
        this.actTmpId = actTmpId;
    }

    public void setSubTaskId(final String subTaskId) {
        this.subTaskId = subTaskId;
    }

    public void setSubTaskTmpId(final String subTaskTmpId) {
        this.subTaskTmpId = subTaskTmpId;
    }

    public void setException(final Boolean exception) {
        this.exception = exception;
    }

    public void setTenantId(final String tenantId) {
        this.tenantId = tenantId;
    }

    public void setCorpId(final String corpId) {
        this.corpId = corpId;
    }

    public void setSiteId(final String siteId) {
        this.siteId = siteId;
    }

    public void setProcessSerialNumber(final String processSerialNumber) {
        this.processSerialNumber = processSerialNumber;
    }

    @Override
    public boolean equals(final Object o) {
        // The same reference returns true at once, before any field is read.
        if (o == this) return true;
        if (!(o instanceof PtmDataFootPrintDTO)) return false;
        final PtmDataFootPrintDTO other = (PtmDataFootPrintDTO) o;
        // Asks the other object whether it accepts this class. A subclass that overrides canEqual
        // can refuse, which keeps a.equals(b) and b.equals(a) in agreement across the hierarchy.
        if (!other.canEqual(this)) return false;
        final Object this$actId = this.getActId();
        final Object other$actId = other.getActId();
        // Each field check is null-safe: two nulls match, null against non-null fails, and
        // otherwise the field's own equals decides. The first mismatch returns false without
        // checking the later fields.
        if (this$actId == null ? other$actId != null : !this$actId.equals(other$actId)) return false;
        final Object this$state = this.getState();
        final Object other$state = other.getState();
        if (this$state == null ? other$state != null : !this$state.equals(other$state)) return false;
        final Object this$actTmpId = this.getActTmpId();
        final Object other$actTmpId = other.getActTmpId();
        if (this$actTmpId == null ? other$actTmpId != null : !this$actTmpId.equals(other$actTmpId)) return false;
        final Object this$subTaskId = this.getSubTaskId();
        final Object other$subTaskId = other.getSubTaskId();
        if (this$subTaskId == null ? other$subTaskId != null : !this$subTaskId.equals(other$subTaskId)) return false;
        final Object this$subTaskTmpId = this.getSubTaskTmpId();
        final Object other$subTaskTmpId = other.getSubTaskTmpId();
        if (this$subTaskTmpId == null ? other$subTaskTmpId != null : !this$subTaskTmpId.equals(other$subTaskTmpId))
            return false;
        final Object this$exception = this.getException();
        final Object other$exception = other.getException();
        if (this$exception == null ? other$exception != null : !this$exception.equals(other$exception)) return false;
        final Object this$tenantId = this.getTenantId();
        final Object other$tenantId = other.getTenantId();
        if (this$tenantId == null ? other$tenantId != null : !this$tenantId.equals(other$tenantId)) return false;
        final Object this$corpId = this.getCorpId();
        final Object other$corpId = other.getCorpId();
        if (this$corpId == null ? other$corpId != null : !this$corpId.equals(other$corpId)) return false;
        final Object this$siteId = this.getSiteId();
        final Object other$siteId = other.getSiteId();
        if (this$siteId == null ? other$siteId != null : !this$siteId.equals(other$siteId)) return false;
        final Object this$processSerialNumber = this.getProcessSerialNumber();
        final Object other$processSerialNumber = other.getProcessSerialNumber();
        if (this$processSerialNumber == null ? other$processSerialNumber != null : !this$processSerialNumber.equals(other$processSerialNumber))
            return false;
        return true;
    }

    /**
     * Returns true for this class and any subclass. Because equals calls it on the other object,
     * overriding it in a subclass is how that subclass opts out of equality with plain instances.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof PtmDataFootPrintDTO;
    }

    @Override
    public int hashCode() {
        // Folds each field into result as result * 59 + fieldHash, with 43 standing in for a null
        // field. Field order matters, so swapping two values usually changes the hash. With ten
        // fields the int arithmetic wraps on overflow, which is harmless for hashing. Because
        // every field has a setter, changing one after the object goes into a HashSet or becomes a
        // HashMap key changes its hash, and the entry can no longer be found.
        final int PRIME = 59;
        int result = 1;
        final Object $actId = this.getActId();
        // With actId null, the first step gives 1 * 59 + 43 = 102; a null state then gives 102 *
        // 59 + 43 = 6061.
        result = result * PRIME + ($actId == null ? 43 : $actId.hashCode());
        final Object $state = this.getState();
        result = result * PRIME + ($state == null ? 43 : $state.hashCode());
        final Object $actTmpId = this.getActTmpId();
        result = result * PRIME + ($actTmpId == null ? 43 : $actTmpId.hashCode());
        final Object $subTaskId = this.getSubTaskId();
        result = result * PRIME + ($subTaskId == null ? 43 : $subTaskId.hashCode());
        final Object $subTaskTmpId = this.getSubTaskTmpId();
        result = result * PRIME + ($subTaskTmpId == null ? 43 : $subTaskTmpId.hashCode());
        final Object $exception = this.getException();
        result = result * PRIME + ($exception == null ? 43 : $exception.hashCode());
        final Object $tenantId = this.getTenantId();
        result = result * PRIME + ($tenantId == null ? 43 : $tenantId.hashCode());
        final Object $corpId = this.getCorpId();
        result = result * PRIME + ($corpId == null ? 43 : $corpId.hashCode());
        final Object $siteId = this.getSiteId();
        result = result * PRIME + ($siteId == null ? 43 : $siteId.hashCode());
        final Object $processSerialNumber = this.getProcessSerialNumber();
        result = result * PRIME + ($processSerialNumber == null ? 43 : $processSerialNumber.hashCode());
        return result;
    }

    public String toString() {
        // Null fields print as the text null through string concatenation, and the exception flag
        // prints as true, false or null.
        return "PtmDataFootPrintDTO(actId=" + this.getActId() + ", state=" + this.getState() + ", actTmpId=" + this.getActTmpId() + ", subTaskId=" + this.getSubTaskId() + ", subTaskTmpId=" + this.getSubTaskTmpId() + ", exception=" + this.getException() + ", tenantId=" + this.getTenantId() + ", corpId=" + this.getCorpId() + ", siteId=" + this.getSiteId() + ", processSerialNumber=" + this.getProcessSerialNumber() + ")";
    }
}
