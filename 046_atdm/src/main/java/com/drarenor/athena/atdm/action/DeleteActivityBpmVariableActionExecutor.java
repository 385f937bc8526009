/*
 * Removes submitted rows from a process variable held in a work item's BPM data, then has the ATMC
 * service either empty the activity data or reset it to the remaining rows. SubmitParameter.invoke
 * reads the extend parameters to find the stored rows, the submitted rows and the ';'-separated
 * key fields, and turns each submitted row into a key string that must match a stored row. execute
 * splits the stored rows into kept and deleted lists and writes the kept list back into the same
 * BPM data map. When the parent action carries a completion check, execute also strikes the
 * deleted rows from that check's parameter list. On each path that empties the data, the parent's
 * check-complete action is dropped too.
 */
package com.drarenor.athena.atdm.action;

import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.StrUtil;

import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atdm.action.gateway.AtmcService;
import com.drarenor.athena.atdm.constant.ErrorCodeEnum;
import com.drarenor.athena.atdm.datasource.domain.ActionParameterMapping;
import com.drarenor.athena.atdm.datasource.domain.ExecuteResult;
import com.drarenor.athena.atdm.datasource.domain.QueryAction;
import com.drarenor.athena.atdm.datasource.domain.SubmitAction;
import com.drarenor.athena.atdm.datasource.domain.SubmitExecuteContext;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Service;

/**
 * 删除流程hub变量内容
 */
@Order(110)
@Service("delete-activity-bpm-variable-value")
class DeleteActivityBpmVariableActionExecutor implements ActionExecutor {
    /**
     * Receives the empty and reset requests; each call gets the map built by getResetParameter.
     */
    @Autowired
    AtmcService atmcService;
    /**
     * Resolves message keys into the text of every BusinessException thrown here.
     */
    @Autowired
    MessageUtils messageUtils;

    /**
     * The Spring bean name above with a UIBOT: prefix.
     */
    @Override
    public String supportKey() {
        return "UIBOT:delete-activity-bpm-variable-value";
    }

