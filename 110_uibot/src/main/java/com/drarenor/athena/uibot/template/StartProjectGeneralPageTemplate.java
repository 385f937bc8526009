/*
 * Page template for start-project pages whose action step copies each CONSTANT parameter of the
 * first submit action into page data. Each one goes into the map stored under the first data
 * source's name, keyed by the parameter name. After that, actionParams is cleared on every submit
 * action and the actions are set on the form. The copying has to happen before the clearing,
 * because the clearing removes the parameters it reads.
 */
package com.drarenor.athena.uibot.template;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.DataSourceDTO;
import com.drarenor.athena.uibot.activity.domain.DataSourceSetDTO;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.SubmitAction;
import com.drarenor.athena.uibot.domain.ActionParameterMapping;
import com.drarenor.athena.uibot.domain.DynamicForm;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.springframework.stereotype.Service;

@Service("startProjectGeneralPageTemplate")
public class StartProjectGeneralPageTemplate extends GeneralPageTemplate<PageDefine>{

    private static final String SUPPORT_KEY = "start-project-general-page-template";

    @Override
    public String supportKey() {
        return SUPPORT_KEY;
    }

    @Override
    protected void BuildActions(ExecuteContext executeContext,PageDefine pageDefine, DynamicForm dynamicForm) {
        List<SubmitAction> submitActions = pageDefine.getSubmitActions();
        parseConstantSubmitActionParams(submitActions, dynamicForm.getPageData(), pageDefine);
        removeActionParams(submitActions);
        dynamicForm.setActions(submitActions);
    }

    private void removeActionParams(List<SubmitAction> submitActions) {
        if (CollectionUtils.isEmpty(submitActions)) {
            return;
        }
        for (SubmitAction submitAction: submitActions){
            //处理后删除actionParams
            submitAction.setActionParams(null);
        }
    }

    /**
     * 固定值返回到pageData
     * @param submitActions
     * @param pageData
     * @param pageDefine
     */
    private void parseConstantSubmitActionParams(List<SubmitAction> submitActions, Map<String, Object> pageData, PageDefine pageDefine) {
        if (CollectionUtils.isEmpty(submitActions) || MapUtils.isEmpty(pageData)){
            return;
        }
        // Only the first submit action's parameters are used; parameters on later actions are
        // cleared without being copied.
        List<ActionParameterMapping> actionParamList = submitActions.get(0).getActionParams();
        if (CollectionUtils.isEmpty(actionParamList)){
            return;
        }

        String schema = parseFormSchema(pageDefine);

        for (ActionParameterMapping actionParamMapping: actionParamList){
            if ("CONSTANT".equals(actionParamMapping.getType())){
                // The page data entry under the schema name must already exist and be a Map, since
                // values are written into it without a check.
                Map<String,Object> specify = (Map<String, Object>) pageData.get(schema);
                specify.put(actionParamMapping.getName(), actionParamMapping.getValue());
            }
        }
    }

    /**
     * Returns the first data source's name, or an empty fallback when there is no data source set
     * or list.
     */
    private String parseFormSchema(PageDefine pageDefine) {
        DataSourceSetDTO dataSourceSetDTO = pageDefine.getDataSourceSet();
        if (dataSourceSetDTO == null){
            return "";
        }
        List<DataSourceDTO> dataSourceDTOList = dataSourceSetDTO.getDataSourceList();

        //首个dataSource的形式schema作为前端的specify
        if (CollectionUtils.isEmpty(dataSourceDTOList)){
            return "";
        }
        return dataSourceDTOList.get(0).getName();
    }
}
