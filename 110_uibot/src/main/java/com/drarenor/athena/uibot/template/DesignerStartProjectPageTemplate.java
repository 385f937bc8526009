/*
 * Builds the designer's start-project page by reusing the start-project template and replacing
 * only its layout step. That step takes page data, rules, style and layout from the designer
 * builder's result.
 */
package com.drarenor.athena.uibot.template;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.builder.DesignerStartProjectBuilder;
import com.drarenor.athena.uibot.constant.SupportKeyConstant;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.util.CommonUtil;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * 【设计器】【发起项目页面】 模板处理类
 */
@Component
public class DesignerStartProjectPageTemplate extends StartProjectGeneralPageTemplate {

    @Resource
    private DesignerStartProjectBuilder designerStartProjectBuilder;

    @Override
    public String supportKey() {
        return SupportKeyConstant.Designer.START_PROJECT;
    }

    /**
     * Unlike the general template, which appends rules and merges style, this replaces page data,
     * rules, style and layout wholesale with the builder's values.
     */
    @Override
    protected void BuildLayout(ExecuteContext executeContext, QueryResultSet queryResultSet, PageDefine pageDefine, List<PageDefine> pageDefines, DynamicForm dynamicForm) {
        DynamicForm pageFromBuilder = designerStartProjectBuilder.createPage(executeContext, queryResultSet, pageDefine);
        dynamicForm.setPageData(pageFromBuilder.getPageData());
        dynamicForm.setRules(pageFromBuilder.getRules());
        dynamicForm.setStyle(pageFromBuilder.getStyle());
        dynamicForm.setLayout(pageFromBuilder.getLayout());
        // Sorting runs after setLayout, so it orders the builder's layout by the page definition.
        CommonUtil.sortLayoutByPageDefine(dynamicForm, pageDefine);
    }
}
