/*
 * Groups one project card id with four lists of Long ids, as a mutable bean whose equals, hashCode
 * and toString cover all five fields. The lists are stored by reference and compared element by
 * element in order, so the same ids in a different order make two instances unequal.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import java.util.List;

import lombok.Data;

@Data
public class PtmProjectBusinessDTO {

    /**
     * May be null, and a null card id equals only another null card id.
     */
    private Long projectCardId;

    /**
     * The setter stores the caller's list itself, so later additions to that list change this
     * object's contents, hash and string form.
     */
    private List<Long> projectIdList;

    private List<Long> workItemIdList;

    private List<Long> backlogIdList;

    private List<Long> activityIdList;

    public Long getProjectCardId() {
        return this.projectCardId;
    }

    public List<Long> getProjectIdList() {
        return this.projectIdList;
    }

    public List<Long> getWorkItemIdList() {
        return this.workItemIdList;
    }

    public List<Long> getBacklogIdList() {
        return this.backlogIdList;
    }

    public List<Long> getActivityIdList() {
        return this.activityIdList;
    }

    public void setProjectCardId(final Long projectCardId) {
        this.projectCardId = projectCardId;
    }

    public void setProjectIdList(final List<Long> projectIdList) {
        this.projectIdList = projectIdList;
    }

    public void setWorkItemIdList(final List<Long> workItemIdList) {
        this.workItemIdList = workItemIdList;
    }

    public void setBacklogIdList(final List<Long> backlogIdList) {
        this.backlogIdList = backlogIdList;
    }

    public void setActivityIdList(final List<Long> activityIdList) {
        this.activityIdList = activityIdList;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof PtmProjectBusinessDTO)) return false;
        final PtmProjectBusinessDTO other = (PtmProjectBusinessDTO) o;
        if (!other.canEqual(this)) return false;
        final Object this$projectCardId = this.getProjectCardId();
        final Object other$projectCardId = other.getProjectCardId();
        if (this$projectCardId == null ? other$projectCardId != null : !this$projectCardId.equals(other$projectCardId))
            return false;
        final Object this$projectIdList = this.getProjectIdList();
        final Object other$projectIdList = other.getProjectIdList();
        // List.equals needs the same size and equal elements at each index, so [1, 2] and [2, 1]
        // differ. An empty list and a null list are also unequal.
        if (this$projectIdList == null ? other$projectIdList != null : !this$projectIdList.equals(other$projectIdList))
            return false;
        final Object this$workItemIdList = this.getWorkItemIdList();
        final Object other$workItemIdList = other.getWorkItemIdList();
        if (this$workItemIdList == null ? other$workItemIdList != null : !this$workItemIdList.equals(other$workItemIdList))
            return false;
        final Object this$backlogIdList = this.getBacklogIdList();
        final Object other$backlogIdList = other.getBacklogIdList();
        if (this$backlogIdList == null ? other$backlogIdList != null : !this$backlogIdList.equals(other$backlogIdList))
            return false;
        final Object this$activityIdList = this.getActivityIdList();
        final Object other$activityIdList = other.getActivityIdList();
        if (this$activityIdList == null ? other$activityIdList != null : !this$activityIdList.equals(other$activityIdList))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof PtmProjectBusinessDTO;
    }

    @Override
    public int hashCode() {
        // Each list adds its own order-sensitive hash. An empty list hashes to 1 while a null list
        // adds 43, which matches equals keeping those two cases apart. Since the lists are shared
        // and mutable, an instance used as a HashMap key must not have its lists altered while it
        // is stored.
        final int PRIME = 59;
        int result = 1;
        final Object $projectCardId = this.getProjectCardId();
        result = result * PRIME + ($projectCardId == null ? 43 : $projectCardId.hashCode());
        final Object $projectIdList = this.getProjectIdList();
        result = result * PRIME + ($projectIdList == null ? 43 : $projectIdList.hashCode());
        final Object $workItemIdList = this.getWorkItemIdList();
        result = result * PRIME + ($workItemIdList == null ? 43 : $workItemIdList.hashCode());
        final Object $backlogIdList = this.getBacklogIdList();
        result = result * PRIME + ($backlogIdList == null ? 43 : $backlogIdList.hashCode());
        final Object $activityIdList = this.getActivityIdList();
        result = result * PRIME + ($activityIdList == null ? 43 : $activityIdList.hashCode());
        return result;
    }

    public String toString() {
        // Lists print in their bracketed form, such as [1, 2], and null lists print as null.
        return "PtmProjectBusinessDTO(projectCardId=" + this.getProjectCardId() + ", projectIdList=" + this.getProjectIdList() + ", workItemIdList=" + this.getWorkItemIdList() + ", backlogIdList=" + this.getBacklogIdList() + ", activityIdList=" + this.getActivityIdList() + ")";
    }

}
