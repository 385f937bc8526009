/*
 * Returns the report variable list from ThemeMapService unchanged. No filtering or mapping is
 * applied, and the list does not depend on the passed execution context.
 */
package com.drarenor.athena.uibot.service.impl;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.TmGlobalReportResult;
import com.drarenor.athena.uibot.service.BusinessIndicesService;
import com.drarenor.athena.uibot.support.thememap.service.ThemeMapService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BusinessIndicesServiceImpl implements BusinessIndicesService{

    @Autowired
    private ThemeMapService themeMapService;

    @Override
    public List<TmGlobalReportResult> queryVariableList(ExecuteContext executeContext) {
        List<TmGlobalReportResult> variableList = themeMapService.queryVariableList();
        return variableList;
    }

}
