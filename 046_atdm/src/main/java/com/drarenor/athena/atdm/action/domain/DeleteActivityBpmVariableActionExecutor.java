/*
 * Deletes submitted rows from a list kept in a backlog item's process (BPM) variables. execute
 * reads three extend parameters (the process variable name, the submitted variable name and
 * semicolon-separated key fields), matches every submitted row to a process row by a key built
 * from those fields, and fills gaps in the submitted row from its match. When the number of
 * distinct matched keys equals the process list's size, the activity data is emptied through
 * AtmcService. Otherwise the unmatched process rows replace the variable and the whole variable
 * map is reset.
 */
package com.drarenor.athena.atdm.action.domain;

import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.atdm.action.gateway.AtmcService;
import com.drarenor.athena.atdm.datasource.domain.ExecuteResult;
import com.drarenor.athena.atdm.datasource.domain.SubmitAction;
import com.drarenor.athena.atdm.datasource.domain.SubmitExecuteContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service("delete-activity-bpm-variable-value")
@Order(value = 110)
class DeleteActivityBpmVariableActionExecutor implements ActionExecutor {
    @Autowired
    AtmcService atmcService;

    @Override
    public String supportKey() {
        return "UIBOT:delete-activity-bpm-variable-value";
    }

    /**
     * 删除流程变量指定数据
     * @param executeContext    提交流程上下文
     * @param action            执行的动作
     * @param parameter         入参
     * @return                  结果
     */
    @Override
    public ExecuteResult execute(SubmitExecuteContext executeContext, SubmitAction action, Map<String, Object> parameter) {
        // Missing action, parameters, execute context, backlog id, BPM data or extend parameters
        // is not an error: the call returns success and changes nothing.
        if(action == null || parameter == null || action.getExecuteContext() == null
                || action.getExecuteContext().getBacklogId() == null || action.getExecuteContext().getBpmData() == null
                || action.getExtendParas() == null || action.getExtendParas().size() == 0 ){
            return ExecuteResult.ok();
        }

        Map<String, Object> bpmParas = action.getExecuteContext().getBpmData();
        List<Map<String, Object>> queryParas = null;
        List<Map<String, Object>> submitParas = null;
        String compareFields = null;
        String processVariableName = "";
        String submitVariableName = "";

        // Entries with other keys are ignored; each recognised key fills its own local, so entry
        // order does not matter.
        for(Map.Entry<String, Object> stringObjectEntry: action.getExtendParas().entrySet()){
            switch (stringObjectEntry.getKey()){
                case "processVariableName":
                    processVariableName = stringObjectEntry.getValue().toString();
                    // The named process variable must exist and is cast to a list of row maps; if
                    // it is absent the whole action fails with BusinessException.
                    if(bpmParas.containsKey(processVariableName)){
                        queryParas = (List<Map<String, Object>>) bpmParas.get(processVariableName);

                    }else{
                        throw new BusinessException(String.format("流程变量中不存在变量:%s", processVariableName));
                    }
                    break;
                case "submitVariableName":
                    submitVariableName = stringObjectEntry.getValue().toString();
                    if(parameter.containsKey(submitVariableName)){
                        submitParas = (List<Map<String, Object>>) parameter.get(submitVariableName);
                    }else{
                        throw new BusinessException(String.format("提交数据中不存在变量:%s", submitVariableName));
                    }
                    break;
                case  "dataKeys":
                    compareFields = stringObjectEntry.getValue().toString();
                    break;
            }
        }

        Set<String> submitKeys = new HashSet<>();
        if(queryParas != null && StringUtils.hasText(compareFields)){
            String[] fields = compareFields.split(";");
            for(Map<String, Object> submitPara: submitParas){
                // Key format: each field's value followed by ';', an absent field giving just ';'.
                // With fields id;seq, row {id:7, seq:2} gives '7;2;' and row {seq:2} gives ';2;'.
                String submitKey = "";
                for(String field: fields){
                    if(submitPara.containsKey(field)){
                        submitKey += submitPara.get(field).toString()+ ";";
                    }else{
                        submitKey += ";";
                    }
                }
                boolean isFind = false;
                for(Map<String, Object> processPara: queryParas){
                    String processKey = "";
                    for(String field: fields){
                        if(processPara.containsKey(field)){
                            processKey += processPara.get(field).toString() + ";";
                        }else{
                            processKey += ";";
                        }
                    }
                    // The first process row with an equal key wins. Its key is recorded, and its
                    // entries are copied into the submitted row only where that row lacks the key,
                    // so submitted values win and the caller's parameter rows change in place.
                    if(processKey.equals(submitKey)){
                        submitKeys.add(submitKey);
                        for(Map.Entry<String, Object> stringObjectEntry: processPara.entrySet()){
                            if(!submitPara.containsKey(stringObjectEntry.getKey())){
                                submitPara.put(stringObjectEntry.getKey(), stringObjectEntry.getValue());
                            }
                        }

                        isFind = true;
                        break;
                    }
                }
                // A submitted row with no matching process row aborts the action with
                // BusinessException naming the key fields.
                if(!isFind){
                    throw new BusinessException(String.format("提交数据中不存在变量:%s", compareFields));
                }
            }
        }

        String backlogId = action.getExecuteContext().getBacklogId().toString();

        // Nothing is written back if no row matched.
        if(queryParas != null && submitKeys.size() > 0){
           // Counts distinct keys: with 3 process rows and submitted rows matching all 3 keys, the
           // activity data is emptied; matching only 2 keeps the third row in the variable.
           if(queryParas.size() == submitKeys.size()){
               atmcService.emptyActivityData(backlogId);
               //如果wait校验提交成功，置为null
               if(executeContext.getParentAction() != null){
                   // Only done on the emptied branch; the partial branch leaves the parent's check
                   // in place.
                   executeContext.getParentAction().setCheckCompleteAction(null);
               }
           }else{
               String[] fields = compareFields.split(";");
               List<Map<String, Object>> newQueryPara = new ArrayList<>();
               for(Map<String, Object> queryPara: queryParas){
                   // Rebuilds keys in exactly the format used above; if either format changes, the
                   // set lookups stop matching.
                   StringBuilder queryKey = new StringBuilder();
                   for(String field: fields){
                       if(queryPara.containsKey(field)){
                           queryKey.append(queryPara.get(field).toString()).append(";");
                       }else{
                           queryKey.append(";");
                       }
                   }
                   if(!submitKeys.contains(queryKey.toString())){
                       newQueryPara.add(queryPara);
                   }
               }
               // bpmParas is the execute context's own map, so it is updated in place before the
               // whole map is sent to resetActivityData.
               bpmParas.put(processVariableName, newQueryPara);
               atmcService.resetActivityData(backlogId, bpmParas);
           }
        }

        return ExecuteResult.ok();
    }
}
