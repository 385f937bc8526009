/*
 * Declares the builders of basic-data task template forms (browse, recycle, double-document browse
 * and edit, and tree browse), plus a tools-show lookup. Every method takes the execution context;
 * only the double-document edit page also takes a page define.
 */
package com.drarenor.athena.uibot.designering.service;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.DoubleDocumentPageDefine;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.DynamicLayout;

import java.util.List;

public interface DesigerBaseDataPageService {

    DynamicForm createBasicDataTaskTemplateForm(ExecuteContext executeContext);

    DynamicForm createRecycleBasicDataTaskTemplateForm(ExecuteContext executeContext);

    DynamicForm creatDoubleBrowsePageBasicDataTaskTemplateForm(ExecuteContext executeContext);

    DynamicForm creatDoubleEditPageBasicDataTaskTemplateForm(ExecuteContext executeContext, DoubleDocumentPageDefine doubleDocumentPageDefine);

    Object getToolsShow(ExecuteContext executeContext);

    List<DynamicLayout> creatTreeDataBrowsePageBasicDataTaskTemplateForm(ExecuteContext executeContext);
}
