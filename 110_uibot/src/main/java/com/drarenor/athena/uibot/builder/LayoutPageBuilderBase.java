/*
 * Base builder for layout-container pages: createDynamicLayout assembles a DynamicForm from the
 * page define in a fixed order. That order is user-defined config, execute context, rules, layout,
 * and then rule reset. Subclasses shape the result through setLayout and the header, content,
 * sider and footer hooks, which return null here. fillLayoutContainComponent walks a container's
 * regions and rebuilds each group through the inherited per-component rebuild. Content regions
 * additionally receive the execute context, page data loaded by dslPageDataSetService, and submit
 * actions. Rules are processed before layout because setRules writes them back to the page define,
 * where later group processing reads them.
 */
package com.drarenor.athena.uibot.builder;

import com.drarenor.athena.uibot.activity.domain.DoubleDocumentPageDefine;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.GeneralContainComponent;
import com.drarenor.athena.uibot.component.domain.LayoutContainComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

public class LayoutPageBuilderBase extends DslPageBuilderBase<PageDefine> {
    @Override
    public String supportKey() {
        return "LayoutPageBuilderBase";
    }

    /**
     * User-defined config is applied to the page define before anything is read from it. setRules
     * must precede setLayout, since layout building reads the rules setRules stores back on the
     * page define.
     */
    public DynamicForm createDynamicLayout(BuildContext buildContext) {
        PageDefine pageDefine = buildContext.getPageDefine();
        userDefinedService.setUserDefinedConfig(pageDefine, pageDefine.getExecuteContext());
        DynamicForm dynamicForm = new DynamicForm();
        setExecuteContext(buildContext, dynamicForm);
        setRules(buildContext, dynamicForm);
        // Base version copies the page layout as is; subclasses override this to rebuild it into
        // layout containers.
        setLayout(buildContext, dynamicForm);
        super.resetRule(dynamicForm.getRules());
        return dynamicForm;
    }

    public DynamicForm convertFromDynamicForm(DynamicForm dynamicForm) {
        return null;
    }

    protected void setLayout(BuildContext buildContext, DynamicForm dynamicForm) {
        dynamicForm.setLayout(buildContext.getPageDefine().getLayout());
    }

    /**
     * Reads the form stored in the build context rather than the page define, so callers must set
     * that form first. Returns null when its layout is null or empty, and otherwise a new
     * container whose regions come from the four hooks.
     */
    protected LayoutContainComponent buildLayoutContainComponent(BuildContext buildContext) {
        DynamicForm dynamicForm = buildContext.getDynamicForm();
        List<AbstractComponent> layoutList = dynamicForm.getLayout();
        if (CollectionUtils.isEmpty(layoutList)) {
            return null;
        }
        LayoutContainComponent layoutContainComponent = new LayoutContainComponent();
        layoutContainComponent.setHeader(buildHeader(layoutList));
        layoutContainComponent.setContent(buildContent(dynamicForm));
        layoutContainComponent.setSider(buildSider(layoutList));
        layoutContainComponent.setFooter(buildFooter(layoutList));
        return layoutContainComponent;
    }

    /**
     * fill {@link GeneralContainComponent} bean
     */
    private void fillGeneralContainComponent(BuildContext buildContext, GeneralContainComponent generalContainComponent) {
        // Null regions are skipped, which covers the hook methods that return null.
        if (generalContainComponent == null) {
            return;
        }
        setGroup(buildContext, generalContainComponent);
        // Only the region named content gets the execute context, page data and actions.
        // setPageData must run before setActions, because the action check reads the page data
        // just set.
        if ("content".equals(generalContainComponent.getRegion())) {
            setExecuteContext(buildContext, generalContainComponent);
            setPageData(buildContext, generalContainComponent);
            setActions(buildContext, generalContainComponent);
        }
    }

    /**
     * Builds a new component list and replaces the group with it, so the original group list is
     * not reused. Requires a non-null data source set on the page define, since the first action
     * id is read from it.
     */
    protected void setGroup(BuildContext buildContext, GeneralContainComponent generalContainComponent) {
        List<AbstractComponent> components = Lists.newArrayList();
        List<AbstractComponent> componentList = generalContainComponent.getGroup();
        PageDefine pageDefine = buildContext.getPageDefine();
        String actionId = pageDefine.getDataSourceSet().getFirstActionId();
        userDefinedService.referenceUserDefinedConfig(pageDefine);
        // Every component goes through the inherited rebuildPerLayout with the same action id and
        // the shared result list.
        for (AbstractComponent abstractComponent : componentList) {
            super.rebuildPerLayout(buildContext, pageDefine, actionId, components, abstractComponent);
        }
        generalContainComponent.setGroup(components);
    }

