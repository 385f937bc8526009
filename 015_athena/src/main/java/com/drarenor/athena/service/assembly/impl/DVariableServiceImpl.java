/*
 * Loads variable definition trees from the varDefinition collection, matching a model by the value
 * field of its stored node, and converts them into tree DTOs or map nodes. The list methods call
 * the single-code lookup once per code, drop codes that match nothing, and keep the input order.
 */
package com.drarenor.athena.service.assembly.impl;

import com.drarenor.athena.convertor.assembly.VariableConverter;
import com.drarenor.athena.convertor.assembly.VariableConverterImpl;
import com.drarenor.athena.dto.assembly.variable.VarDefMapNode;
import com.drarenor.athena.dto.assembly.variable.VarDefNode;
import com.drarenor.athena.dto.assembly.variable.VarTreeNodeDTO;
import com.drarenor.athena.mongodb.repository.MongoPrimaryRepositoryDecorator;
import com.drarenor.athena.service.assembly.DVariableService;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

/**
 * 变量模型：每个模型是一棵变量定义树，根节点的 value 为模型编码，存于 varDefinition 集合
 */
@Service
@RequiredArgsConstructor
public class DVariableServiceImpl implements DVariableService {

    private static final String COLLECTION = "varDefinition";

    /**
     * A directly constructed converter, shared by every call.
     */
    private static final VariableConverter CONVERTER = new VariableConverterImpl();

    private final MongoPrimaryRepositoryDecorator mongoPrimaryRepositoryDecorator;

    @Override
    public List<VarTreeNodeDTO> queryVariableTree(List<String> modelNames) {
        // Null results for unmatched names are filtered out before conversion, so the tree list
        // can be shorter than modelNames.
        return CONVERTER.listNodeToDto(modelNames.stream()
                .map(this::resolveVarDefList)
                .filter(Objects::nonNull)
                .collect(Collectors.toList()));
    }

    @Override
    public VarDefMapNode resolveVarDef(String varModelCode) {
        // Hands the raw lookup result to the converter, including null for an unknown code.
        return CONVERTER.toMapNode(resolveVarDefList(varModelCode));
    }

    @Override
    public List<VarDefMapNode> resolveVarDef(List<String> varModelCodes) {
        // Each code is resolved by its own query; codes whose result is null are dropped.
        return varModelCodes.stream()
                .map(this::resolveVarDef)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    @Override
    public VarDefNode resolveVarDefList(String varModelCode) {
        // findOne returns the first document whose value field equals the code; each call runs one
        // query.
        return mongoPrimaryRepositoryDecorator.findOne(new Query(Criteria.where("value").is(varModelCode)), VarDefNode.class, COLLECTION);
    }
}
