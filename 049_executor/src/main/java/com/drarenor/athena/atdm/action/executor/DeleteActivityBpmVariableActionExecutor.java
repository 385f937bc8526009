/*
 * Removes the rows a form just submitted from a list held in a process (BPM) variable, then asks
 * the ATMC service to empty or reset the activity's data. The action's extendParas give the
 * process variable name, the submitted variable with an optional detailField inside it, and
 * dataKeys, a semicolon list of fields whose values make up each row's match key.
 * SubmitParameter.invoke turns these into the process rows, the matching submitted rows and the
 * set of matched keys. delActivityVariable then drops those rows from the bpm data map and trims
 * or clears the parent action's completion check. With minSplit this runs once per work item.
 */
package com.drarenor.athena.atdm.action.executor;

import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.StrUtil;

import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atdm.action.ActionExecutor;
import com.drarenor.athena.atdm.atmc.CommonAtmcService;
import com.drarenor.athena.atdm.constant.ErrorCodeEnum;
import com.drarenor.athena.atdm.datasource.ActionExecuteReq;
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
import java.util.Iterator;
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
 *   该动作执行器，主要执行流程 表单提交动作后，将表单的数据从流程变量中删除
 *
 */
@Order(110)
@Service("delete-activity-bpm-variable-value")
class DeleteActivityBpmVariableActionExecutor implements ActionExecutor {

  /**
   * Service that empties or resets the activity data once rows have been removed.
   */
  @Autowired
  CommonAtmcService atmcService;

  /**
   * Resolves the texts of the error messages thrown below by message key.
   */
  @Autowired
  MessageUtils messageUtils;


  @Override
  public String supportKey() {
    // The key is the service bean name with a UIBOT: prefix.
    return "UIBOT:delete-activity-bpm-variable-value";
  }



  @Override
  public ExecuteResult execute(SubmitExecuteContext executeContext, ExecuteResult parentExecuteResult, SubmitAction action, Map<String, Object> parameter) {
    // Validation comes first, so a missing backlog id, bpm data or extendParas fails with
    // NUM_500_0017 before any parsing.
    check(action,parameter);
    // Backlog id and bpm data come from the action's own execute context. The passed
    // executeContext is used only for its parent action's completion check.
    SubmitExecuteContext submitExecuteContext = action.getExecuteContext();
    SubmitParameter submitParameter = new SubmitParameter(submitExecuteContext.getBacklogId(), submitExecuteContext.getBpmData(), parameter, action.getExtendParas()).invoke();
    //删除表单产生的流程变量
    delActivityVariable(executeContext,submitParameter);
    return ExecuteResult.ok();
  }

  @Override
  public ExecuteResult execute(ActionExecuteReq actionExecuteReq) {
    SubmitAction action = actionExecuteReq.getAction();
    SubmitExecuteContext executeContext = actionExecuteReq.getSubmitExecuteContext();
    // With minSplit each work item is handled on its own. Its submitted data and its bpm data are
    // paired by work item id, and that id is also what goes to ATMC as workItemId.
    if (executeContext.isMinSplit()){
      Map<Long, Map<String, Object>> workItemIdToBpmData = executeContext.getWorkItemIdToBpmData();
      Map<Long, Map<String, Object>> workItemIdToData = actionExecuteReq.getWorkItemIdToData();
      workItemIdToData.forEach((k, v) -> delActivityVariable(executeContext,
              new SubmitParameter(k, workItemIdToBpmData.get(k), v, action.getExtendParas())
                      .invoke()));
      return ExecuteResult.ok();
    }
    // Every other case goes to the interface's default execute.
    return ActionExecutor.super.execute(actionExecuteReq);
  }

  private void check(SubmitAction action, Map<String, Object> parameter) {
    // A null action, parameter, execute context, backlog id or bpm data, or an empty extendParas,
    // all fail with the same NUM_500_0017 error.
    if (action==null || parameter==null || action.getExecuteContext()==null
        || action.getExecuteContext().getBacklogId()==null
        || action.getExecuteContext().getBpmData()==null
        || action.getExtendParas()==null || action.getExtendParas().size()==0){
      throw BusinessException.create(ErrorCodeEnum.NUM_500_0017.getErrCode(), messageUtils.getMessage("exception.delete.activity.bpm.variable.value"));
    }
  }

  /**
   * Holds one work item's inputs and, after invoke, the derived process rows, the dataKeys string,
   * the variable name and the set of matched keys. Until invoke has run, the getters for these
   * return null.
   */
  private class SubmitParameter {
    private Long backlogId;
    private Map<String, Object> parameter;
    private Map<String, Object> bpmParas;
    private List<Map<String, Object>> queryParas;
    private String compareFields;
    private String processVariableName;
    private Set<String> submitKeys;
    private Map<String, Object> extendParas;

