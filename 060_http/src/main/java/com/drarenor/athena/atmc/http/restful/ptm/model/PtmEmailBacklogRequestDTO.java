/*
 * Holds a work item id together with a performer id, a performer name and a tenant id. It can be
 * created through a builder, an empty constructor or an all-arguments constructor, and it compares
 * by value over all four fields. The all-arguments constructor takes the fields in declaration
 * order, so reordering the fields changes the parameter order for every positional caller.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class PtmEmailBacklogRequestDTO {
    /**
     * Long wrapper, so a missing id stays null. Equality goes through Long.equals, so a Long never
     * equals an Integer holding the same number.
     */
    private Long workItemId;
    private String performerId;
    private String performerName;
    private String tenantId;

    public void setWorkItemId(final Long workItemId) {
        this.workItemId = workItemId;
    }

    public void setPerformerId(final String performerId) {
        this.performerId = performerId;
    }

    public void setPerformerName(final String performerName) {
        this.performerName = performerName;
    }

    public void setTenantId(final String tenantId) {
        this.tenantId = tenantId;
    }

    public Long getWorkItemId() {
        return this.workItemId;
    }

    public String getPerformerId() {
        return this.performerId;
    }

    public String getPerformerName() {
        return this.performerName;
    }

    public String getTenantId() {
        return this.tenantId;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof PtmEmailBacklogRequestDTO)) return false;
        final PtmEmailBacklogRequestDTO other = (PtmEmailBacklogRequestDTO) o;
        // Lets a subclass decline equality with this class, so that equals stays symmetric.
        if (!other.canEqual(this)) return false;
        final Object this$workItemId = this.getWorkItemId();
        final Object other$workItemId = other.getWorkItemId();
        // Null-safe comparison: two nulls match, null against a value fails, and otherwise
        // Long.equals or String.equals decides.
        if (this$workItemId == null ? other$workItemId != null : !this$workItemId.equals(other$workItemId))
            return false;
        final Object this$performerId = this.getPerformerId();
        final Object other$performerId = other.getPerformerId();
        if (this$performerId == null ? other$performerId != null : !this$performerId.equals(other$performerId))
            return false;
        final Object this$performerName = this.getPerformerName();
        final Object other$performerName = other.getPerformerName();
        if (this$performerName == null ? other$performerName != null : !this$performerName.equals(other$performerName))
            return false;
        final Object this$tenantId = this.getTenantId();
        final Object other$tenantId = other.getTenantId();
        if (this$tenantId == null ? other$tenantId != null : !this$tenantId.equals(other$tenantId)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof PtmEmailBacklogRequestDTO;
    }

    @Override
    public int hashCode() {
        // With all four fields null, the hash runs 1, 102, 6061, 357642 and ends at 21100921, each
        // step being result * 59 + 43. Mutating a field after the object is stored in a hash-based
        // collection leaves it in the wrong bucket.
        final int PRIME = 59;
        int result = 1;
        final Object $workItemId = this.getWorkItemId();
        result = result * PRIME + ($workItemId == null ? 43 : $workItemId.hashCode());
        final Object $performerId = this.getPerformerId();
        result = result * PRIME + ($performerId == null ? 43 : $performerId.hashCode());
        final Object $performerName = this.getPerformerName();
        result = result * PRIME + ($performerName == null ? 43 : $performerName.hashCode());
        final Object $tenantId = this.getTenantId();
        result = result * PRIME + ($tenantId == null ? 43 : $tenantId.hashCode());
        return result;
    }

    public String toString() {
        // Concatenation prints null for any unset field rather than throwing.
        return "PtmEmailBacklogRequestDTO(workItemId=" + this.getWorkItemId() + ", performerId=" + this.getPerformerId() + ", performerName=" + this.getPerformerName() + ", tenantId=" + this.getTenantId() + ")";
    }

}
