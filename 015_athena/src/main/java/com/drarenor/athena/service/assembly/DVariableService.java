package com.drarenor.athena.service.assembly;

import com.drarenor.athena.dto.assembly.variable.VarDefMapNode;
import com.drarenor.athena.dto.assembly.variable.VarDefNode;
import com.drarenor.athena.dto.assembly.variable.VarTreeNodeDTO;

import java.util.List;

/**
 * Contract for turning variable models into definition nodes, either as trees or keyed map nodes.
 */
public interface DVariableService {

    /**
     * Builds the variable tree for the given model names.
     */
    List<VarTreeNodeDTO> queryVariableTree(List<String> modelNames);
    /**
     * resolve var model to var node
     */
    VarDefMapNode resolveVarDef(String varModelCode);

    /**
     * resolve var model list to var node
     */
    List<VarDefMapNode> resolveVarDef(List<String> varModelCodes);

    /**
     * resolve variable model and create variable node list
     */
    VarDefNode resolveVarDefList(String varModelCode);

}
