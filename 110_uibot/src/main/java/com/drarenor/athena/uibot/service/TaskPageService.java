/*
 * Contract for building task and project cards and pages as DynamicForms, producing card abstracts
 * and titles, and parsing multi-task page lists. Every method takes an ExecuteContext first. Pages
 * can be built from an activity id, a TaskPageDefine, a TaskPageDefine plus a prefetched
 * QueryResultSet, or a raw page-definition Map. The two analysis methods take the page list as a
 * String and return PageDefine or DynamicForm lists.
 */
package com.drarenor.athena.uibot.service;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.support.atmc.domain.ActivityData;

import java.util.List;
import java.util.Map;

public interface TaskPageService {
    DynamicForm generateProjectCard(ExecuteContext context, ActivityData projectCardRequestEntity);

    DynamicForm generateTaskCard(ExecuteContext context, ActivityData taskCardRequestEntity);

    DynamicForm createPage(ExecuteContext context, String activityId);

    DynamicForm createPage(ExecuteContext context, TaskPageDefine taskPageDefine);

    DynamicForm createPageWithData(ExecuteContext context, TaskPageDefine taskPageDefine, QueryResultSet data);

    /**
     * Returns a raw Map, as do the project abstract and the error-aware variant, so callers read
     * keys without compile-time types; getCardTitle alone is typed Map<String, Object>.
     */
    Map getTaskCardAbstractStr(ExecuteContext context, ActivityData activity);

    Map<String, Object> getCardTitle(ExecuteContext context, ActivityData activity);

    Map getProjectCardAbstractStr(ExecuteContext context, ActivityData activity);

    public DynamicForm createManuaTaskPage(ExecuteContext context, String activityId);

    /**
     * 生成大模型的页面
     *
     * @param context
     * @param pageDefineJsonMap
     * @return
     */
    DynamicForm createSimplePage(ExecuteContext context, Map<String, Object> pageDefineJsonMap);

    /**
     * 解析多任务模式的任务编排
     *
     * @param context
     * @param pageList
     * @return
     */
    List<PageDefine> analysisDataUniformityPageDefine(ExecuteContext context, String pageList);

    /**
     * 解析多任务的任务执行过程中的指令
     *
     * @param context
     * @param pageList
     * @return
     */
    List<DynamicForm> analysisDataUniformityHistory(ExecuteContext context, String pageList);

    /**
     * 更新任务卡片状态
     *
     * @param context
     * @param activity
     * @param errorReason
     * @return
     */
    Map getUpToDateTaskCardAbstractStr(ExecuteContext context, ActivityData activity, String errorReason);
}