    public SubmitParameter(Long backlogId, Map<String, Object> bpmParas, Map<String, Object> parameter, Map<String, Object> extendParas) {
      this.parameter = parameter;
      this.backlogId = backlogId;
      this.bpmParas = bpmParas;
      this.extendParas = extendParas;
    }

    public Long getBacklogId() {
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

    /**
     * Resets the derived fields and reads extendParas in whatever order the map gives. It then
     * matches each submitted row to a process row by key and returns this, so construction and
     * invoke can be chained.
     */
    public SubmitParameter invoke() {
      queryParas = null;
      List<Map<String, Object>> submitParas = null;
      compareFields = null;
      // The name stays empty when extendParas has no processVariableName. queryParas then stays
      // null and nothing is deleted later.
      processVariableName = "";
      String submitVariableName = "";
      Iterator<Map.Entry<String, Object>> iterator = extendParas.entrySet().iterator();
      while (iterator.hasNext()) {
        Map.Entry<String, Object> extendParasEntry = iterator.next();
        switch (extendParasEntry.getKey()) {
          case "processVariableName" :
            processVariableName = String.valueOf(extendParasEntry.getValue());
            // The variable must exist in the bpm data, otherwise NUM_500_0019 is thrown. A key
            // that is present but holds null leaves queryParas null, which later skips deletion.
            if (bpmParas.containsKey(processVariableName)) {
              Object procVarObj = bpmParas.get(processVariableName);
              if(null != procVarObj) {
                if (procVarObj instanceof Map) {
                  //手动层，如没有studentGrades, 而是写死的key，例如studentGrade这种， 且流程变量存放的是集合之外的Map
                  this.queryParas = new ArrayList<>();
                  // A single Map is wrapped in a list so the later code always works on a list of
                  // rows.
                  this.queryParas.add(Map.class.cast(procVarObj));
                } else if (procVarObj instanceof List) {
                  //手动层，如studentGrades, 且流程变量存放集合
                  this.queryParas = List.class.cast(procVarObj);

                } else {
                  // Any type other than Map or List is rejected with NUM_500_0018.
                  throw BusinessException.create(ErrorCodeEnum.NUM_500_0018.getErrCode(), String.format(messageUtils.getMessage("exception.bpm.data.type.error"),processVariableName));
                }
              }
            }else{
              throw BusinessException.create(ErrorCodeEnum.NUM_500_0019.getErrCode(), String.format(messageUtils.getMessage("exception.bpm.data.empty"),processVariableName));
            }
            break;
          case "submitVariableName":
            submitVariableName = String.valueOf(extendParasEntry.getValue());
            if (parameter.containsKey(submitVariableName)) {
              // Wraps the whole parameter map in a one-element list and takes its value under
              // submitVariableName. For example, parameter {form:{items:[r1,r2]}} with
              // submitVariableName form and detailField items first gives [{items:[r1,r2]}] and
              // then [r1,r2].
              submitParas = getSubmitParas(Lists.newArrayList(parameter), submitVariableName);

              // detailField is read directly from extendParas, so where it falls in the iteration
              // does not matter. A blank detailField leaves the rows as they are.
              String detailField = StrUtil.toStringOrNull(extendParas.get("detailField"));
              submitParas = getSubmitParas(submitParas, detailField);
            }else{
              throw BusinessException.create(ErrorCodeEnum.NUM_500_0021.getErrCode(), String.format(messageUtils.getMessage("exception.bpm.data.empty"),submitVariableName));
            }
            break;
          case "dataKeys":
            // dataKeys, for example "id;seq", lists the key fields joined by semicolons.
            compareFields = String.valueOf(extendParasEntry.getValue());
            break;
        }
      }
      submitKeys = new HashSet<>();
      // Matching runs only when there are process rows and dataKeys is not empty. Otherwise
      // submitKeys stays empty and delActivityVariable does nothing.
      if(queryParas != null && null != compareFields && !"".equals(compareFields)) {
        String[] fields = compareFields.split(";");
        for (Map<String, Object> submitPara : submitParas) {
          // With fields id;seq, the row {id:7,seq:2} gives the key "7;2;". A missing field adds
          // only ";", so {id:7} gives "7;;", and a field present with a null value adds "null;".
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
            // Compares the text of the two builders, and the first process row with an equal key
            // wins.
            if (!CharSequenceUtil.equals(processKeyStringBuilder, submitKeyStringBuilder)) {
              continue;
            } else {
              // Only keys that match a process row are recorded, and equal submitted keys collapse
              // into one entry in the set.
              submitKeys.add(submitKeyStringBuilder.toString());
              // Fills in the fields the submitted row lacks from the matched process row, writing
              // into the submitted row map. Values the submitted row already has are kept.
              for (Map.Entry<String, Object> processParaEntry : processPara.entrySet()) {
                if (!submitPara.containsKey(processParaEntry.getKey())) {
                  submitPara.put(processParaEntry.getKey(), processParaEntry.getValue());
                }
              }
              isFind = true;
              break;
            }
          }
          if (!isFind) {
            // Any submitted row with no matching process row aborts with BUSINESS_600_0002, and
            // the key text is prefixed to the message.
            throw BusinessException.create(ErrorCodeEnum.BUSINESS_600_0002.getErrCode(), submitKeyStringBuilder + messageUtils.getMessage("exception.not.find"));
          }
        }
      }
      return this;
    }
  }

