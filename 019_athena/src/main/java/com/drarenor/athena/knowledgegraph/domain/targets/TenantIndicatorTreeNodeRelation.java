/*
 * Describes one edge of a tenant's indicator forest: an indicator, its parent and the indicator's
 * own attributes.
 */
package com.drarenor.athena.knowledgegraph.domain.targets;

import java.util.Map;
import java.util.Objects;

import javax.validation.constraints.NotEmpty;

import lombok.Data;
import lombok.ToString;

/**
 * 租戶指標關係型
 */
@ToString
@Data
public class TenantIndicatorTreeNodeRelation {
    @NotEmpty
    private String indicatorId; //全域唯一

    private String parentId;    //全域唯一

    //指標名稱
    private String name;

    //指標趨勢 up / down ...
    private String tendency;

    //特徵選取 : 指標特徵選取 Y/N
    private Boolean featureSelection;

    //單位 棵 / 件 ...[異動比較]
    private String unit;

    //指標群組 : 指標共用 UUID[目標比較]
    private String group;

    //擴充資訊
    private Map<String, Object> feature;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TenantIndicatorTreeNodeRelation that = (TenantIndicatorTreeNodeRelation) o;
        // Objects.equals treats two null parentIds as equal.
        return Objects.equals(indicatorId, that.indicatorId) && Objects.equals(parentId, that.parentId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(indicatorId, parentId);
    }

}
