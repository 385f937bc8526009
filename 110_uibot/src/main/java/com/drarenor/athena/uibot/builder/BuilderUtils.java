/*
 * Static helpers used while building pages. BuildVariables puts a map of context values into a
 * form's pageData under a fixed key. setTotalResultsDefault fills in a page's total result count
 * from the main query result when it is missing.
 */
package com.drarenor.athena.uibot.builder;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.PageInfo;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.QueryResultSet;

import java.util.HashMap;
import java.util.Map;

public class BuilderUtils {

    /**
     * 页面变量: 把执行上下文中的租户、任务、项目资料放进 pageData 供规则与组件脚本引用
     */
    public static void BuildVariables(DynamicForm dynamicForm) {
        if (dynamicForm == null) {
            return;
        }
        // pageData is created before the context check, so a form without a context still ends up
        // with an empty pageData map.
        if (dynamicForm.getPageData() == null) {
            dynamicForm.setPageData(new HashMap<>());
        }
        ExecuteContext executeContext = dynamicForm.getExecuteContext();
        if (executeContext == null) {
            return;
        }
        Map<String, Object> variables = new HashMap<>();
        variables.put("tenantId", executeContext.getTenantId());
        variables.put("tmActivityId", executeContext.getTmActivityId());
        variables.put("tmActivityName", executeContext.getTmActivityName());
        variables.put("pageCode", executeContext.getPageCode());
        variables.put("locale", executeContext.getLocale());
        // User id and name are added only when an authored user is present; other context values
        // are stored even when null.
        if (executeContext.getAuthoredUser() != null) {
            variables.put("userId", executeContext.getAuthoredUser().getUserId());
            variables.put("userName", executeContext.getAuthoredUser().getUserName());
        }
        // putIfAbsent keeps an existing uibot__variables entry, so a second call does not replace
        // variables already set.
        dynamicForm.getPageData().putIfAbsent("uibot__variables", variables);
    }

    /**
     * 后端分页时以查询结果的总笔数补齐页面的分页信息
     */
    public static void setTotalResultsDefault(PageDefine pageDefine, QueryResultSet queryResultSet) {
        // Any missing page, paging info, result set or main result leaves the page unchanged.
        if (pageDefine == null || pageDefine.getPageInfo() == null || queryResultSet == null || queryResultSet.getMainQueryResult() == null) {
            return;
        }
        PageInfo pageInfo = pageDefine.getPageInfo();
        // An already set total is never replaced.
        if (pageInfo.getTotalResults() == null) {
            Double totalResults = queryResultSet.getMainQueryResult().getTotalResults();
            // The reported total is rounded to the nearest int, so 12.6 gives 13; without one the
            // row count is used, so five rows give 5.
            pageInfo.setTotalResults(totalResults == null ? queryResultSet.getMainQueryResult().size() : (int) Math.round(totalResults));
        }
    }
}
