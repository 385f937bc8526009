/*
 * Builds tree-data pages where each region of a layout container can use its own data source. For
 * a LayoutContainComponent, every non-empty region temporarily becomes the page layout. Header and
 * sider regions are switched to the tree config's main data source and forced into query edit
 * mode, while other regions get the original data source and edit type back. A full inherited
 * createPage then runs per region, and its results are copied into that region. Tree-data and
 * customised containers pass through untouched, and any other component falls back to the base
 * layout build.
 */
package com.drarenor.athena.uibot.builder;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.DataSourceSetDTO;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.CustomizeContainerComponent;
import com.drarenor.athena.uibot.component.domain.GeneralContainComponent;
import com.drarenor.athena.uibot.component.domain.LayoutContainComponent;
import com.drarenor.athena.uibot.component.domain.TreeDataComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.service.dealWithService.DslAllFieldsService;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.springframework.stereotype.Component;

/**
 * 树形数据页面构建（按layout区域分别构建）
 */
@Component("dslTreeDataPageBuilder")
public class DslTreeDataPageBuilder extends BaseDataDesignerDocumentPageBuilder {

    @Resource
    private DslAllFieldsService dslAllFieldsService;

    @Override
    public String supportKey() {
        return "dslTreeDataPageBuilder";
    }

    @Override
    public DynamicForm createPage(ExecuteContext executeContext, PageDefine pageDefine) {
        // Passes a null QueryResultSet to the three-argument createPage. The data source is built
        // per region inside BuildLayout instead.
        return super.createPage(executeContext, null, pageDefine);
    }

    @Override
    public QueryResultSet BuildDataSource(ExecuteContext executeContext, PageDefine pageDefine) {
        // No query runs here. The result starts empty and only gets the main data source name
        // (when a data source set exists) plus the default totals from BuilderUtils.
        QueryResultSet queryResultSet = QueryResultSet.empty();
        if(pageDefine.getDataSourceSet() != null) {
            queryResultSet.getMainQueryResult().setDataSourceName(pageDefine.getDataSourceSet().getMainDatasource());
        }

        BuilderUtils.setTotalResultsDefault(pageDefine, queryResultSet);

        return queryResultSet;
    }

    @Override
    protected void BuildLayout(BuildContext buildContext, QueryResultSet queryResultSet, PageDefine pageDefine, DynamicForm dynamicForm) {
        List<AbstractComponent> layoutList = pageDefine.getLayout();
        // A page with no layout leaves the dynamic form untouched.
        if(CollectionUtils.isEmpty(layoutList)){
            return;
        }
        for(AbstractComponent layout : layoutList) {
            if(layout instanceof LayoutContainComponent){
                // Each matching branch replaces the form layout with a one-element list. With
                // several top-level components, the layout set by the last one processed is what
                // remains.
                dynamicForm.setLayout(Lists.newArrayList(layout));
                LayoutContainComponent layoutContainComponent = (LayoutContainComponent) layout;
                // 布局数据源可能会不一样,所以每个区域要进行数据源赋值与查询
                GeneralContainComponent header = layoutContainComponent.getHeader();
                GeneralContainComponent sider = layoutContainComponent.getSider();
                List<GeneralContainComponent> regionList = layoutContainComponent.getSubComponents();
                ExecuteContext executeContext = buildContext.getExecuteContext();
                // Original data source set and edit type are captured before the region loop, so
                // non-header regions can be switched back after a header or sider region changed
                // them.
                DataSourceSetDTO oriDataSourceSet = buildContext.getPageDefine().getDataSourceSet();
                String oriEditType = pageDefine.getExecuteContext().getEditType();
                for(GeneralContainComponent region : regionList) {
                    List<AbstractComponent> subComponents = region.getGroup();
                    if(CollectionUtils.isEmpty(subComponents)){
                        continue;
                    }
                    // The page define is shared state. Setting its layout to just this region's
                    // group makes the createPage call below build only these components.
                    pageDefine.setLayout(subComponents);
                    String regionType = region.getRegion();
                    // Both values are written onto shared objects. Each region sees the settings
                    // chosen for it, and whatever the last processed region chose remains in place
                    // after the loop.
                    if("header".equals(regionType) || "sider".equals(regionType)){
                        DataSourceSetDTO mainDataSourceSetDTO = pageDefine.getTreeConfigDTO().getMainDataSourceSetDTO();
                        buildContext.getPageDefine().setDataSourceSet(mainDataSourceSetDTO);
                        pageDefine.getExecuteContext().setEditType("query"); // 区域必须QUERY
                    }else{
                        buildContext.getPageDefine().setDataSourceSet(oriDataSourceSet);
                        pageDefine.getExecuteContext().setEditType(oriEditType); // 还原
                    }
                    // Reassigns the method's queryResultSet, so a later base-build fallback for
                    // another top-level component receives this region's result set.
                    queryResultSet = BuildDataSource(executeContext, pageDefine);
                    DynamicForm regionDynamicForm = super.createPage(executeContext, queryResultSet, pageDefine);
                    // Writes the region's built components, and for content regions its page data
                    // and actions, back into the region object inside the layout container.
                    fillParams(regionDynamicForm, region);
                }
                // Called once per layout container, after every region has been rebuilt.
                dslAllFieldsService.copy(header, sider);
            } else if (layout instanceof TreeDataComponent) {
                dynamicForm.setLayout(Lists.newArrayList(layout));
            }else if (layout instanceof CustomizeContainerComponent) {
                dynamicForm.setLayout(Lists.newArrayList(layout));
            } else {
                // Receives the page define as earlier iterations left it, including any layout,
                // data source or edit type a region loop set.
                super.BuildLayout(buildContext, queryResultSet, pageDefine, dynamicForm);
            }
        }
    }

    /**
     * The built group always replaces the region's group. Actions, execute context, page data,
     * keys and page count are copied only when the content flag is true; a null flag counts as
     * false.
     */
    private void fillParams(DynamicForm regionDynamicForm, GeneralContainComponent generalContainComponent) {
        generalContainComponent.setGroup(regionDynamicForm.getLayout());
        if (BooleanUtils.isTrue(generalContainComponent.getContent())) {
            generalContainComponent.setActions(regionDynamicForm.getActions());
            generalContainComponent.setExecuteContext(regionDynamicForm.getExecuteContext());
            generalContainComponent.setPageData(regionDynamicForm.getPageData());
            generalContainComponent.setPageDataKeys(regionDynamicForm.getPageDataKeys());
            generalContainComponent.setPageCountSize(regionDynamicForm.getPageCountSize());
        }
    }

}
