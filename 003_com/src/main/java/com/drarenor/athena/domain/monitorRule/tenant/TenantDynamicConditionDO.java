/*
 * Pairs one union config with a list held in orToTarget; @Data adds equals, hashCode and toString
 * over both fields, while the hand-written accessors stand in place of generated ones.
 */
package com.drarenor.athena.domain.monitorRule.tenant;

import java.util.List;

import lombok.Data;

@Data
public class TenantDynamicConditionDO {
    private DynamicConditionConfigDO union;
    private List<IntoDynamicConditionDO> orToTarget;

    public DynamicConditionConfigDO getUnion() {
        return union;
    }

    public void setUnion(DynamicConditionConfigDO union) {
        this.union = union;
    }

    /**
     * Returns the stored list itself, so changes made through it show here.
     */
    public List<IntoDynamicConditionDO> getOrToTarget() {
        return orToTarget;
    }

    public void setOrToTarget(List<IntoDynamicConditionDO> orToTarget) {
        this.orToTarget = orToTarget;
    }

}
