/*
 * Pairs a process variable name with the operations that apply under an overdue rule.
 */
package com.drarenor.athena.uibot.activity.domain;

import lombok.Data;

import java.util.List;

@Data
public class TmOverdueRule {
    //规则下的流程变量名
    private String processType;
    //规则下的操作详情集合
    List<TmOperation> operations;
}
