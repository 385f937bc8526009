/*
 * A variable definition tree with its children held in an ordered list.
 */
package com.drarenor.athena.dto.assembly.variable;

import java.util.List;

import lombok.Data;

/**
 * 变量定义节点（列表形式）
 */
@Data
public class VarDefNode {
    private String label;
    private String value;
    private String type;
    private String reference;
    private String valEvalExpr;
    private String fullPath;
    /**
     * Same fields as VarDefMapNode, but without valEvalRet and with children in a list.
     */
    private List<VarDefNode> children;
}
