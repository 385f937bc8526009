/*
 * Builds start-project pages for the custom pattern: data loading is inherited, with the page
 * definition's parameters added to pageData under "parameterData". The layout is a single
 * customize container instead of the parent's normal layout. When the context asks for the
 * original layout, the page is built a second time through the plain start-project template bean
 * with pattern "Business". That result is embedded in the container without its page data. Rules
 * come from the theme map service by activity id and locale.
 */
package com.drarenor.athena.uibot.template;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.builder.CustomPatternBuilder;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.CustomizeContainerComponent;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.QueryResult;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.support.thememap.service.ThemeMapService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.apache.commons.lang.BooleanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class StartProjectCustomerGeneralPageTemplate extends StartProjectGeneralPageTemplate{

    /**
     * This class is also a StartProjectGeneralPageTemplate, so the qualifier picks the plain
     * template bean, which builds the original layout below.
     */
    @Autowired
    @Qualifier("startProjectGeneralPageTemplate")
    private StartProjectGeneralPageTemplate pageTemplate;
    @Autowired
    private ThemeMapService themeMapService;

    @Override
    public String supportKey() {
        // Evaluates to "webplatform-custom-performer-StartProject".
        return "webplatform-" + "CUSTOM".toLowerCase() + "-" + "performer" + "-StartProject";
    }

    @Override
    protected QueryResultSet BuildDataSource(ExecuteContext executeContext, PageDefine pageDefine, DynamicForm dynamicForm) {
        QueryResultSet queryResultSet =  super.BuildDataSource(executeContext, pageDefine, dynamicForm);

        // An existing "parameterData" entry in the form's page data is replaced by the page
        // definition's parameters.
        Map<String, Object> pageData = new HashMap<>();
        pageData.put("parameterData" ,pageDefine.getParameter());
        if (dynamicForm.getPageData()==null){
            dynamicForm.setPageData(pageData);
        }else{
            dynamicForm.getPageData().putAll(pageData);
        }
        return queryResultSet;
    }

    @Override
    protected void BuildLayout(ExecuteContext executeContext, QueryResultSet queryResultSet, PageDefine pageDefine, List<PageDefine> pageDefines, DynamicForm dynamicForm) {
        List<AbstractComponent> layout = new ArrayList<>();
        CustomizeContainerComponent customizeContainerComponent = new CustomizeContainerComponent();
        customizeContainerComponent.setId(UUID.randomUUID().toString());
        // An empty name is used when there is no main query result or that result has no data
        // source name.
        String dataSourceName = Optional.ofNullable(queryResultSet.getMainQueryResult()).map(QueryResult::getDataSourceName).orElse("");
        customizeContainerComponent.setSchema(dataSourceName);
        customizeContainerComponent.setStateCode(pageDefine.getDataStateCode());
        customizeContainerComponent.setType(CustomPatternBuilder.genComponentType(executeContext));
        // The container takes the submit actions before the check below can clear them on the page
        // definition, so the container keeps its copy either way.
        customizeContainerComponent.setActions(pageDefine.getSubmitActions());
        if (BooleanUtils.isTrue(executeContext.getNeedOriginalLayout())) {
            // The "Business" pattern is set on the clone rather than on executeContext, so the
            // outer build keeps its own pattern.
            ExecuteContext newExecuteContext = executeContext.clone();
            newExecuteContext.setPattern("Business");
            DynamicForm originPage = pageTemplate.createTaskPage(newExecuteContext, pageDefine, null);
            // Only the structure of the original page is embedded; its data is dropped.
            originPage.setPageData(null);
            customizeContainerComponent.setOriginalLayout(originPage);
        }
        layout.add(customizeContainerComponent);
        if (!pageDefine.getShowSubmitActions()){
            pageDefine.setSubmitActions(null);
        }

        dynamicForm.setLayout(layout);
        dynamicForm.setRules(themeMapService.getRules(executeContext.getRelationTag().getActivityId(), executeContext.getLocale()));
        Map<String,Object> mechnismConfig = pageDefine.getMechnismConfig();
        // Without a mechanism config on the page definition, the form's own value is left as it
        // was.
        if (mechnismConfig==null){
            return;
        }
        dynamicForm.setMechnismConfig(mechnismConfig);
    }

}
