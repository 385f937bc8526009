/*
 * Describes an array component built from filters, operations and group prototypes, and exposes
 * the group prototypes as its children so that ComponentUtils.buildTree descends into them.
 */
package com.drarenor.athena.uibot.component.domain;

import com.drarenor.athena.uibot.activity.domain.FilterDTO;
import com.drarenor.athena.uibot.activity.domain.OperationDTO;
import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.Data;

import java.util.List;

/**
 * 阵列组件
 */
@Data
public class ArrayComponent extends AbstractComponent implements ContainComponent<ArrayGroupPrototype> {
    /** 过滤条件 */
    private List<FilterDTO> filters;
    /** 指令清单 */
    private List<OperationDTO> operations;
    /** 阵列组配置 */
    private List<ArrayGroupPrototype> groupPrototype;

    /**
     * JsonIgnore keeps this alias out of JSON, so groupPrototype is not written twice.
     */
    @Override
    @JsonIgnore
    public List<ArrayGroupPrototype> getSubComponents() {
        return groupPrototype;
    }
}
