/*
 * Converts variable definition nodes between list form, map form and tree DTOs. The default
 * methods build on the abstract single-item and list conversions, and each returns null for a null
 * input.
 */
package com.drarenor.athena.convertor.assembly;

import com.drarenor.athena.dto.assembly.variable.VarDefMapNode;
import com.drarenor.athena.dto.assembly.variable.VarDefNode;
import com.drarenor.athena.dto.assembly.variable.VarTreeNodeDTO;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public interface VariableConverter {

    List<VarTreeNodeDTO> listNodeToDto(List<VarDefNode> result);

    List<VarTreeNodeDTO> toDto(List<VarDefMapNode> varDefMapNodes);

    VarTreeNodeDTO toDto(VarDefMapNode resolve);

    VarDefNode toDefNode(VarDefMapNode resolve);

    VarDefMapNode toMapNode(VarDefNode var);

    default List<VarTreeNodeDTO> toListDto(Map<String, VarDefMapNode> children) {
        // List.copyOf rejects null elements, so a map holding a null node throws
        // NullPointerException here.
        return children == null ? null : toDto(List.copyOf(children.values()));
    }

    default List<VarDefNode> toList(Map<String, VarDefMapNode> children) {
        return children == null ? null : children.values().stream().map(this::toDefNode).collect(Collectors.toList());
    }

    default Map<String, VarDefMapNode> toMap(List<VarDefNode> children) {
        if (children == null) {
            return null;
        }
        Map<String, VarDefMapNode> map = new LinkedHashMap<>();
        // Keys come from each child's value, in list order. Two children with the same value leave
        // one entry, which holds the later node at the first child's position.
        children.forEach(child -> map.put(child.getValue(), toMapNode(child)));
        return map;
    }
}
