/*
 * Builds the start-project form. StartProjectPageAnalyzer turns the execute context into a
 * PageDefine, and one of three templates renders it, each given null as the third argument. A null
 * PageDefine yields an empty DynamicForm.
 */
package com.drarenor.athena.uibot.service.impl;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.analyzer.StartProjectPageAnalyzer;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.service.StartProjectPageService;
import com.drarenor.athena.uibot.template.DesignerStartProjectPageTemplate;
import com.drarenor.athena.uibot.template.StartProjectCustomerGeneralPageTemplate;
import com.drarenor.athena.uibot.template.StartProjectGeneralPageTemplate;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class StartProjectPageServiceImpl implements StartProjectPageService {

	@Autowired
	private StartProjectPageAnalyzer startProjectPageAnalysisService;

	@Autowired
	@Qualifier("startProjectGeneralPageTemplate")
	private StartProjectGeneralPageTemplate pageTemplate;

	@Resource
	private DesignerStartProjectPageTemplate designerStartProjectPageTemplate;
	@Autowired
	@Qualifier("startProjectCustomerGeneralPageTemplate")
	private StartProjectCustomerGeneralPageTemplate customerPageTemplate;

	@Override
	public DynamicForm createPresetActivityTemplateForm(ExecuteContext executeContext) {
		PageDefine pageDefine = startProjectPageAnalysisService.analysis(executeContext);
		// 自定义模板
		if (null != pageDefine && "CUSTOM".equals(executeContext.getPattern())) {
			return customerPageTemplate.createTaskPage(executeContext, pageDefine, null);
		}
		if (pageDefine != null && pageDefine.isDslLayout()) {
			return designerStartProjectPageTemplate.createTaskPage(executeContext, pageDefine, null);
		}
		if (null != pageDefine) {
			return pageTemplate.createTaskPage(executeContext, pageDefine, null);
		}
		return new DynamicForm();
	}
}
