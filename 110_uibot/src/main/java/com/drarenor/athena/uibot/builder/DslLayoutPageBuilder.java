/*
 * Builds pages whose layout mixes ready layout containers with loose components. The pieces are
 * combined into a single list of layout containers. Existing LayoutContainComponent entries are
 * pulled out of the page layout and filled region by region. The leftover components are wrapped
 * into a generated container whose content group holds them. Filling each group first applies
 * hidden-word rules from the page rules and then runs the inherited per-component rebuild. The
 * containers are joined with the filled ones first and the generated one last.
 */
package com.drarenor.athena.uibot.builder;

import cn.hutool.core.collection.CollUtil;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.GeneralContainComponent;
import com.drarenor.athena.uibot.component.domain.LayoutContainComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * 动态页面构建（含layout、content结构，例如：review等页面）
 */
@Component
public class DslLayoutPageBuilder extends LayoutPageBuilderBase {

	@Override
	public String supportKey() {
		return "DslLayoutPageBuilder";
	}

	@Override
	protected void setLayout(BuildContext buildContext, DynamicForm dynamicForm) {
		PageDefine pageDefine = buildContext.getPageDefine();
		List<AbstractComponent> layoutList = pageDefine.getLayout();
		List<AbstractComponent> layoutListResult = Lists.newArrayList();
		// Hutool removeWithAddIf removes matching elements from layoutList itself and returns
		// them. After this line the page layout keeps only non-container components, which are
		// what the content step below wraps.
		List<AbstractComponent> layoutComponentList = CollUtil.removeWithAddIf(layoutList, LayoutContainComponent.class::isInstance);
		for (AbstractComponent layoutComponent : layoutComponentList) {
			// fillLayoutContainComponent returns null for a container without subcomponents.
			// Hutool addIfAbsent skips null and any element already present, so empty or duplicate
			// containers are dropped.
			LayoutContainComponent component = fillLayoutContainComponent(buildContext, (LayoutContainComponent) layoutComponent);
			CollUtil.addIfAbsent(layoutListResult, component);
		}
		//构建content
		DynamicForm dynamicFormInner = new DynamicForm();
		// The build context must hold this inner form before buildLayoutContainComponent runs,
		// because the base method reads its layout from buildContext.getDynamicForm(). This also
		// replaces the form the context held before.
		dynamicFormInner.setLayout(layoutList);
		buildContext.setDynamicForm(dynamicFormInner);
		LayoutContainComponent component = buildLayoutContainComponent(buildContext);
        CollUtil.addIfAbsent(layoutListResult, component);
		//结果合并处理
		dynamicForm.setLayout(layoutListResult);
	}

    @Override
    protected LayoutContainComponent buildLayoutContainComponent(BuildContext buildContext) {
        LayoutContainComponent layoutContainComponent = super.buildLayoutContainComponent(buildContext);
        // The base returns null when no loose components remain, for example when the page layout
        // held only containers. No generated container is added in that case.
        if (layoutContainComponent == null) {
            return null;
        }
        return super.fillLayoutContainComponent(buildContext, layoutContainComponent);
    }

    @Override
    protected GeneralContainComponent buildContent(DynamicForm dynamicForm) {
        GeneralContainComponent content = new GeneralContainComponent();
        // Content group is the whole leftover layout list. The base hooks for header, sider and
        // footer are not overridden here and return null.
        content.setGroup(dynamicForm.getLayout());
        return content;
    }

    @Override
    protected void setGroup(BuildContext buildContext, GeneralContainComponent generalContainComponent) {
        ExecuteContext executeContext = buildContext.getExecuteContext();
        List<Map<String, Object>> ruleList = buildContext.getPageDefine().getRules();
        List<AbstractComponent> componentList = generalContainComponent.getGroup();
        // Hidden-word rules are applied to the original components before the base rebuild
        // replaces the group. The rules are the ones setRules wrote back to the page define
        // earlier in createDynamicLayout.
        super.wordHidden(executeContext, componentList, ruleList);
        super.setGroup(buildContext, generalContainComponent);
    }

}