    /**
     * Returns ExecuteResult.ok() on every normal path; invalid input ends in a BusinessException
     * from invoke or getSubmitParas instead.
     */
    @Override
    public ExecuteResult execute(SubmitExecuteContext executeContext, ExecuteResult parentExecuteResult, SubmitAction action, Map<String, Object> parameter) {
        // invoke must run before any getter, since it validates the action and fills every field
        // the getters return.
        SubmitParameter submitParameter = new SubmitParameter(action, parameter).invoke();
        Map<String, Object> bpmParas = submitParameter.getBpmParas();
        List<Map<String, Object>> queryParas = submitParameter.getQueryParas();
        String compareFields = submitParameter.getCompareFields();
        String processVariableName = submitParameter.getProcessVariableName();
        Set<String> submitKeys = submitParameter.getSubmitKeys();

        // queryParas stays null when the process variable holds null, and submitKeys stays empty
        // when no key fields are configured or nothing was submitted, so there is nothing to
        // delete; this also keeps compareFields non-null for the split below.
        if (queryParas == null || submitKeys.isEmpty()) {
            return ExecuteResult.ok();
        }

        // 没删除部分数据，则清空数据
        if (queryParas.size() == submitKeys.size()) {
            // Each key in submitKeys was matched to a stored row, so with distinct stored keys an
            // equal count means every row is deleted, e.g. three stored rows and submitted keys
            // '1;', '2;' and '3;'.
            atmcService.emptyActivityData(getResetParameter(submitParameter.getBacklogId(), processVariableName, compareFields, bpmParas));
            // 待办完全执行后 不需要判断自聚合条件
            if (Objects.nonNull(executeContext.getParentAction())) {
                // The parent action is optional; dropping its check-complete action skips the
                // completion check once the item is done.
                executeContext.getParentAction().setCheckCompleteAction(null);
            }
            return ExecuteResult.ok();
        }

        // 筛选并删除本次提交行，其余部分保留
        String[] fields = compareFields.split(";");
        // Rows not submitted go to newQueryPara and are written back; submitted ones go to
        // deleteQueryPara for the check-action pass below.
        List<Map<String, Object>> newQueryPara = new ArrayList<>();
        List<Map<String, Object>> deleteQueryPara = new ArrayList<>();
        for (Map<String, Object> queryPara : queryParas) {
            // Same key form as invoke: each configured field's value followed by ';', an absent
            // field giving just ';', so fields 'a;b' on row {a=1} give '1;;'.
            StringBuilder queryKey = new StringBuilder();
            for (String field : fields) {
                if (queryPara.containsKey(field)) {
                    queryKey.append(queryPara.get(field).toString()).append(";");
                } else {
                    queryKey.append(";");
                }
            }
            if (!submitKeys.contains(queryKey.toString())) {
                newQueryPara.add(queryPara);
            } else {
                deleteQueryPara.add(queryPara);
            }
        }
        // Replaces the variable inside the context's BPM data map itself, so the bpmData sent to
        // ATMC below carries only the kept rows.
        bpmParas.put(processVariableName, newQueryPara);


        // 全部数据被删除，则清空数据
        if (deleteQueryPara.size() == queryParas.size()) {
            // Reached when the submitted keys cover rows that share keys, e.g. two stored rows
            // both keyed '1;' with submitKeys {'1;'}: counts 2 and 1 differ above, yet both rows
            // land in deleteQueryPara.
            atmcService.emptyActivityData(getResetParameter(submitParameter.getBacklogId(), processVariableName, compareFields, bpmParas));
            // 待办完全执行后 不需要判断自聚合条件
            if (Objects.nonNull(executeContext.getParentAction())) {
                executeContext.getParentAction().setCheckCompleteAction(null);
            }
            return ExecuteResult.ok();
        }

        // 有审核动作判断情况
        boolean needResetActivityData = true;
        // The completion check is updated only when rows were deleted and the parent action
        // carries one.
        if (CollectionUtils.isNotEmpty(deleteQueryPara) && Objects.nonNull(executeContext.getParentAction()) && Objects.nonNull(executeContext.getParentAction().getCheckCompleteAction())) {
            if (deleteQueryPara.size() == queryParas.size()) {
                // 待办完全执行后 不需要判断自聚合条件
                executeContext.getParentAction().setCheckCompleteAction(null);
            } else {
                QueryAction checkAction = executeContext.getParentAction().getCheckCompleteAction().getAction();
                // Finds which entry of the check action's paras holds the rows to verify;
                // parseCheckActionParaDataKey sets the order of choices.
                String dataKey = parseCheckActionParaDataKey(checkAction, processVariableName);
                if (Objects.nonNull(checkAction.getParas()) && checkAction.getParas().containsKey(dataKey)) {
                    // The list is cast and edited in place, so removals change the check action's
                    // own parameters.
                    List<Map<String, Object>> checkActionParas = (List<Map<String, Object>>) checkAction.getParas().get(dataKey);

                    // Each deleted row removes at most one check row with the same key, so
                    // duplicate check rows are removed one per deleted row.
                    for (Map<String, Object> deletePara : deleteQueryPara) {
                        StringBuilder deleteKey = new StringBuilder();
                        for (String field : fields) {
                            if (deletePara.containsKey(field)) {
                                deleteKey.append(deletePara.get(field).toString()).append(";");
                            } else {
                                deleteKey.append(";");
                            }
                        }
                        for (Map<String, Object> checkPara : checkActionParas) {
                            StringBuilder checkKey = new StringBuilder();
                            for (String field : fields) {
                                if (checkPara.containsKey(field)) {
                                    checkKey.append(checkPara.get(field).toString()).append(";");
                                } else {
                                    checkKey.append(";");
                                }
                            }
                            if (Objects.equals(deleteKey.toString(), checkKey.toString())){
                                // Breaking right after the remove leaves the loop before its
                                // iterator is used again on the changed list.
                                checkActionParas.remove(checkPara);
                                break;
                            }
                        }
                    }
                    // 验证数据为空，则执行完毕
                    if(CollectionUtils.isEmpty(checkActionParas)){
                        // With no check rows left the item counts as finished, so the data is
                        // emptied rather than reset and needResetActivityData is cleared to skip
                        // the reset below.
                        atmcService.emptyActivityData(getResetParameter(submitParameter.getBacklogId(), processVariableName, compareFields, bpmParas));
                        // 待办完全执行后 不需要判断自聚合条件
                        executeContext.getParentAction().setCheckCompleteAction(null);
                        needResetActivityData = false;
                    }
                }
            }
        }

        if (needResetActivityData) {
            // Partial deletion: ATMC gets bpmData whose variable now holds only the kept rows.
            atmcService.resetActivityData(getResetParameter(submitParameter.getBacklogId(), processVariableName, compareFields, bpmParas));
        }

        return ExecuteResult.ok();
    }

