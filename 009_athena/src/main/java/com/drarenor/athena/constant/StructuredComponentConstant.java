/*
 * Names seven structured component types as PascalCase strings and gathers all of them into one
 * list through getAll.
 */
package com.drarenor.athena.constant;

import cn.hutool.core.collection.ListUtil;

import java.util.List;

public class StructuredComponentConstant {

    /**
     * 结构化组件类型-项目
     */
    public final static String PROJECT = "Project";

    /**
     * 结构化组件类型-任务
     */
    public final static String TASK = "Task";

    /**
     * 结构化组件类型-监控规则
     */
    public final static String MONITORRULE = "MonitorRule";

    /**
     * 结构化组件类型-机制变量
     */
    public final static String MECHANISMVARIABLE = "MechanismVariable";

    /**
     * 结构化组件类型-基础数据项
     */
    public final static String BASEDATAENTRY = "BaseDataEntry";

    /**
     * 结构化组件类型-报表
     */
    public final static String REPORT = "Report";

    /**
     * 结构化组件类型-服务编排
     */
    public final static String SERVICECOMPOSITION = "ServiceComposition";

    /**
     * Builds a new list on each call with ListUtil.toList, in declaration order from Project to
     * ServiceComposition. A type constant added above is left out unless it is also added here.
     */
    public static List<String> getAll(){
        return ListUtil.toList(PROJECT, TASK, MONITORRULE, MECHANISMVARIABLE, BASEDATAENTRY, REPORT, SERVICECOMPOSITION);
    }

}
