/*
 * Holds the filter conditions for paging solution plans.
 */
package com.drarenor.athena.dto.assembly.solution;

import java.util.List;

import lombok.Data;

/**
 * 解决方案分页查询条件
 */
@Data
public class SolutionPlanPageQo {
    //名称关键字
    private String searchContent;
    /**
     * The three filters below narrow the results by assembly types, category and solution states.
     */
    private List<String> assemblyTypeList;
    private String category;
    private List<String> solutionStateList;
}