    /**
     * action属性设置优先级 processVariableName > paras > actionParams
     */
    private String parseCheckActionParaDataKey(QueryAction checkAction, String processVariableName) {
        // Falls back to processVariableName when no later rule picks another key.
        String dataKey = processVariableName;

        //processVariableName 在paras里面 ==> key也是processVariableName ==> 暂且以此作为不为空的判断
        if(Objects.isNull(checkAction.getParas()) || checkAction.getParas().containsKey(dataKey)){
            return dataKey;
        }

        //paras里只有一个key时取这个key ==> 如果有2个key以上就靠ActionParams
        if(checkAction.getParas().size()==1){
            // With exactly one entry, e.g. paras {rows=[...]}, that entry's key is used whatever
            // its name.
            return checkAction.getParas().keySet().toArray()[0].toString();
        }

        //ActionParams里特定的一项
        if (CollectionUtils.isNotEmpty(checkAction.getActionParams())) {
            for (ActionParameterMapping actionParam : checkAction.getActionParams()) {
                // Takes the name of the first parameter mapped from this process variable; if none
                // matches, dataKey stays processVariableName.
                if (StringUtils.equals(actionParam.getType(), "PROCESS_VARIABLE") && StringUtils.equals(actionParam.getValue(), processVariableName)) {
                    dataKey = actionParam.getName();
                    break;
                }
            }
        }
        return dataKey;
    }

    /**
     * @param bpmData             bpm数据中取出重置后数据
     */
    private Map<String, Object> getResetParameter(String backlogId, String processVariableName, String dataKeys, Map<String, Object> bpmData) {
        Map<String, Object> map = new HashMap<>();
        // backlogId must be a decimal number; Long.parseLong throws NumberFormatException
        // otherwise.
        map.put("workItemId", Long.parseLong(backlogId));
        map.put("dataKeys", dataKeys);
        map.put("processVariableName", processVariableName);
        // Sends the whole BPM data map, not only the processed variable.
        map.put("bpmData", bpmData);

        return map;
    }

    /**
     * Gathers and checks the data for one execute call; as an inner class, invoke can use
     * messageUtils and getSubmitParas.
     */
    private class SubmitParameter {
        String backlogId;
        private SubmitAction action;
        private Map<String, Object> parameter;
        private Map<String, Object> bpmParas;
        private List<Map<String, Object>> queryParas;
        private String compareFields;
        private String processVariableName;
        private Set<String> submitKeys;

        public SubmitParameter(SubmitAction action, Map<String, Object> parameter) {
            this.action = action;
            this.parameter = parameter;
        }

        public String getBacklogId() {
            return backlogId;
        }

        public Map<String, Object> getBpmParas() {
            return bpmParas;
        }

        public List<Map<String, Object>> getQueryParas() {
            return queryParas;
        }

        public String getCompareFields() {
            return compareFields;
        }

        public String getProcessVariableName() {
            return processVariableName;
        }

        public Set<String> getSubmitKeys() {
            return submitKeys;
        }

