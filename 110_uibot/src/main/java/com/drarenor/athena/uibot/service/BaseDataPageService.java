package com.drarenor.athena.uibot.service;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.DoubleDocumentPageDefine;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.DynamicLayout;

/**
 * Builds the dynamic forms and layouts for base-data pages: the standard page, the recycle bin,
 * the two-column browse and edit pages, and the tree browse page.
 */
public interface BaseDataPageService {

    /**
     * 基础资料定义页面
     *
     * @param context
     * @return
     */
    public DynamicForm createBasicDataTaskTemplateForm(ExecuteContext context);

    /**
     * 回收站的基础资料
     *
     * @param context
     * @return
     */
    public DynamicForm createRecycleBasicDataTaskTemplateForm(ExecuteContext context);

    /**
     * 双栏浏览页基础资料
     *
     * @param context
     * @return
     */
    public DynamicForm creatDoubleBrowsePageBasicDataTaskTemplateForm(ExecuteContext context);

    /**
     * 双栏编辑页基础资料
     *
     * @param context
     * @param doubleDocumentPageDefine
     * @return
     */
    @Deprecated
    public DynamicForm creatDoubleEditPageBasicDataTaskTemplateForm(ExecuteContext context, DoubleDocumentPageDefine doubleDocumentPageDefine);

    /**
     * 双栏编辑页基础资料
     *
     * @param context
     * @param doubleDocumentPageDefine
     * @return
     */
    public DynamicForm creatDoubleEditPage(ExecuteContext context, DoubleDocumentPageDefine doubleDocumentPageDefine);

    /**
     * 根据工具定义生成表单
     *
     * @param context
     * @return
     */
    public Object getToolsShow(ExecuteContext context);

    /**
     * 树形结构表的浏览页面
     *
     * @param context
     * @return
     */
    DynamicLayout creatTreeDataBrowsePageBasicDataTaskTemplateForm(ExecuteContext context);
}
