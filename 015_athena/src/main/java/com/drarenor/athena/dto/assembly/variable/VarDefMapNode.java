/*
 * A variable definition tree whose children are keyed by variable value. Each node keeps its
 * evaluation expression and the result of that expression. toMap collapses the subtree into nested
 * maps of results.
 */
package com.drarenor.athena.dto.assembly.variable;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Data;

/**
 * 变量定义节点（Map形式），子节点以变量值为key
 */
@Data
public class VarDefMapNode {
    private String label;
    private String value;
    private String type;
    private String reference;
    private String valEvalExpr;
    /**
     * valEvalExpr 的解析结果
     */
    private Object valEvalRet;
    private String fullPath;
    private Map<String, VarDefMapNode> children;

    /**
     * 解析结果转为 Map：有子节点的取子节点 Map，否则取解析结果
     */
    public Map<String, Object> toMap() {
        // A LinkedHashMap keeps the children's iteration order. A node whose children is null
        // yields an empty map.
        Map<String, Object> map = new LinkedHashMap<>();
        if (children != null) {
            // A child with no children contributes its valEvalRet, and any other child recurses.
            // For example, children {a: leaf with result 1, b: {c: leaf with result 2}} gives
            // {a=1, b={c=2}}.
            children.forEach((key, child) -> map.put(key,
                    child.getChildren() == null || child.getChildren().isEmpty() ? child.getValEvalRet() : child.toMap()));
        }
        return map;
    }
}