  //清空流程变量中form表单值
  private void delActivityVariable(SubmitExecuteContext executeContext, SubmitParameter submitParameter) {
    Map<String, Object> bpmParas = submitParameter.getBpmParas();
    List<Map<String, Object>> queryParas = submitParameter.getQueryParas();
    String compareFields = submitParameter.getCompareFields();
    String processVariableName = submitParameter.getProcessVariableName();
    Set<String> submitKeys = submitParameter.getSubmitKeys();
    // Acts only when matching produced at least one key.
    if(queryParas != null && !submitKeys.isEmpty()) {
      // When the number of distinct matched keys equals the number of process rows, every row is
      // treated as submitted. For example, 3 process rows and 3 keys take this path, while 3 rows
      // and 2 keys go to partial removal.
      if(queryParas.size() == submitKeys.size()){
        atmcService.emptyActivityData(getResetParameter(submitParameter.getBacklogId(), processVariableName, compareFields, bpmParas));
        if (executeContext.getParentAction() != null) {
          executeContext.getParentAction().setCheckCompleteAction(null);
        }
      } else {
        // Partial case: each process row's key is rebuilt the same way as in invoke, and the rows
        // are split into kept and deleted.
        String[] fields = compareFields.split(";");
        List<Map<String, Object>> newQueryPara = new ArrayList<>();
        List<Map<String, Object>> deleteQueryPara = new ArrayList<>();
        for (Map<String, Object> queryPara : queryParas){
          StringBuilder queryKey = new StringBuilder();
          for (String field : fields) {
            if (queryPara.containsKey(field)) {
              queryKey.append(queryPara.get(field).toString()).append(";");
            } else {
              queryKey.append(";");
            }
          }
          if(!submitKeys.contains(queryKey.toString())){
            newQueryPara.add(queryPara);
          } else {
            deleteQueryPara.add(queryPara);
          }
        }
        // The kept rows replace the variable inside the bpm data map itself, so every request map
        // built below carries the shortened list.
        bpmParas.put(processVariableName, newQueryPara);
        // All rows can still end up deleted when several process rows share one key. For example,
        // rows with keys a, a, b and submitted keys {a, b} go through the partial path and are
        // then fully emptied here.
        if(deleteQueryPara.size() == queryParas.size()){
          atmcService.emptyActivityData(getResetParameter(submitParameter.getBacklogId(), processVariableName, compareFields, bpmParas));
          if (executeContext.getParentAction() != null) {
            executeContext.getParentAction().setCheckCompleteAction(null);
          }
        } else {
          // 本次删除的key在校验动作的queryPara中存在，则需要将complete action标为null
          boolean needResetActivityData = true;
          // The check action's own parameter list is trimmed only when rows were removed and the
          // parent has a completion check.
          if (CollectionUtils.isNotEmpty(deleteQueryPara) && executeContext.getParentAction() != null && executeContext.getParentAction().getCheckCompleteAction() !=null) {
              if(deleteQueryPara.size() == queryParas.size()) {
                executeContext.getParentAction().setCheckCompleteAction(null);
              }else{
                // 获取校验动作查询条件
                QueryAction checkAction = executeContext.getParentAction().getCheckCompleteAction().getAction();
                // Finds which of the check action's paras holds this process variable's rows.
                String dataKey = parseCheckActionParaDataKey(checkAction, processVariableName);
                if(checkAction.getParas() != null && checkAction.getParas().containsKey(dataKey)){
                  // The list is edited in place, so the parent's check action keeps the shortened
                  // list.
                  List<Map<String, Object>> checkActionParas = (List<Map<String, Object>>) checkAction.getParas().get(dataKey);
                  for(Map<String, Object> deletePara : deleteQueryPara){
                    StringBuilder deleteKey = new StringBuilder();
                    for (String field : fields) {
                      if (deletePara.containsKey(field)) {
                        deleteKey.append(deletePara.get(field).toString()).append(";");
                      } else {
                        deleteKey.append(";");
                      }
                    }
                    for(Map<String, Object> checkPara : checkActionParas){
                      StringBuilder checkKey = new StringBuilder();
                      for (String field : fields) {
                        if (checkPara.containsKey(field)) {
                          checkKey.append(checkPara.get(field).toString()).append(";");
                        } else {
                          checkKey.append(";");
                        }
                      }
                      // For each deleted row, only the first check row with the same key is
                      // removed. The break right after remove stops iteration over the list that
                      // was just changed.
                      if (Objects.equals(deleteKey.toString(), checkKey.toString())) {
                        checkActionParas.remove(checkPara);
                        break;
                      }
                    }

                  }
                  // When no check rows remain, the activity is emptied and the check is dropped
                  // instead of being reset.
                  if (CollectionUtils.isEmpty(checkActionParas)){
                    atmcService.emptyActivityData(getResetParameter(submitParameter.getBacklogId(), processVariableName, compareFields, bpmParas));
                    if (executeContext.getParentAction() != null) {
                      executeContext.getParentAction().setCheckCompleteAction(null);
                    }
                    needResetActivityData = false;
                  }
                }
              }
          }
          // Otherwise ATMC resets the activity data from the shortened bpm data.
          if (needResetActivityData) atmcService.resetActivityData(getResetParameter(submitParameter.getBacklogId(), processVariableName, compareFields, bpmParas));
        }
      }
    }
  }

