/*
 * A designer variant of the condition page template. createDynamicForm builds the condition page
 * from an empty data source through DesignerConditionBuilder. It then fills the page data from the
 * request fields of the API metadata for the page's action, keyed by the schema of the first
 * layout component. BuildLayout runs the parent's layout and then reorders the panels according to
 * the page define.
 */
package com.drarenor.athena.uibot.template;

import com.drarenor.athena.appcore.util.SpringUtil;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.DataSourceSetDTO;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.builder.DesignerConditionBuilder;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.constant.SupportKeyConstant;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.metadata.MetadataService;
import com.drarenor.athena.uibot.metadata.domain.ApiMetadata;
import com.drarenor.athena.uibot.util.CommonUtil;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class DesignerConditionPageTemplate extends ConditionPageTemplate {

    @Resource
    private DesignerConditionBuilder designerConditionBuilder;

    @Override
    public String supportKey() {
        return SupportKeyConstant.Designer.CONDITION;
    }

    @Override
    protected void BuildLayout(ExecuteContext executeContext, QueryResultSet queryResultSet, PageDefine pageDefine, final List pageDefines, DynamicForm dynamicForm) {
        super.BuildLayout(executeContext, queryResultSet, pageDefine, pageDefines, dynamicForm);
        //进行panel排序支持标签渲染
        CommonUtil.sortLayoutByPageDefine(dynamicForm,pageDefine);
    }

    @Override
    protected void createDynamicForm(ExecuteContext executeContext, PageDefine pageDefine, DynamicForm dynamicForm) {
        // With a blank action id, dynamicForm is left unchanged.
        String actionId = super.getActionId(pageDefine);
        if(StringUtils.isBlank(actionId)){
            return;
        }
        final QueryResultSet queryResultSet = QueryResultSet.empty();
        //条件页使用空白数据源
        final DataSourceSetDTO dataSourceSet = DataSourceSetDTO.empty();
        pageDefine.setDataSourceSet(dataSourceSet);
        final DynamicForm pageFromBuilder = designerConditionBuilder.createPage(executeContext, queryResultSet, pageDefine);
        // An empty layout also leaves dynamicForm unchanged, and the first-component lookup below
        // depends on this check.
        if (CollectionUtils.isEmpty(pageFromBuilder.getLayout())) {
            return;
        }
        //获取请求数据
        MetadataService metadataService= SpringUtil.getBean(MetadataService.class);
        ApiMetadata apiMetadata = metadataService.getMetadata(executeContext.getLocale(), actionId);
        AbstractComponent abstractComponent = pageFromBuilder.getLayout().get(0);
        String formSchema = abstractComponent.getSchema();
        // The action's request fields are used to initialize page data under the first layout
        // component's schema.
        dynamicForm.setPageData(super.initConditionPageData(formSchema, pageDefine,apiMetadata.getRequestFields()));
        // Rules, style, layout and actions are all replaced with the builder's, not merged.
        dynamicForm.setRules(pageFromBuilder.getRules());
        dynamicForm.setStyle(pageFromBuilder.getStyle());
        dynamicForm.setLayout(pageFromBuilder.getLayout());
        dynamicForm.setActions(pageFromBuilder.getActions());
    }
}
