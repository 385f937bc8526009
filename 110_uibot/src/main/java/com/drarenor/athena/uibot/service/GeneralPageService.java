/*
 * Contract for building DynamicForm pages from three kinds of input: a PageDefine; a query code
 * with current form data and a scenario; or a TmQueryAction with form data and a TmAction list.
 * Each input kind has a createPage and a createEmptyPage variant, PageDefine also has
 * createOpenPage, and createPageInfoData works from a QueryDTO.
 */
package com.drarenor.athena.uibot.service;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.QueryDTO;
import com.drarenor.athena.uibot.activity.domain.TmAction;
import com.drarenor.athena.uibot.activity.domain.TmQueryAction;
import com.drarenor.athena.uibot.domain.DynamicForm;

import java.util.List;
import java.util.Map;

public interface GeneralPageService {

    DynamicForm createPage(ExecuteContext context, PageDefine pageDefine);

    DynamicForm createOpenPage(ExecuteContext context, PageDefine pageDefine);

    DynamicForm createEmptyPage(ExecuteContext context, PageDefine pageDefine);

    /**
     * currentFormData is a raw Map, so its key and value types are not checked by the compiler.
     */
    DynamicForm createPage(ExecuteContext context, String queryCode, Map currentFormData, String scenario);

    DynamicForm createEmptyPage(ExecuteContext context, String queryCode, Map currentFormData, String scenario);

    DynamicForm createPage(ExecuteContext context, TmQueryAction queryAction, Map currentFormData, List<TmAction> actionList);

    DynamicForm createEmptyPage(ExecuteContext context, TmQueryAction queryAction, Map currentFormData, List<TmAction> actionList);

    /**
     * 查询自定义表单的页面信息
     *
     * @param context
     * @param queryDTO
     * @return
     */
    DynamicForm createPageInfoData(ExecuteContext context, QueryDTO queryDTO);
}
