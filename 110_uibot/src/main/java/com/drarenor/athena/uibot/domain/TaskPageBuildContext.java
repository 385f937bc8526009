package com.drarenor.athena.uibot.domain;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import lombok.Data;

import java.util.List;

/**
   任务页面生成上层组件时需要参考的其他组件信息
 */
@Data
public class TaskPageBuildContext {
    /**
     * 输入项目
     */
    private DynamicForm dynamicForm;
    /**
     * 查询项目
     */
    private QueryResultSet queryResultSet;
    /**
     * 主查询activity定义
     */
    private TaskPageDefine mainQueryDTO;

    /**
     * 其余组件信息
     */
    private List<TaskPageDefine> pageDefines;

    /**
     * 流程context
     */
    private ExecuteContext executeContext;

    /**
     * 上层组件类型
     */
    private String parentComponentType;


}
