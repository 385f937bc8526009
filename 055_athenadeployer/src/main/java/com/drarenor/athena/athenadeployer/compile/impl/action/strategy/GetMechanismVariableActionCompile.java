/*
 * Compiles actions labelled ["Action", "GetMechanismVariableAction"], whatever label the action
 * carries, reusing the field flattening of CommonActionCompile. Request parameters are flattened
 * with type 3, so each top-level parameter gets an AccordingTo relation from the action instead of
 * Requires. There is no EspAction, StartProcessAction or monitor-rule handling. compare flattens
 * through recursiveFlatFieldCompare, so each top-level field is diffed against runtime data before
 * the Action itself is diffed and written.
 */
package com.drarenor.athena.athenadeployer.compile.impl.action.strategy;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.athenadeployer.constant.Constant;
import com.drarenor.athena.athenadeployer.domain.action.Action;
import com.drarenor.athena.athenadeployer.domain.action.ActionNeo4j;
import com.drarenor.athena.athenadeployer.domain.action.ApiDataFieldMetadataDTO;
import com.drarenor.athena.athenadeployer.runtime.neo4j.repository.RuntimeActionRepository;
import com.drarenor.athena.athenadeployer.service.JsonDiffService;
import com.drarenor.athena.athenadeployer.utils.FileUtils;

import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GetMechanismVariableActionCompile extends CommonActionCompile {

    /**
     * Optional bean. compare checks it for null and skips the Action diff when it is absent.
     */
    @Autowired(required = false)
    private RuntimeActionRepository runtimeActionRepository;
    @Autowired
    private JsonDiffService jsonDiffService;
    @Override
    public void compile(Action action, String applicationCode) {
        // Fixed labels replace the derivation from action.getLabel() used by the parent class.
        action.setActionLabels(Arrays.asList("Action", "GetMechanismVariableAction"));
        handleDescriptionEn(action);
        List<ApiDataFieldMetadataDTO> request = action.getRequest_parameters();
        // The request list is used without an empty check, so it must be non-null here. Type 3
        // gives each parameter an AccordingTo relation.
        request.forEach(field -> recursiveFlatField(action, field, applicationCode, 3, ""));
        ApiDataFieldMetadataDTO response = action.getResponse_object();
        if (response != null) {
            recursiveFlatField(action, response, applicationCode, 2, "");
        }
        ActionNeo4j actionNeo4j = combineActionNeo4jData(action);
        FileUtils.writeObjectToJson(String.format(Constant.ATHENA_DATA_PATH + applicationCode + "/neo4j/%s/%s.json", "Action", actionNeo4j.getActionId()), actionNeo4j);
    }

    @Override
    public void compare(Action action, String applicationCode) {
        action.setActionLabels(Arrays.asList("Action", "GetMechanismVariableAction"));
        List<ApiDataFieldMetadataDTO> request = action.getRequest_parameters();
        // Top-level fields are compared one by one against runtime DataEntity and DataField nodes
        // as they are flattened.
        request.forEach(field -> recursiveFlatFieldCompare(action, field, applicationCode, 3, ""));
        ApiDataFieldMetadataDTO response = action.getResponse_object();
        if (response != null) {
            recursiveFlatFieldCompare(action, response, applicationCode, 2, "");
        }
        ActionNeo4j actionNeo4j = combineActionNeo4jData(action);
        //比对json-diff，运行时的Action与编译生成的Action
        Action runtimeEntity = runtimeActionRepository == null ? null : runtimeActionRepository.findByApplicationAndActionId(getApplicationByAppCode(applicationCode), action.getActionId());
        // The runtime Action is diffed only when one is found, with neo4jId cleared first.
        if(runtimeEntity!=null)
        {
            runtimeEntity.setNeo4jId(null);//json比较时，不比较neo4jId
            jsonDiffService.compare(JSON.toJSONString(runtimeEntity),JSON.toJSONString(actionNeo4j),"Action",applicationCode,"transferCompare");
        }

        // The Action file is written after the diff, whatever the comparison found.
        FileUtils.writeObjectToJson(String.format(Constant.ATHENA_DATA_PATH + applicationCode + "/neo4j/%s/%s.json", "Action", actionNeo4j.getActionId()), actionNeo4j);

    }
}
