/*
 * Completes a task from an ASA callback. getAsaRequest loads the tenant's stored request record
 * for a reqId. executeAction takes that record and the callback JSON, pulls
 * std_data.parameter.output_data, loads the task data for the backlog and picks the first submit
 * action of the task page. Before submitting with the output data, it rewrites performerType
 * through that action and all of its nested attach actions.
 */
package com.drarenor.athena.atdm.action.gateway;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atdm.action.ActionExecuteService;
import com.drarenor.athena.atdm.datasource.domain.SubmitAction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class AsaCallbackService {
    @Autowired
    private MongodbService mongodbService;
    /**
     * Database of ESP request work items; it is handed to mongodbService together with the tenant
     * id for each query.
     */
    @Autowired
    @Qualifier("espRequestWorkItemTemplate")
    private MongoTemplate espRequestWorkItemTemplate;
    @Autowired
    private AtmcService atmcService;
    @Autowired
    private UiBotService uiBotService;
    @Autowired
    private ActionExecuteService actionExecuteService;

    /**
     * Gets the asa request record data corresponding to reqId
     * @param reqId
     * @return
     */
    public Map<String,Object> getAsaRequest(String reqId, AuthoredUser user) {
        Map<String,Object> asaRequestMap = new HashMap<>();

        // Matches only records for this reqId whose product is ASA and whose apiName is
        // asa.intent.process.
        Query query = Query.query(Criteria.where("reqId").is(reqId).and("product").is("ASA").and("apiName").is("asa.intent.process"));
        List<Map> asaRequestList = mongodbService.query(espRequestWorkItemTemplate, user.getTenantId(), query);
        // When several records match, only the first one returned is used; when none match, the
        // empty map is returned, and executeAction rejects it because it has no ptmBacklogId.
        if(CollectionUtils.isNotEmpty(asaRequestList)){
            asaRequestMap = asaRequestList.get(0);
        }

        return asaRequestMap;
    }

    /**
     * Perform the task submission
     * @param data
     * @param requestMap
     * @param user
     */
    public void executeAction(String data, Map<String,Object> requestMap, AuthoredUser user) {
        // Requires a non-null ptmBacklogId; a missing or null value falls to the else branch and
        // throws a BusinessException. taskDefCode and projectDefCode are read without such a
        // check.
        if(requestMap.containsKey("ptmBacklogId") && null!=requestMap.get("ptmBacklogId")){
            String backlogId=requestMap.get("ptmBacklogId").toString();
            String taskDefCode=requestMap.get("taskDefCode").toString();
            String projectDefCode=requestMap.get("projectDefCode").toString();

            //outputData
            Map outputDataMap = null;
            // Unwraps std_data, then parameter, then output_data. Each level is written back to
            // JSON and parsed again as a Map. If any level is missing or null, outputDataMap stays
            // null and is submitted as null.
            Map<String,Object> dataMap = JsonUtils.jsonToObject(data, Map.class);
            if(dataMap.containsKey("std_data") && null!=dataMap.get("std_data")){
                //std_data
                Map stdDataMap = JsonUtils.jsonToObject(JsonUtils.objectToString(dataMap.get("std_data")), Map.class);
                if(stdDataMap.containsKey("parameter") && null!=stdDataMap.get("parameter")){
                    //parameter
                    Map paramMap = JsonUtils.jsonToObject(JsonUtils.objectToString(stdDataMap.get("parameter")), Map.class);
                    if(paramMap.containsKey("output_data") && null!=paramMap.get("output_data")){
                        //output_data
                        outputDataMap = JsonUtils.jsonToObject(JsonUtils.objectToString(paramMap.get("output_data")), Map.class);
                    }
                }
            }
            log.error("AsaCallbackService-outputDataMap:{}",JsonUtils.objectToString(outputDataMap));

            // Task data retrieval
            Map activityData = atmcService.getTaskData(backlogId, false);
            log.error("AsaCallbackService-activityData:{}",JsonUtils.objectToString(activityData));

            //Get a list of all submitActions
            List<SubmitAction> submitActions = uiBotService.getTaskPageSubmitActions(projectDefCode, taskDefCode, activityData);
            // With no submit action there is nothing to run, so a BusinessException stops the call
            // before anything is submitted.
            if(CollectionUtils.isEmpty(submitActions)){
                throw BusinessException.create("未获取到submitAction");
            }

            //Get the first submitAction
            SubmitAction submitAction = submitActions.get(0);
            //bpm user parameter update
            updateBpmUserParams(submitAction,user,999);
            log.error("AsaCallbackService-submitAction:{}",JsonUtils.objectToString(submitAction));

            //Perform
            actionExecuteService.submit(submitAction.getExecuteContext(), submitAction, outputDataMap);
            log.error("AsaCallbackService-提交成功!:{}",JsonUtils.objectToString(submitAction));
        }else{
            throw BusinessException.create("缺少ptmBacklogId");
        }
    }

    /**
     * Walks the action tree depth-first, changing each paras map in place. It sets performerType
     * on the current action, then recurses into every attach action, so nested actions at any
     * depth get the same value (999 from executeAction).
     */
    private void updateBpmUserParams(SubmitAction action, AuthoredUser user, Integer performerType){
        // Update bpm parameters
        if (action.getParas() != null) {
            Map bpmParas = action.getParas();
            // Keys are never added: an action whose paras lack performerType keeps its paras
            // unchanged.
            if (bpmParas.containsKey("performerType")) {
                bpmParas.put("performerType",performerType);
            }
        }

        List<SubmitAction> attachActions = action.getAttachActions();
        if (CollectionUtils.isNotEmpty(attachActions)) {
            for (SubmitAction attachAction : attachActions) {
                updateBpmUserParams(attachAction,user,performerType);
            }
        }
    }
}
