package com.drarenor.athena.knowledgegraph.task.model;

/**
 * Mapping input kinds; CASE pairs with the SwitchConst naming suffixes.
 */
public enum ActionParamTypeEnum {
    // 拉取
    PULLING,
    // 条件
    CASE,
    // 流程栏位
    PARAM,
    // 常数
    CONSTANT,
    // 系统参数
    SYSPARAM,
    //多路径带入引用
    MULTIPATH
}