        public SubmitParameter invoke() {
            // Rejects a missing action, parameter map, execute context, backlog id or BPM data, or
            // an empty extend-parameter map, with one shared error.
            if (action == null || parameter == null || action.getExecuteContext() == null
                    || action.getExecuteContext().getBacklogId() == null
                    || action.getExecuteContext().getBpmData() == null
                    || action.getExtendParas() == null || action.getExtendParas().size() == 0) {
                throw BusinessException.create(ErrorCodeEnum.NUM_500_0017.getErrCode(), messageUtils.getMessage("exception.delete.activity.bpm.variable.value"));
            }
            backlogId = action.getExecuteContext().getBacklogId().toString();
            bpmParas = action.getExecuteContext().getBpmData();
            queryParas = null;
            List<Map<String, Object>> submitParas = null;
            compareFields = null;
            processVariableName = "";
            String submitVariableName = "";

            Map<String, Object> extendParas = action.getExtendParas();
            // Keys come in whatever order the map yields; detailField is read directly inside the
            // submitVariableName case, so that order does not matter for it.
            for (Map.Entry<String, Object> extendParasEntry : extendParas.entrySet()) {
                switch (extendParasEntry.getKey()) {
                    case "processVariableName":
                        processVariableName = String.valueOf(extendParasEntry.getValue());
                        // A process variable missing from the BPM data is an error, but one
                        // present with a null value leaves queryParas null, which execute treats
                        // as nothing to do.
                        if (bpmParas.containsKey(processVariableName)) {
                            Object procVarObj = bpmParas.get(processVariableName);
                            if (null != procVarObj) {
                                // A single map is wrapped into a one-row list; a list is used as
                                // the same object.
                                if (procVarObj instanceof Map) {
                                    queryParas = new ArrayList<>();
                                    queryParas.add((Map<String, Object>) procVarObj);
                                } else if (procVarObj instanceof List) {
                                    queryParas = (List<Map<String, Object>>) procVarObj;
                                } else {
                                    throw BusinessException.create(ErrorCodeEnum.NUM_500_0018.getErrCode(), String.format(messageUtils.getMessage("exception.bpm.data.type.error"), processVariableName));
                                }
                            }
                        } else {
                            throw BusinessException.create(ErrorCodeEnum.NUM_500_0019.getErrCode(), String.format(messageUtils.getMessage("exception.bpm.data.empty"), processVariableName));
                        }
                        break;
                    case "submitVariableName":
                        submitVariableName = String.valueOf(extendParasEntry.getValue());
                        if (parameter.containsKey(submitVariableName)) {
                            // 先取提交变量，再按 detailField 取子表数据
                            submitParas = getSubmitParas(Lists.newArrayList(parameter), submitVariableName);
                            String detailField = StrUtil.toStringOrNull(extendParas.get("detailField"));
                            // A blank or absent detailField returns the list unchanged; otherwise
                            // each row's detailField value replaces it, such as a child table of a
                            // form row.
                            submitParas = getSubmitParas(submitParas, detailField);
                        } else {
                            throw BusinessException.create(ErrorCodeEnum.NUM_500_0021.getErrCode(), String.format(messageUtils.getMessage("exception.bpm.data.empty"), submitVariableName));
                        }
                        break;
                    case "dataKeys":
                        compareFields = String.valueOf(extendParasEntry.getValue());
                        break;
                    default:
                        break;
                }
            }

            // Stays empty unless stored rows and key fields both exist, which sends execute to its
            // early return.
            submitKeys = new HashSet<>();
            if (queryParas != null && null != compareFields && !"".equals(compareFields)) {
                String[] fields = compareFields.split(";");
                for (Map<String, Object> submitPara : submitParas) {
                    // Key form matches execute: each field's value with a trailing ';', or just
                    // ';' when the field is absent.
                    StringBuilder submitKeyStringBuilder = new StringBuilder();
                    for (String field : fields) {
                        if (submitPara.containsKey(field)) {
                            submitKeyStringBuilder.append(submitPara.get(field)).append(";");
                        } else {
                            submitKeyStringBuilder.append(";");
                        }
                    }
                    boolean isFind = false;
                    for (Map<String, Object> processPara : queryParas) {
                        StringBuilder processKeyStringBuilder = new StringBuilder();
                        for (String field : fields) {
                            if (processPara.containsKey(field)) {
                                processKeyStringBuilder.append(processPara.get(field)).append(";");
                            } else {
                                processKeyStringBuilder.append(";");
                            }
                        }
                        // CharSequenceUtil.equals compares the two builders' contents, so the
                        // first stored row with the same key is the match.
                        if (CharSequenceUtil.equals(processKeyStringBuilder, submitKeyStringBuilder)) {
                            submitKeys.add(submitKeyStringBuilder.toString());
                            // Fills in fields the submitted row lacks from its matched stored row,
                            // without overwriting submitted values.
                            for (Map.Entry<String, Object> processParaEntry : processPara.entrySet()) {
                                if (!submitPara.containsKey(processParaEntry.getKey())) {
                                    submitPara.put(processParaEntry.getKey(), processParaEntry.getValue());
                                }
                            }
                            isFind = true;
                            break;
                        }
                    }
                    // Every submitted row must match a stored row; the error text starts with the
                    // unmatched key.
                    if (!isFind) {
                        throw BusinessException.create(ErrorCodeEnum.BUSINESS_600_0002.getErrCode(),
                                submitKeyStringBuilder + messageUtils.getMessage("exception.not.find"));
                    }
                }
            }
            return this;
        }
    }

    /**
     * Flattens one field of each map into a single list of rows.
     */
    private List<Map<String, Object>> getSubmitParas(List<Map<String, Object>> paramList, String field) {
        if (StringUtils.isBlank(field)) {
            return paramList;
        } else {
            List<Map<String, Object>> submitParas = Lists.newArrayList();
            for (Map<String, Object> param : paramList) {
                Object paramValueObj = param.get(field);
                // A Map value adds one row and a Collection adds all its elements; a missing or
                // other-typed value throws with the field name in the message.
                if (paramValueObj instanceof Map) {
                    submitParas.add((Map<String, Object>) paramValueObj);
                } else if (paramValueObj instanceof Collection) {
                    submitParas.addAll((List<Map<String, Object>>) paramValueObj);
                } else {
                    throw BusinessException.create(ErrorCodeEnum.NUM_500_0020.getErrCode(), messageUtils.getMessage("exception.submit.data2") + field + messageUtils.getMessage("exception.data.type.error"));
                }
            }
            return submitParas;
        }
    }
}
