/*
 * Exposes action queries as REST endpoints: each handler pulls named fields from a query parameter
 * or a JSON body and hands them unchanged to IActionService, returning its result as the response.
 * A key absent from the body reaches the service as null, and a value of another JSON type fails
 * the cast.
 */
package com.drarenor.athena.agiledataquery.controller;

import com.drarenor.athena.agiledataquery.service.IActionService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/restful/service/knowledgegraph/Action")
public class ActionController {

    @Autowired
    private IActionService actionService;

    @GetMapping(value = "/metadata")
    public Object postMetadata(@RequestParam String actionId) throws Exception {
        // actionId is required by @RequestParam, so a missing one is rejected before this runs;
        // this check catches an empty value such as ?actionId= and returns null without calling
        // the service.
        if (StringUtils.isEmpty(actionId)) {
            return null;
        }
        return actionService.getMetadata(actionId);
    }

    @PostMapping(value = "/queryExecutionPath")
    public Object postQueryExecutionPath(@RequestBody Map<String,Object> param) throws Exception {
        String actionId = (String) param.get("actionId");
        // tenantId is read from the body, not from the thread context.
        String tenantId = (String) param.get("tenantId");
        List<String> existingActionParams = (List<String>) param.get("existingActionParams");
        List<String> existingSysParams = (List<String>) param.get("existingSysParams");
        return actionService.postQueryExecutionPath(actionId,tenantId,existingActionParams,existingSysParams);
    }

    @PostMapping(value = "/findLastNodeShapeType")
    public Object postFindLastNodeShapeType(@RequestBody Map<String,Object> param) throws Exception {
        String nodeType = (String) param.get("nodeType");
        // The four relation values are passed to the service in this fixed order.
        String reportRelationFir = (String) param.get("reportRelationFir");
        String reportRelationSec = (String) param.get("reportRelationSec");
        String reportRelationThi = (String) param.get("reportRelationThi");
        String reportRelationFou = (String) param.get("reportRelationFou");
        return actionService.postFindLastNodeShapeType(nodeType,reportRelationFir,reportRelationSec,reportRelationThi,reportRelationFou);
    }

    @PostMapping(value = "/metaDataStruct")
    public Object postMetaDataStruct(@RequestBody Map<String,Object> param) throws Exception {
        // Both list endpoints read the same actionIds key and pass the list on as received, null
        // included.
        List<String> actionIds = (List<String>) param.get("actionIds");
        return actionService.postMetaDataStruct(actionIds);
    }

    @PostMapping(value = "/metricActionData")
    public Object postMetricActionData(@RequestBody Map<String,Object> param) throws Exception {
        List<String> actionIds = (List<String>) param.get("actionIds");
        return actionService.postMetricActionData(actionIds);
    }

}
