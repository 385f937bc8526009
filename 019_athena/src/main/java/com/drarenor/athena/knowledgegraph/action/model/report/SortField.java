/*
 * Carries one report sort rule: the model field, its order, an optional custom drag order and an
 * extra value.
 */
package com.drarenor.athena.knowledgegraph.action.model.report;

import java.util.List;

import lombok.Data;

@Data
public class SortField {

    /**
     * 欄位Id於模型上的對應id
     */
    private String field;

    /**
     * 排序方式
     */
    private Order order;

    /**
     * 自訂拖拉排序用
     */
    private List<String> orderCustom;

    /**
     * 排序拓充欄位，主要錄入日期欄位使用
     */
    private Object extra;
}
