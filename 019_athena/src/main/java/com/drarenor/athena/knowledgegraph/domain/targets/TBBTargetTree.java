/*
 * Describes one indicator tree for a tenant: the root indicator, its direction and number
 * formatting, and nested TBBTreeNode children. The operation field takes the
 * TBBTargetTreeOperationConst values, 1 to update or create and 2 to delete.
 */
package com.drarenor.athena.knowledgegraph.domain.targets;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TBBTargetTree {
    /**
     * 租户id
     */
    private String tenantId;
    /**
     * 情境id
     */
    private String treeId;
    /**
     * 操作 1:更新或创建 2:删除
     */
    private Integer operation;
    /**
     * 指标id
     */
    private String IndicatorKey;
    /**
     * 指标名称
     */
    private String nodeName;
    /**
     * 指高或降低 UP:向上 DOWN:向下
     */
    private String direction;

    /**
     * 格式化
     */
    private TBBTreeNodeFormatter formatter;
    /**
     * 子节点
     */
    private List<TBBTreeNode> children;

    @JSONField(name = "IndicatorKey")
    public String getIndicatorKey() {
        return IndicatorKey;
    }
}