    /**
     * A temporary form holding this region's group lets dslPageDataSetService load page data for
     * just these components. The result is then copied onto the region.
     */
    private void setPageData(BuildContext buildContext, GeneralContainComponent generalContainComponent) {
        DynamicForm page = new DynamicForm();
        page.setLayout(generalContainComponent.getGroup());
        PageDefine pageDefine = buildContext.getPageDefine();
        dslPageDataSetService.getPageDataSet(pageDefine, buildContext, page);
        supplyPageData(page, pageDefine);
        generalContainComponent.setPageData(page.getPageData());
        generalContainComponent.setPageDataKeys(page.getPageDataKeys());
        generalContainComponent.setPageCountSize(page.getPageCountSize());
    }

    /**
     * Only double-document pages are changed, and the page data map must be non-null for them. The
     * page parameter is stored under uibot__page__parameter. For example, with main data source
     * order and a Map stored under order, that map gains manage_status N and is put back under the
     * same key. Non-map entries are left alone.
     */
    private void supplyPageData(DynamicForm page, PageDefine pageDefine) {
        Map<String, Object> pageData = page.getPageData();
        if (pageDefine instanceof DoubleDocumentPageDefine) {
            pageData.put("uibot__page__parameter", pageDefine.getParameter());

            Object key = pageDefine.getDataSourceSet().getMainDatasource();
            Object pageDataObj = pageData.get(key);

            if (pageDataObj instanceof Map) {
                Map pageDataMap = (Map) pageDataObj;
                pageDataMap.put("manage_status", "N");
                page.getPageData().put(pageDefine.getDataSourceSet().getMainDatasource(), pageDataMap);
            }
        }

    }

    private void setExecuteContext(BuildContext buildContext, GeneralContainComponent generalContainComponent) {
        generalContainComponent.setExecuteContext(buildContext.getExecuteContext());
    }

    /**
     * Mutates the page define's own SubmitAction objects, so the schema change is visible to every
     * later user of that page define. Example: main data source order and a submit schema of
     * order_detail gives schema order. A null key or null submit type leaves an action unchanged.
     */
    private void setActions(BuildContext buildContext, GeneralContainComponent generalContainComponent) {
        PageDefine pageDefine = buildContext.getPageDefine();
        if (requireRenderActions(pageDefine, generalContainComponent)) {
            String key = pageDefine.getDataSourceSet().getMainDatasource();
            for(SubmitAction action : pageDefine.getSubmitActions()) {
                // 兼容数据
                if (action.getSubmitType() != null && key != null && !key.equals(action.getSubmitType().getSchema())) {
                    action.getSubmitType().setSchema(key); // 以主数据源名作为schema
                }
            }
            generalContainComponent.setActions(pageDefine.getSubmitActions());
        }
    }

    /**
     * Passes the region's page data, which setPageData has already filled, to the inherited check.
     */
    private boolean requireRenderActions(PageDefine pageDefine, GeneralContainComponent generalContainComponent) {
        return super.requireRenderActions(pageDefine, generalContainComponent.getPageData());
    }

    private void setExecuteContext(BuildContext buildContext, DynamicForm dynamicForm) {
        dynamicForm.setExecuteContext(buildContext.getExecuteContext());
    }

    /**
     * The processed rules are written back to the page define so later steps that read page rules,
     * such as group processing, see the preset-library and edit-rule changes.
     */
    private void setRules(BuildContext buildContext, DynamicForm dynamicForm) {
        dynamicForm.setRules(buildContext.getPageDefine().getRules());
        resetRuleFromPresetLibrary(buildContext.getExecuteContext(), dynamicForm);
        removeEditRulesIfNecessary(buildContext.getExecuteContext(), dynamicForm.getRules());
        buildContext.getPageDefine().setRules(dynamicForm.getRules());
    }

    /**
     * Returns null when the container has no subcomponents. Otherwise each region is filled in
     * place and the same instance is returned.
     */
    protected LayoutContainComponent fillLayoutContainComponent(BuildContext buildContext, LayoutContainComponent layoutContainComponent) {
        if (CollectionUtils.isEmpty(layoutContainComponent.getSubComponents())) {
            return null;
        }
        for (GeneralContainComponent region : layoutContainComponent.getSubComponents()) {
            fillGeneralContainComponent(buildContext, region);
        }
        return layoutContainComponent;
    }

    /**
     * Base hooks return null, so a generated container has no header, content, sider or footer
     * unless a subclass overrides the matching hook.
     */
    protected GeneralContainComponent buildHeader(List<AbstractComponent> layoutList) {
        return null;
    }

    protected GeneralContainComponent buildContent(DynamicForm dynamicForm) {
        return null;
    }

    protected GeneralContainComponent buildSider(List<AbstractComponent> layoutList) {
        return null;
    }

    protected GeneralContainComponent buildFooter(List<AbstractComponent> layoutList) {
        return null;
    }
}
