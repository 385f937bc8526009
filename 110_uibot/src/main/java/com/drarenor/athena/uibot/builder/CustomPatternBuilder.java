/*
 * Page builder for the CUSTOM pattern that produces a form holding one customize container
 * component with schema customData. Page data always gets an empty customData list and
 * parameterData. It also gets the query result's data when the main result names a data source.
 * When the context asks for the original layout, a Business-pattern form built by TaskPageService
 * is embedded without its data. A mechanism config, when present, is attached before
 * BuildVariables runs.
 */
package com.drarenor.athena.uibot.builder;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.component.domain.CustomizeContainerComponent;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.QueryResultSet;
import com.drarenor.athena.uibot.service.TaskPageService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service("customPatternBuilder")
public class CustomPatternBuilder extends PageBuilderBase<TaskPageDefine> {

    /**
     * Used only to build the embedded original layout.
     */
    @Autowired
    private TaskPageService taskPageService;

    @Override
    public String supportKey() {
        return "CUSTOM";
    }

    @Override
    public DynamicForm createPage(ExecuteContext executeContext, QueryResultSet queryResultSet, TaskPageDefine pageDefine) {
        DynamicForm dynamicForm = new DynamicForm();

        CustomizeContainerComponent customizeContainerComponent = new CustomizeContainerComponent();
        // A random UUID is generated per build, so the container id differs on every call.
        customizeContainerComponent.setId(UUID.randomUUID().toString());
        customizeContainerComponent.setSchema("customData");
        customizeContainerComponent.setStateCode(pageDefine.getDataStateCode());
        customizeContainerComponent.setType(genComponentType(executeContext, pageDefine));
        customizeContainerComponent.setFinished(pageDefine.getFinished());
        customizeContainerComponent.setFinishedTitle(pageDefine.getFinishedTitle());
        customizeContainerComponent.setSupportShowInMaxedWindow(true);
        // A null flag counts as false. A clone is used so that setting the pattern to Business
        // leaves the caller's context pattern unchanged.
        if(executeContext.getNeedOriginalLayout()!=null && executeContext.getNeedOriginalLayout()){
            ExecuteContext newExecuteContext = executeContext.clone();
            newExecuteContext.setPattern("Business");
            DynamicForm dynamicForm1 = taskPageService.createPageWithData(newExecuteContext, pageDefine,queryResultSet);
            customizeContainerComponent.setOriginalLayout(dynamicForm1);
            // dynamicForm1 is the same object just attached, so the embedded layout carries no
            // page data.
            dynamicForm1.setPageData(null);
        }
        customizeContainerComponent.setActions(pageDefine.getSubmitActions());

        dynamicForm.setLayout(new ArrayList<>());
        dynamicForm.setExecuteContext(executeContext);
        dynamicForm.getLayout().add(customizeContainerComponent);
        dynamicForm.setExecuteContext(executeContext);
        /**
         * 定制化holder的数据 前端会使用对应的dataKey取数据
         * 其中 customData这个schema给定制化holder使用
         * parameterData 存放页面的自定义参数
         */
        Map pageData = new HashMap<>();
        pageData.put("customData", new ArrayList<>());
        pageData.put("parameterData", pageDefine.getParameter());
        // Covers a form that already has page data, in which case the custom keys are merged into
        // it.
        if(dynamicForm.getPageData() == null){
            dynamicForm.setPageData(pageData);
        }else{
            dynamicForm.getPageData().putAll(pageData);
        }

        // Query data is merged only when the main result has a non-blank data source name. Keys
        // with the same name, such as customData, are overwritten by the query data. Otherwise the
        // count is 0.
        if(queryResultSet != null
            && queryResultSet.getMainQueryResult() != null
            && StringUtils.hasText(queryResultSet.getMainQueryResult().getDataSourceName())){
            dynamicForm.getPageData().putAll(queryResultSet.getPageData());
            dynamicForm.setPageDataIndex(queryResultSet.getPageDataIndex());
            dynamicForm.setPageCountSize(queryResultSet.getMainQueryResult().size());
        }else{
            dynamicForm.setPageCountSize(0);
        }
        Map<String, Object> mechnismConfig = pageDefine.getMechnismConfig();

        // Without a mechanism config the form is returned before BuildVariables.
        if (mechnismConfig == null) {
            return dynamicForm;
        }

        dynamicForm.setMechnismConfig(mechnismConfig);
        BuilderUtils.BuildVariables(dynamicForm);
        return dynamicForm;
    }

    /**
     * For the task-detail page the state code is appended. For example, activity A1 with state S2
     * gives "A1-task-detail-S2", while page code p gives "A1-p". Null parts appear as "null".
     */
    public static String genComponentType(ExecuteContext executeContext, PageDefine pageDefine) {
        if("task-detail".equals(executeContext.getPageCode())) {
            return executeContext.getTmActivityId() + "-" + executeContext.getPageCode() + "-" + pageDefine.getDataStateCode();
        }
        return genComponentType(executeContext);
    }

    public static String genComponentType(ExecuteContext executeContext) {
        return executeContext.getTmActivityId() + "-" + executeContext.getPageCode();
    }

}
