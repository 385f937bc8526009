/*
 * Converts variable-definition trees between three shapes: VarDefNode, VarDefMapNode and the
 * VarTreeNodeDTO. A list of VarDefNode reaches DTO form by first becoming VarDefMapNode, so every
 * DTO is built by the single-node toDto. Child collections are handed to the interface's
 * toListDto, toList and toMap helpers. Each method here returns null when given null.
 */
package com.drarenor.athena.convertor.assembly;

import com.drarenor.athena.dto.assembly.variable.VarDefMapNode;
import com.drarenor.athena.dto.assembly.variable.VarDefNode;
import com.drarenor.athena.dto.assembly.variable.VarTreeNodeDTO;

import java.util.ArrayList;
import java.util.List;

public class VariableConverterImpl implements VariableConverter {

    @Override
    public List<VarTreeNodeDTO> listNodeToDto(List<VarDefNode> result) {
        if ( result == null ) {
            return null;
        }

        // The list is presized to the input and keeps the input order.
        List<VarTreeNodeDTO> list = new ArrayList<VarTreeNodeDTO>( result.size() );
        for ( VarDefNode varDefNode : result ) {
            // Each node goes VarDefNode to VarDefMapNode to DTO; a null element becomes a null
            // entry, because both toMapNode and toDto return null for null.
            list.add( toDto(toMapNode(varDefNode)) );
        }

        return list;
    }

    @Override
    public List<VarTreeNodeDTO> toDto(List<VarDefMapNode> varDefMapNodes) {
        if ( varDefMapNodes == null ) {
            return null;
        }

        List<VarTreeNodeDTO> list = new ArrayList<VarTreeNodeDTO>( varDefMapNodes.size() );
        for ( VarDefMapNode varDefMapNode : varDefMapNodes ) {
            list.add( toDto( varDefMapNode ) );
        }

        return list;
    }

    @Override
    public VarTreeNodeDTO toDto(VarDefMapNode resolve) {
        if ( resolve == null ) {
            return null;
        }

        VarTreeNodeDTO varTreeNodeDTO = new VarTreeNodeDTO();

        // The DTO keeps only label, value, type, full path and children; reference and valEvalExpr
        // are dropped, so a DTO cannot be turned back into a complete node.
        varTreeNodeDTO.setLabel( resolve.getLabel() );
        varTreeNodeDTO.setValue( resolve.getValue() );
        varTreeNodeDTO.setType( resolve.getType() );
        varTreeNodeDTO.setFullPath( resolve.getFullPath() );
        varTreeNodeDTO.setChildren( toListDto(resolve.getChildren()) );

        return varTreeNodeDTO;
    }

    @Override
    public VarDefNode toDefNode(VarDefMapNode resolve) {
        if ( resolve == null ) {
            return null;
        }

        VarDefNode varDefNode = new VarDefNode();

        varDefNode.setLabel( resolve.getLabel() );
        varDefNode.setValue( resolve.getValue() );
        varDefNode.setType( resolve.getType() );
        varDefNode.setReference( resolve.getReference() );
        // Unlike the DTO path, this copies all seven fields, matching toMapNode in the opposite
        // direction.
        varDefNode.setValEvalExpr( resolve.getValEvalExpr() );
        varDefNode.setFullPath( resolve.getFullPath() );
        varDefNode.setChildren( toList(resolve.getChildren()) );

        return varDefNode;
    }

    @Override
    public VarDefMapNode toMapNode(VarDefNode var) {
        if ( var == null ) {
            return null;
        }

        VarDefMapNode varDefMapNode = new VarDefMapNode();

        varDefMapNode.setLabel( var.getLabel() );
        varDefMapNode.setValue( var.getValue() );
        varDefMapNode.setType( var.getType() );
        varDefMapNode.setReference( var.getReference() );
        varDefMapNode.setValEvalExpr( var.getValEvalExpr() );
        varDefMapNode.setFullPath( var.getFullPath() );
        // Children go through toMap here and back through toList in toDefNode, so a round trip
        // keeps the tree only if those two helpers agree.
        varDefMapNode.setChildren( toMap(var.getChildren()) );

        return varDefMapNode;
    }
}
