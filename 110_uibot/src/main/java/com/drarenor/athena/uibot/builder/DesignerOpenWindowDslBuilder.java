/*
 * Builds designer dialog pages by turning the page's layout DSL into components before handing off
 * to the inherited layout build. When the page carries a layout definition,
 * DesignerDslLayoutService parses it into components. Any table component is then rewritten to a
 * grid table bound to the main query result's data source. The parsed list replaces the page
 * layout, and only after that does DslPageBuilderBase build the form. Without this order, the base
 * build would work from the raw DSL layout.
 */
package com.drarenor.athena.uibot.builder;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.service.DesignerDslLayoutService;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.domain.ShowMetadata;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadata;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("designerOpenWindowDslBuilder")
public class DesignerOpenWindowDslBuilder extends DslPageBuilderBase<PageDefine> {
    @Autowired
    private DesignerDslLayoutService designerDslLayoutService;

    @Override
    public String supportKey() {
        return "webplatform-business-designer-DIALOG";
    }

    @Override
    public List<MetadataField> getShowFields(BuildContext buildContext, List<String> actionIdList, MetadataField rootField, PageDefine businessBlock) {
        return null;
    }

    @Override
    public ShowMetadata createShowMetadata(ExecuteContext executeContext, PageDefine businessBlock, String actionId, ApiMetadata api, QueryResultSet queryResultSet) {
        return null;
    }

    @Override
    protected void BuildLayout(BuildContext buildContext, QueryResultSet queryResultSet, PageDefine pageDefine, DynamicForm uiSchemaMetadataDTO) {
        // With no layout definition, the DSL step is skipped and the base class builds from the
        // page layout as it already is.
        if (CollectionUtils.isNotEmpty(pageDefine.getLayoutObj())) {
            List<AbstractComponent> layoutObj = designerDslLayoutService.analysisLayoutDsl(buildContext.getExecuteContext(), pageDefine);
            // Table components are retyped in place, so the list written back below already holds
            // the grid tables. The schema is taken from the main query result, so queryResultSet
            // must carry one here.
            if (CollectionUtils.isNotEmpty(layoutObj)) {
                //有表格类型的组件 将ATHENA_TABLE转换为GRID_TABLE
                layoutObj.stream().filter(l -> "ATHENA_TABLE".equals(l.getType()))
                        .forEach(l -> {
                            l.setType("GRID_TABLE");
                            l.setSchema(queryResultSet.getMainQueryResult().getDataSourceName()); //设置GRID_TABLE schema
                        });
            }
            // Runs whenever a layout definition exists, even if parsing produced an empty list, so
            // the page layout is always replaced in that case.
            pageDefine.setLayout(layoutObj);
        }
        // Runs last, so the base build sees the converted components.
        super.BuildLayout(buildContext, queryResultSet, pageDefine, uiSchemaMetadataDTO);
    }
}
