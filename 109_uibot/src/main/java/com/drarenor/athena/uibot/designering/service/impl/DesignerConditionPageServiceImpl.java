/*
 * Builds the condition designer page from the single PageDefine returned by the condition
 * analyzer, or returns an empty form when the analyzer returns null. For the CUSTOM-STATEMENT
 * category, the pattern on the caller's context is set to CUSTOM. The general page service then
 * builds the page from a TaskPageDefine holding the define's context, parameter and submit type,
 * with defaultShow false. Every other category goes to the condition template, which receives the
 * define both directly and as a one-element list.
 */
package com.drarenor.athena.uibot.designering.service.impl;

import com.drarenor.athena.uibot.activity.DesignerConditionPageAnalyzer;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.designering.service.DesignerConditionPageService;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.service.GeneralPageService;
import com.drarenor.athena.uibot.template.DesignerConditionPageTemplate;

import java.util.Collections;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 维护条件设计器服务接口的实现类
 */
@Service
public class DesignerConditionPageServiceImpl implements DesignerConditionPageService {
    @Resource
    @Qualifier("designerConditionPageAnalyzer")
    private DesignerConditionPageAnalyzer designerConditionPageAnalyzer;
    @Autowired
    @Qualifier("designerConditionPageTemplate")
    private DesignerConditionPageTemplate designerConditionPageTemplate;
    @Autowired
    private GeneralPageService generalPageService;


    @Override
    public DynamicForm createConditionTemplateForm(ExecuteContext executeContext) {
        PageDefine pageDefine = designerConditionPageAnalyzer.analysis(executeContext);
        if(pageDefine != null){
            if("CUSTOM-STATEMENT".equals(executeContext.getCategory())){
                // Changes the caller's context, which is then passed to createPage, while the
                // TaskPageDefine holds the define's own context.
                executeContext.setPattern("CUSTOM");
                TaskPageDefine taskPageDefine = new TaskPageDefine();
                taskPageDefine.setExecuteContext(pageDefine.getExecuteContext());
                taskPageDefine.setDefaultShow(false);
                taskPageDefine.setParameter(pageDefine.getParameter());
                taskPageDefine.setSubmitType(pageDefine.getSubmitType());
                return generalPageService.createPage(executeContext, taskPageDefine);
            }
            // The template receives the same define twice, once alone and once wrapped in an
            // immutable one-element list.
            return designerConditionPageTemplate.createTaskPage(executeContext, pageDefine, Collections.singletonList(pageDefine));
        }
        return new DynamicForm();
    }
}
