package com.drarenor.athena.uibot.designering.service;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.domain.ShowMetadata;

/**
 * @Description 此接口用于页面请求，
 */
public interface DesignerPageBuilder<T extends PageDefine> {

    /**
     * 获取pageType
     * @return
     */
    String supportKey();

    /**
     * create page 并获取指定数据源的数据
     * @param executeContext 执行上下文
     * @param queryResultSet 数据容器
     * @param pageDefine 页面定义
     * @return
     */
    DynamicForm createPage(ExecuteContext executeContext, QueryResultSet queryResultSet, T pageDefine);

    /**
     * 基于数据结构信息，构建show元信息
     * @param executeContext 执行上下文
     * @param pageDefine 页面定义
     * @return
     */
    ShowMetadata createShowMetadata(ExecuteContext executeContext, PageDefine pageDefine);
}
