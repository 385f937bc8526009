/*
 * Serves two metric look-ups. The first gives a report scene's business type: the type already on
 * the scene, or else the one stored for the scene's code in the "metricBusinessType" collection.
 * The second gives, for each metric code, the schemas of its actions. It resolves each code to a
 * scene through SceneService at the current tenant version and splits the scene's comma-separated
 * action ids. It then asks ActionService for each action's execution path and flattens the
 * metadata of every action on that path into plain maps, grouped by metric code.
 */
package com.drarenor.athena.knowledgegraph.service.impl;

import com.drarenor.app.service.DWService;
import com.drarenor.athena.kg.report.hz.model.sence.BusinessTypeDTO;
import com.drarenor.athena.kg.report.hz.model.sence.ReportSceneDTO;
import com.drarenor.athena.kmservice.action.execution.model.ActionDefinitionDTO;
import com.drarenor.athena.kmservice.action.execution.model.ActionExecutionPathDTO;
import com.drarenor.athena.knowledgegraph.dto.report.ReportSceneDTOs;
import com.drarenor.athena.knowledgegraph.service.KgInnerService;
import com.drarenor.athena.knowledgegraph.utils.AthenaUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

/**
 * Metrics: the business type of a scene's metric, the query schemas of a metric's actions; served at /restful/service/knowledgegraph/metric/...
 */
@Service
public class MetricService implements DWService {

    /**
     * System-level Mongo store; getBusinessType reads its "metricBusinessType" collection.
     */
    @Autowired
    @Qualifier("knowledgegraphSystem")
    MongoTemplate mongoTemplate;

    /**
     * Injected as a lazy proxy, so the real bean is resolved on the first call; the same holds for
     * actionService below.
     */
    @Autowired
    @Lazy
    SceneService sceneService;

    @Autowired
    @Lazy
    ActionService actionService;

    @Autowired
    KgInnerService kgInnerService;

    public BusinessTypeDTO getBusinessType(ReportSceneDTOs reportScene) {
        // A business type carried on the scene wins without touching the store. Otherwise the
        // first document whose sceneCode equals the scene code is returned, or null when there is
        // none.
        if (reportScene.getBusinessType() != null) {
            return reportScene.getBusinessType();
        }
        return mongoTemplate.findOne(Query.query(Criteria.where("sceneCode").is(reportScene.getCode())), BusinessTypeDTO.class, "metricBusinessType");
    }

    /**
     * 各指标的取数行动及其查询方案(querySchema)、产品线、响应栏位，按指标代号分组；执行引擎以 metricIds、agiledataquery 转发时以 indicatorIds 传指标代号
     */
    public Map<String, List<Map<String, Object>>> postMetricQuerySchema(List<String> metricIds, List<String> indicatorIds) throws Exception {
        // The tenant id goes into every execution-path query, and the tenant version selects which
        // scene definitions are read.
        String tenantId = AthenaUtils.getTenantId();
        String tenantVersion = kgInnerService.currentTenantVersion();
        Map<String, List<Map<String, Object>>> result = new HashMap<>();
        // metricIds is used whenever it is non-null, even when it is empty, so an empty metricIds
        // list yields an empty map and indicatorIds is not read; when both are null the loop
        // throws NullPointerException.
        for (String metricId : metricIds != null ? metricIds : indicatorIds) {
            ReportSceneDTO metric = sceneService.querySceneMaps(Collections.singletonList(metricId), tenantVersion);
            // An unknown metric code is left out of the result rather than mapped to an empty
            // list.
            if (metric == null) {
                continue;
            }
            List<Map<String, Object>> schemas = new ArrayList<>();
            // One execution-path query is made per id, in list order; for example "a1,a2" queries
            // a1 and then a2, and all their entries go into the same list.
            for (String actionId : metric.getActionId().split(",")) {
                // The call returns Object, and the cast assumes an ActionExecutionPathDTO; empty
                // lists are given for the two trailing arguments.
                ActionExecutionPathDTO path = (ActionExecutionPathDTO) actionService.postQueryExecutionPath(actionId, tenantId, new ArrayList<>(), new ArrayList<>());
                // Every metadata entry on the path becomes one schema map, so a single action id
                // can contribute several entries.
                for (ActionDefinitionDTO meta : path.getActionMetadatas()) {
                    Map<String, Object> schema = new HashMap<>();
                    schema.put("actionId", meta.getActionId());
                    schema.put("actionName", meta.getActionName());
                    schema.put("querySchema", meta.getQuerySchema());
                    schema.put("productLine", meta.getProductLine());
                    // A missing response gives a null value instead of a NullPointerException.
                    schema.put("response", meta.getResponse() == null ? null : meta.getResponse().getData());
                    schemas.add(schema);
                }
            }
            // A metric code listed twice is computed twice, and the second result replaces the
            // first.
            result.put(metricId, schemas);
        }
        return result;
    }
}
