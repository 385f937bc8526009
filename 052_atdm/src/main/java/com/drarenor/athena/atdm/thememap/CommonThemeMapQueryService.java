package com.drarenor.athena.atdm.thememap;

import com.drarenor.athena.atdm.action.dto.ActionInfo;
import com.drarenor.athena.atdm.activity.domain.TmActivity;
import com.drarenor.athena.atdm.datasource.domain.ExecuteContext;
import com.drarenor.athena.atdm.datasource.domain.SubmitExecuteContext;

/**
 * 通用主题地图查询服务
 */
public interface CommonThemeMapQueryService {
    /**
     * 根据上下文查询活动
     *
     * @param context 执行上下文
     * @return 活动信息
     */
    public TmActivity getActivityAction(ExecuteContext context);

    /**
     * 根据actionId查询节点信息
     *
     * @param solution 主题
     * @param actionId 活动ID
     * @return 活动信息
     */
    public ActionInfo getActionInfo(String solution, String actionId);

    /**
     * 根据变量名称和活动Id查询变量信息
     *
     * @param solution  主题
     * @param variable  变量
     * @param contextId 执行上下文
     * @return 变量信息
     */
    public Object queryVariable(String solution, String variable, String contextId);

    /**
     * 根据变量名称和执行上下文查询变量信息
     *
     * @param variable 变量
     * @param context  执行上下文
     * @return 变量信息
     */
    public Object queryVariable(String variable, SubmitExecuteContext context);
}
