/*
 * Submits a page's main query result through an ESP action while page data is built. The processor
 * parameters become a TmAction, and the action is created for the caller's tenant and business
 * unit. The main result's rows are passed under its data source name, with a submit context copied
 * from the execute context.
 */
package com.drarenor.athena.atdm.datasource.process;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atdm.action.ActionExecuteService;
import com.drarenor.athena.atdm.activity.domain.TmAction;
import com.drarenor.athena.atdm.activity.service.ActionCreateService;
import com.drarenor.athena.atdm.datasource.BuildPageDataProcessService;
import com.drarenor.athena.atdm.datasource.domain.DataSourceProcessor;
import com.drarenor.athena.atdm.datasource.domain.ExecuteContext;
import com.drarenor.athena.atdm.datasource.domain.QueryResultSet;
import com.drarenor.athena.atdm.datasource.domain.SubmitAction;
import com.drarenor.athena.atdm.datasource.domain.SubmitExecuteContext;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("executeSubmitEspService")
public class ExecuteSubmitEspService implements BuildPageDataProcessService {

    @Autowired
    ActionExecuteService actionExecuteService;

    @Autowired
    ActionCreateService submitActionCreateService;

    @Override
    public void handelPageData(ExecuteContext executeContext, DataSourceProcessor dataSourceProcessor, QueryResultSet queryResultSet) {
        // A JSON round trip converts the generic parameter object into a TmAction.
        TmAction tmAction = JsonUtils.jsonToObject(JsonUtils.objectToString(dataSourceProcessor.getParas()), TmAction.class);
        SubmitAction submitAction = submitActionCreateService.createEspSubmitAction(executeContext.getTenantId(),
                executeContext.getBusinessUnit(), tmAction);
        Map<String, Object> data = new HashMap<>();
        // Only the main query result is submitted, as the single entry keyed by its data source
        // name.
        data.put(queryResultSet.getMainQueryResult().getDataSourceName(), queryResultSet.getMainQueryResult().getData());
        //初始化
        SubmitExecuteContext submitExecuteContext = SubmitExecuteContext.builder().authoredUser(executeContext.getAuthoredUser())
                .category(executeContext.getCategory()).pageCode(executeContext.getPageCode())
                .tmActivityId(executeContext.getTmActivityId()).tmProjectId(executeContext.getTmProjectId()).build();
        // 表单提交的数据
        actionExecuteService.execute(submitExecuteContext, submitAction, data);
    }

}
