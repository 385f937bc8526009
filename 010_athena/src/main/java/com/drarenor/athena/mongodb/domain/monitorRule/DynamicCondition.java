/*
 * Models one node of a condition tree: left and right operands with their value types, an
 * operator, a type and child conditions; Lombok setters return the node so calls can be chained.
 */
package com.drarenor.athena.mongodb.domain.monitorRule;

import cn.hutool.core.collection.CollUtil;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 動態條件
 */
@Data
@Accessors(chain = true)
public class DynamicCondition {
    private String type;

    private String left;

    private String leftValueType;

    /**
     * 運算子
     */
    private String op;

    private String right;

    private String rightValueType;

    private List<DynamicCondition> items;

    public void addItem(DynamicCondition item) {
        // Items stays null until the first add, and a null or empty list is replaced by a new one
        // before adding.
        if (CollUtil.isEmpty(this.items)) {
            this.items = new ArrayList<>();
        }
        this.items.add(item);
    }

}
