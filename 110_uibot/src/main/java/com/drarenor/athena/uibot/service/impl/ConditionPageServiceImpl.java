/*
 * Builds the condition page form. The context is analyzed into a single PageDefine, and one of
 * three outputs is chosen. The CUSTOM-STATEMENT category goes to the general custom page. A
 * definition with a DSL layout goes to the designer condition template. Anything else uses the
 * default condition template. A null definition yields an empty DynamicForm.
 */
package com.drarenor.athena.uibot.service.impl;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.analyzer.ConditionPageAnalyzer;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.service.ConditionPageService;
import com.drarenor.athena.uibot.service.GeneralPageService;
import com.drarenor.athena.uibot.template.ConditionPageTemplate;
import com.drarenor.athena.uibot.template.DesignerConditionPageTemplate;

import java.util.Collections;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class ConditionPageServiceImpl implements ConditionPageService {

    /**
     * The analyzer is chosen by bean name "conditionPageAnalyzer" rather than by type alone.
     */
    @Resource
    @Qualifier("conditionPageAnalyzer")
    private ConditionPageAnalyzer activityDefAnalyzer;

    @Autowired
    @Qualifier("conditionPageTemplate")
    private ConditionPageTemplate conditionPageTemplate;

    @Resource
    private DesignerConditionPageTemplate designerConditionPageTemplate;

    @Autowired
    private GeneralPageService generalPageService;

    @Override
    public DynamicForm createConditionTemplateForm(ExecuteContext executeContext) {

        PageDefine pageDefine = activityDefAnalyzer.analysis(executeContext);
        if (pageDefine != null) {
            //  自定义页面
            if("CUSTOM-STATEMENT".equals(executeContext.getCategory())) {
                // The pattern is forced to CUSTOM on the caller's context before delegating. The
                // task definition carries the definition's context, while createPage receives the
                // caller's. Unlike the basic-data custom path, no data source set is copied here.
                executeContext.setPattern("CUSTOM");
                TaskPageDefine taskPageDefine = new TaskPageDefine();
                taskPageDefine.setExecuteContext(pageDefine.getExecuteContext());
                taskPageDefine.setDefaultShow(false);
                taskPageDefine.setParameter(pageDefine.getParameter());
                taskPageDefine.setSubmitType(pageDefine.getSubmitType());
                return generalPageService.createPage(executeContext, taskPageDefine);
            }
            // 设计器页面 走设计器模板
            if(pageDefine.isDslLayout()){
                // Both templates receive the definition twice: as the page itself and as a
                // one-element list.
                return designerConditionPageTemplate.createTaskPage(executeContext, pageDefine, Collections.singletonList(pageDefine));
            }
            // 默认走条件页面模板
            return conditionPageTemplate.createTaskPage(executeContext, pageDefine, Collections.singletonList(pageDefine));
        }
        return new DynamicForm();
    }



}
