/*
 * Narrows a submitted list to the rows the user checked. extendParas names the list via
 * submitVariableName and may name a detailField of child rows. The result replaces the list in
 * data, so later steps see only the kept rows. An unchecked master row survives only with its
 * child list cut down to its checked children.
 */
package com.drarenor.athena.atdm.action.domain;

import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.atdm.datasource.domain.ExecuteResult;
import com.drarenor.athena.atdm.datasource.domain.SubmitAction;
import com.drarenor.athena.atdm.datasource.domain.SubmitExecuteContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Service;

@Order(0)
@Service("filter-selected-data-action")
class FilterSelectedDataActionExecutor implements ActionExecutor{
    @Override
    public String supportKey() {
        return "UIBOT:filter-selected-data-action";
    }

    @Override
    public ExecuteResult execute(SubmitExecuteContext executeContext, SubmitAction action, Map<String, Object> data) {
        Map<String,Object> extendParas=action.getExtendParas();
        if(MapUtils.isEmpty(extendParas) || !extendParas.containsKey("submitVariableName")){
            throw new BusinessException("获取所有选择的数据的action必须有submitVariableName字段，请检查thememap的配置");
        }
        String submitVariableName=extendParas.get("submitVariableName").toString();
        if(!data.containsKey(submitVariableName)){
            throw new BusinessException("提交的数据中不包括"+submitVariableName+"，请检查thememap的配置");
        }
        List<Map<String, Object>> datas = (List<Map<String, Object>>) data.get(submitVariableName);
        // An empty list is left as it is, and nothing is written back into data.
        if(datas.size() ==0){
            return ExecuteResult.ok();
        }
        String detailField=null;
        if(extendParas.containsKey("detailField")){
            detailField=extendParas.get("detailField").toString();
        }
        List<Map<String,Object>> selectedRows=new ArrayList<>();
        //如果是字表，则每个主表中保留所有选择的字表数据，不包括没有选择子表数据的主表数据
        for (Map<String, Object> row : datas) {
            // A row without the flag means the list carries no selection, so the whole original
            // list is submitted and any rows collected so far are dropped.
            if(!row.containsKey("uibot_checked")){
                selectedRows=datas;
                break;
            }
            if(isChecked(row)){
                selectedRows.add(row);
            }
            else if(detailField!=null && row.get(detailField)!=null){
                List<Map<String, Object>> detail = (List<Map<String, Object>>) row.get(detailField);
                List<Map<String, Object>> selectedDetail = new ArrayList<>();
                for(Map<String, Object> subRow : detail){
                    if(isChecked(subRow)){
                        selectedDetail.add(subRow);
                    }
                }
                if(selectedDetail.size() > 0){
                    // Overwrites the child list inside the original row map, so the caller's row
                    // object changes too.
                    row.put(detailField,selectedDetail);
                    selectedRows.add(row);
                }
            }
        }
        data.put(submitVariableName,selectedRows);
        return ExecuteResult.ok();
    }

    /**
     * Only a Boolean true counts; a missing flag, null or a string such as "true" reads as
     * unchecked.
     */
    boolean isChecked(Map<String,Object> data){
        if(data.containsKey("uibot_checked")){
            Object checkedValue=data.get("uibot_checked");
            if(checkedValue!=null && checkedValue instanceof Boolean){
                return (Boolean) checkedValue;
            }
        }
        return false;
    }
}
