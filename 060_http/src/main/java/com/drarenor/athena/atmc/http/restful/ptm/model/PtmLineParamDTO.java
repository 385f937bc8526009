/*
 * Bundles a free-form map from String keys to Object values with two Long ids. It can be built
 * with the builder or either constructor, and it compares by value over all three fields.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import java.util.Map;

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
public class PtmLineParamDTO {
    /**
     * Kept by reference: the setter stores the caller's map and the getter returns that same map.
     * Later changes the caller makes to it therefore show up here, including in equals, hashCode
     * and toString.
     */
    private Map<String, Object> data;
    private Long backlogId;
    private Long taskUid;

    public void setData(final Map<String, Object> data) {
        this.data = data;
    }

    public void setBacklogId(final Long backlogId) {
        this.backlogId = backlogId;
    }

    public void setTaskUid(final Long taskUid) {
        this.taskUid = taskUid;
    }

    public Map<String, Object> getData() {
        return this.data;
    }

    public Long getBacklogId() {
        return this.backlogId;
    }

    public Long getTaskUid() {
        return this.taskUid;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof PtmLineParamDTO)) return false;
        final PtmLineParamDTO other = (PtmLineParamDTO) o;
        if (!other.canEqual(this)) return false;
        final Object this$data = this.getData();
        final Object other$data = other.getData();
        // Map equality compares entries regardless of insertion order, so two maps holding the
        // same keys and values match even if they were filled differently. A null map never equals
        // an empty one.
        if (this$data == null ? other$data != null : !this$data.equals(other$data)) return false;
        final Object this$backlogId = this.getBacklogId();
        final Object other$backlogId = other.getBacklogId();
        if (this$backlogId == null ? other$backlogId != null : !this$backlogId.equals(other$backlogId)) return false;
        final Object this$taskUid = this.getTaskUid();
        final Object other$taskUid = other.getTaskUid();
        if (this$taskUid == null ? other$taskUid != null : !this$taskUid.equals(other$taskUid)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof PtmLineParamDTO;
    }

    @Override
    public int hashCode() {
        // All three fields null gives 357642: 1 * 59 + 43 = 102, then 102 * 59 + 43 = 6061, then
        // 6061 * 59 + 43 = 357642. The map's hash is the sum of its entry hashes, so it changes
        // whenever the shared map is modified.
        final int PRIME = 59;
        int result = 1;
        final Object $data = this.getData();
        result = result * PRIME + ($data == null ? 43 : $data.hashCode());
        final Object $backlogId = this.getBacklogId();
        result = result * PRIME + ($backlogId == null ? 43 : $backlogId.hashCode());
        final Object $taskUid = this.getTaskUid();
        result = result * PRIME + ($taskUid == null ? 43 : $taskUid.hashCode());
        return result;
    }

    public String toString() {
        return "PtmLineParamDTO(data=" + this.getData() + ", backlogId=" + this.getBacklogId() + ", taskUid=" + this.getTaskUid() + ")";
    }

}
