package com.drarenor.athena.dto.assembly.solution;

import lombok.Data;

/**
 * RSolution表中用于助手方案管理找组件查询的弹性字段集合
 */
@Data
public class RSolutionPlanPageQo {

    //名称关键字
    private String searchContent;


    //是否为弹性方案
    private Boolean isDynamic;

}
