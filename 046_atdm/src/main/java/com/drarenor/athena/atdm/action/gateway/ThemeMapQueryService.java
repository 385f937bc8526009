package com.drarenor.athena.atdm.action.gateway;

import com.drarenor.athena.atdm.action.dto.ActionInfo;
import com.drarenor.athena.atdm.activity.domain.TmAction;
import com.drarenor.athena.atdm.activity.domain.TmActivity;
import com.drarenor.athena.atdm.datasource.domain.ExecuteContext;
import com.drarenor.athena.atdm.datasource.domain.SubmitExecuteContext;

/***
 * Theme Map Query Service Interface Class
 */
public interface ThemeMapQueryService {
    /*** Get the information of the current node activity */
    TmActivity getActivityAction(ExecuteContext context);
    /**
     * actionIds is one string, not a list; knowledgegraph reads the action of the caller's tenant by
     * its id alone, so productType is not sent.
     */
    ActionInfo getActionInfo(String actionIds, String productType);
    /*** Get last query data information */
    Object queryVariable(String variableKey, SubmitExecuteContext context);
    /**
     * Overload that looks up a variable by output data type and product type rather than by submit
     * context.
     */
    Object queryVariable(String variableKey, String outputDataType, String productType);

    /**
     * 补充动作的产品名称与服务地址
     */
    void appendActionInfo(String tenantId, TmAction tmAction);
}
