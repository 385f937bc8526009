/*
 * Builds the overdue task page on top of the common performer template. Before data is loaded, the
 * first backlog's id is put into the page parameters as "backlogId". Before the parent builds the
 * layout, operations that open a window are split off from the page definition, so the parent
 * renders only the rest. Each split-off operation gets the same backlogId on its data-loading
 * action. After the layout is built, those operations are attached to the first content title
 * component.
 */
package com.drarenor.athena.uibot.template;

import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.domain.DataSourceDTO;
import com.drarenor.athena.uibot.activity.domain.OperationDTO;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.component.domain.ContentTitleComponent;
import com.drarenor.athena.uibot.domain.DynamicForm;
import com.drarenor.athena.uibot.domain.QueryResultSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;

@Service
public class UibotOverdueTaskPerformerImpl extends CommonStandardPerformerGeneralPageTemplate {
    @Override
    public String supportKey() {
        return "webplatform-uibot-uibot-performer";
    }

    @Override
    protected QueryResultSet BuildDataSource(ExecuteContext executeContext, TaskPageDefine pageDefine, DynamicForm dynamicForm) {
        if(pageDefine.getParameter() == null) {
            pageDefine.setParameter(new HashMap<>());
        }
        // Reads the first backlog of the first task, so both lists must be non-empty. It is set
        // before the parent loads data so that the queries receive it.
        pageDefine.getParameter().put("backlogId", executeContext.getTaskWithBacklogDataList().get(0).getBacklog().get(0).getBacklogId());
        QueryResultSet queryResultSet = super.BuildDataSource(executeContext, pageDefine, dynamicForm);

        return queryResultSet;
    }

    @Override
    protected void BuildLayout(ExecuteContext executeContext, QueryResultSet queryResultSet, TaskPageDefine pageDefine, List<TaskPageDefine> pageDefines, DynamicForm dynamicForm) {
        //把TaskPageDefine里面的openWindowDefine移到operations里面
        List<OperationDTO> operations = new ArrayList<>();
        if(CollectionUtils.isNotEmpty(pageDefine.getOperations())) {
            //list提取出有OpenWindowDefine的operation和没有OpenWindowDefine的operation
            operations.addAll(pageDefine.getOperations().stream().filter(x -> x.getOpenWindowDefine() != null).collect(Collectors.toList()));
            pageDefine.setOperations(pageDefine.getOperations().stream().filter(x -> x.getOpenWindowDefine() == null).collect(Collectors.toList()));

            //把所有的dataSource.action赋值backlogId
            for(OperationDTO operation : operations) {
                if(operation.getOpenWindowDefine() != null) {
                    PageDefine action = null;
                    // The first get-data action is used when there is one; otherwise the
                    // all-action is used; with neither, the operation is left unchanged.
                    if(CollectionUtils.isNotEmpty(operation.getOpenWindowDefine().getGetDataActions())) {
                        action = operation.getOpenWindowDefine().getGetDataActions().get(0);
                    } else if(operation.getOpenWindowDefine().getAllAction() != null) {
                        action = operation.getOpenWindowDefine().getAllAction();
                    }
                    if(action != null) {
                        action.setExecuteContext(executeContext);
                        // Only the first data source of the chosen action gets the backlog id.
                        DataSourceDTO dataSourceDTO = action.getDataSourceSet().getDataSourceList().get(0);
                        // A paras map is created when the action has none, so the put below has a
                        // map to write into.
                        if(dataSourceDTO.getAction() != null && dataSourceDTO.getAction().getParas() == null) {
                            dataSourceDTO.getAction().setParas(new HashMap<>());
                        }
                        if(dataSourceDTO.getAction() != null) {
                            dataSourceDTO.getAction().getParas().put("backlogId", executeContext.getTaskWithBacklogDataList().get(0).getBacklog().get(0).getBacklogId());
                        }
                    }
                }
            }
        }

        // Runs after the window operations were removed, so the parent's layout does not include
        // them itself.
        super.BuildLayout(executeContext, queryResultSet, pageDefine, pageDefines, dynamicForm);

        List<AbstractComponent> abstractComponents = dynamicForm.getLayout();

        //把挑出来的operation放到ContentTitleComponent里面
        if(CollectionUtils.isNotEmpty(abstractComponents) && CollectionUtils.isNotEmpty(operations)) {
            for(Object component : abstractComponents) {
                if(component instanceof ContentTitleComponent) {
                    ContentTitleComponent contentTitleComponent = (ContentTitleComponent)component;
                    contentTitleComponent.setOperations(operations);
                    break;
                }
            }

        }
    }
}
