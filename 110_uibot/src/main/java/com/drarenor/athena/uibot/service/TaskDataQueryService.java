/*
 * Contract for task data queries that return raw Maps: one sizes the entries matched by an
 * ActivityData query expression, and the other fetches all page data for an activity id.
 */
package com.drarenor.athena.uibot.service;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.support.atmc.domain.ActivityData;

import java.util.Map;

public interface TaskDataQueryService {

    /**
     * 获取所有条目的数量
     *
     * @param context
     * @param tasDataQueryExpression
     * @return
     */
    public Map queryTaskDataSize(ExecuteContext context, ActivityData tasDataQueryExpression);

    Map queryTaskAllPageData(ExecuteContext context, String activityId);
}
