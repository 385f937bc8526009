/*
 * Holds one nested indicator node with its direction and its own children, so a TBBTargetTree can
 * branch to any depth.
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
public class TBBTreeNode {

    /**
     * 指标id
     */
    private String IndicatorKey;
    /**
     * 指标名
     */
    private String nodeName;
    /**
     * 状态 UP、DOWN
     */
    private String direction;
    /**
     * 子节点
     */
    private List<TBBTreeNode> children;

    /**
     * Named explicitly so fastjson writes the key as IndicatorKey, the same key TBBTargetTree
     * uses, rather than the getter-derived indicatorKey.
     */
    @JSONField(name = "IndicatorKey")
    public String getIndicatorKey() {
        return IndicatorKey;
    }
}
