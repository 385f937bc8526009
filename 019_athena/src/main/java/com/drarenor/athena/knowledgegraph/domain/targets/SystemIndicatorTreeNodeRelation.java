/*
 * One node-to-parent link in an indicator tree, with display data such as name, unit, tendency and
 * group.
 */
package com.drarenor.athena.knowledgegraph.domain.targets;

import java.util.Objects;

import javax.validation.constraints.NotEmpty;

import lombok.Data;

@Data
public class SystemIndicatorTreeNodeRelation {
    /**
     * Validation rejects a null or empty indicatorId.
     */
    @NotEmpty
    private String indicatorId;
    private String parentId;
    private String name;
    private String tendency;
    private Boolean featureSelection;
    private String unit;
    private String group;

    /**
     * Lombok keeps these hand-written methods, so equality uses only indicatorId and parentId: two
     * relations differing just in name or unit are equal, and a HashSet keeps one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SystemIndicatorTreeNodeRelation that = (SystemIndicatorTreeNodeRelation) o;
        return Objects.equals(indicatorId, that.indicatorId) &&
                Objects.equals(parentId, that.parentId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(indicatorId, parentId);
    }
}
