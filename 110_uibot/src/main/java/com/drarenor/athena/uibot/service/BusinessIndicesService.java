/*
 * Contract with one query that turns an ExecuteContext into a list of TmGlobalReportResult
 * entries.
 */
package com.drarenor.athena.uibot.service;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.TmGlobalReportResult;

import java.util.List;

public interface BusinessIndicesService {

    /**
     * 查询当前系统的业务指标字段
     *
     * @param context
     * @return
     */
    List<TmGlobalReportResult> queryVariableList(ExecuteContext context);

}
