/*
 * Models a table component with filters, operations and a list of ArrayGroupPrototype entries,
 * which it exposes as its children through ContainComponent. Equality compares only these three
 * fields.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl.component;

import com.drarenor.athena.athena_deployer_service.domain.dsl.ArrayGroupPrototype;
import com.drarenor.athena.athena_deployer_service.domain.dsl.FilterDTO;
import com.drarenor.athena.athena_deployer_service.domain.dsl.OperationDTO;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 表格组件
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class ArrayComponent extends AbstractComponent implements ContainComponent<ArrayGroupPrototype> {

    /**
     * 过滤器条件
     */
    private List<FilterDTO> filters;

    /**
     * 操作
     */
    private List<OperationDTO> operations;

    /**
     * 子组件列表
     */
    private List<ArrayGroupPrototype> groupPrototype;

    /**
     * Kept out of JSON so the children are written once, under groupPrototype, and not again as
     * subComponents.
     */
    @Override
    @JsonIgnore
    public List<ArrayGroupPrototype> getSubComponents() {
        // Returns the groupPrototype list itself, so edits through either getter are shared; null
        // when unset.
        return groupPrototype;
    }
}