  // 获取当前校验动作查询条件中流程变量对应的参数名
  private String parseCheckActionParaDataKey(QueryAction checkAction, String processVariableName) {
    // The process variable name is used as is when paras are null or already contain it. Otherwise
    // a single para key is taken as the answer. With several keys, the name of the first
    // PROCESS_VARIABLE action param whose value equals the variable name is used. If none of these
    // applies, the variable name is returned unchanged.
    String dataKey = processVariableName;
    if (!Objects.isNull(checkAction.getParas()) && !checkAction.getParas().containsKey(dataKey)){
      if (checkAction.getParas().size() == 1) return checkAction.getParas().keySet().toArray()[0].toString();
      if (CollectionUtils.isNotEmpty(checkAction.getActionParams())){
        for (ActionParameterMapping actionParam : checkAction.getActionParams()){
          if (StringUtils.equals(actionParam.getType(), "PROCESS_VARIABLE") && StringUtils.equals(actionParam.getValue(), processVariableName)){
            dataKey = actionParam.getName();
            break;
          }
        }
      }
    }
    return dataKey;
  }


  private Map<String, Object> getResetParameter(Long backlogId, String processVariableName, String dataKeys, Map<String, Object> bpmData) {
    // Builds the request map for ATMC. The backlog id goes under workItemId, and the whole bpm
    // data map is included as passed by the caller.
    Map<String, Object> map = new HashMap<>();
    map.put("workItemId", backlogId);
    map.put("dataKeys", dataKeys);
    map.put("processVariableName", processVariableName);
    map.put("bpmData", bpmData);
    return map;
  }

  /**
   * 获取相应的提交数据
   * @param paramList 当前动作提交参数
   * @param field 流程变量字段
   * @return 提交数据列表
   */
  private List<Map<String,Object>> getSubmitParas(List<Map<String, Object>> paramList, String field) {
    // A blank field means no further unwrapping.
    if (StringUtils.isBlank(field)) {
      return paramList;
    }
    List<Map<String,Object>> submitParas = Lists.newArrayList();
    // Each entry's value under field must be a Map, which adds one row, or a Collection, which
    // adds all its elements. Anything else, null included, fails with NUM_500_0020. For example,
    // [{items:[r1,r2]},{items:r3}] with field items gives [r1,r2,r3].
    for (Map<String, Object> param : paramList){
      Object paramValueObj = param.get(field);
      if (paramValueObj instanceof Map) {
        //手动层，如form, 且表单数据放在form中的Map类型
        submitParas.add((Map<String, Object>)paramValueObj);

      } else if (paramValueObj instanceof Collection) {
        //手动层，如studentGrades, 且表单数据为集合类型
        submitParas.addAll((List)paramValueObj);
      } else {
        throw BusinessException.create(ErrorCodeEnum.NUM_500_0020.getErrCode(), messageUtils.getMessage("exception.submit.data2") + field + messageUtils.getMessage("exception.data.type.error"));
      }
    }
    return submitParas;
  }

}
