/*
 * Contract for page templates selected by supportKey: each template builds a task page form from a
 * page definition and its sibling definitions, or builds tree layouts.
 */
package com.drarenor.athena.uibot.template;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.DynamicLayout;

import java.util.List;

public interface TemplateService<T extends PageDefine> {

    String supportKey();

    DynamicForm createTaskPage(ExecuteContext executeContext, T pageDefine, List<T> pageDefines);

    List<DynamicLayout> createTreePage(ExecuteContext executeContext, T pageDefine);

}
