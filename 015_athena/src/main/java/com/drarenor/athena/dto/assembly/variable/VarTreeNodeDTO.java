/*
 * A node of a variable tree carrying only a label, value, type, path and children.
 */
package com.drarenor.athena.dto.assembly.variable;

import java.util.List;

import lombok.Data;

/**
 * 变量树节点
 */
@Data
public class VarTreeNodeDTO {
    private String label;
    private String value;
    private String type;
    private String fullPath;
    private List<VarTreeNodeDTO> children;
}
