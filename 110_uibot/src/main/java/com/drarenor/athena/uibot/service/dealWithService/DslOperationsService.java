/*
 * Looks up row-level operations for operation-capable components, and collects from an operation's
 * open-window definition the schemas its back-fills write to, along with its fields. getOperations
 * is used when a component has no operations of its own. The grid service also calls the other two
 * methods directly on a component's existing operations. All three add their results into lists
 * passed in by the caller instead of returning them.
 */
package com.drarenor.athena.uibot.service.dealWithService;

import com.drarenor.athena.uibot.activity.domain.AttachDTO;
import com.drarenor.athena.uibot.activity.domain.OpenWindowDefineButtonDTO;
import com.drarenor.athena.uibot.activity.domain.OperationDTO;
import com.drarenor.athena.uibot.activity.domain.PageDefine;
import com.drarenor.athena.uibot.activity.domain.SubmitAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.sf.json.JSONObject;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class DslOperationsService {

    /**
     * These are the component types that receive operation handling in the grid service.
     * Arrays.asList gives a fixed-size list.
     */
    public static List oprList = Arrays.asList("OPERATION_EDITOR", "D_ARRAY", "ARRAY", "FORM_OPERATION_EDITOR");

    /**
     * 获取当前组件中的operations
     */
    public List<OperationDTO> getOperations(PageDefine pageDefine , String target , String schema , List<String> relationSchemas , List<Map<String,Object>> fields){
        List<OperationDTO> operations = new ArrayList<>();
        if(CollectionUtils.isEmpty(pageDefine.getOperations())){
            return operations;
        }
        for (OperationDTO opr : pageDefine.getOperations()) {
            AttachDTO attach = opr.getAttach();
            String targetOpr = attach == null ? null : attach.getTarget();
            if (StringUtils.isEmpty(targetOpr)) {
                continue;
            }
            // Only the last dot-separated segment is compared, so a target of "page.orders"
            // matches the grid schema "orders".
            if(targetOpr.contains(".")){
                // 取 target 中 "."之后的最后一段
                targetOpr = targetOpr.split("\\.")[targetOpr.split("\\.").length-1];
            }
            // The attach null check is always true here because a null attach was skipped above. A
            // null applyToField does not match.
            if (attach != null && "row".equals(attach.getMode()) && targetOpr.equals(target)
                    && attach.getApplyToField() != null && attach.getApplyToField().equals(schema)) {
                operations.add(opr);
                // Relation schemas and fields are collected only for matched operations that open
                // a window.
                if(opr.getOpenWindowDefine() != null) {
                    getRelationSchemas(opr, relationSchemas);
                    getFields(opr,fields);
                }
            }
        }
        return operations;
    }

    /**
     * 获取 当前对象打开form表单获取到其它对象的新增数据
     */
    public void getRelationSchemas(OperationDTO operationDTO , List<String> relationSchemas){
        // getOpenWindowDefine() is dereferenced directly, so the operation must carry a non-null
        // open-window definition. Only the first button that has actions is used, and only the
        // first of its actions that has back-fills.
        List<OpenWindowDefineButtonDTO> buttons = operationDTO.getOpenWindowDefine().getButtons();
        if (org.apache.commons.collections.CollectionUtils.isEmpty(buttons)) {
            return;
        }
        List<List<SubmitAction>> actionsList = buttons.stream() .filter(action ->
                org.apache.commons.collections.CollectionUtils.isNotEmpty(action.getActions()))
                .map(OpenWindowDefineButtonDTO::getActions)
                .collect(Collectors.toList());

        if (org.apache.commons.collections.CollectionUtils.isEmpty(actionsList)) {
            return;
        }
        List<SubmitAction> actions = actionsList.get(0);
        List<List<Object>> backFillList = actions.stream()
                .filter(back -> CollectionUtils.isNotEmpty(back.getBackFills()))
                .map(SubmitAction::getBackFills)
                .collect(Collectors.toList());
        if (org.apache.commons.collections.CollectionUtils.isEmpty(backFillList)) {
            return;
        }
        List<Object> backFills = backFillList.get(0);
        if(CollectionUtils.isEmpty(backFills)){
            return;
        }
        // Each back-fill is converted to a JSONObject and only its key value is kept. For example,
        // back-fills {"key":"qty"} and {"value":1} add just "qty".
        backFills.stream().forEach(obj->{
            JSONObject keyObj = JSONObject.fromObject(obj);
            if(keyObj.containsKey("key")){
                relationSchemas.add(keyObj.getString("key"));
            }
        });
    }

    /**
     * 获取组件中组件action中的Fields
     */
    public void getFields(OperationDTO operationDTO , List<Map<String,Object>> fields){
        // A null operation is ignored. Otherwise its fields are appended to the caller's list with
        // no check for duplicates.
        if(operationDTO == null){
            return;
        }
        if(CollectionUtils.isNotEmpty(operationDTO.getFields())) {
            fields.addAll(operationDTO.getFields());
        }
    }

}
