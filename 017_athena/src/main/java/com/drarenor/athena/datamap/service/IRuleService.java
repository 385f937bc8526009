/*
 * Declares the REST contract for rule endpoints. Each method is bound by @DWRequestMapping to a
 * path and HTTP verb, and takes Rule entities, a RuleDTO, an id or a tenant id. Every method
 * returns an untyped Object and lets any checked Exception through, so callers must handle a
 * generic failure.
 */
package com.drarenor.athena.datamap.service;

import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;
import com.drarenor.athena.preset.PresetFeatureEnum;
import com.drarenor.athena.preset.Rule;
import com.drarenor.athena.preset.dto.RuleDTO;

import java.util.List;
import java.util.Map;

@DWRestfulService
public interface IRuleService extends DWService {

    /**
     * The three-argument form carries a map of query parameters keyed by PresetFeatureEnum, while
     * the two-argument overload below takes only the entity id and its numeric type.
     */
    @DWRequestMapping(path = "/rule/query", method = DWRequestMethod.POST)
    Object postQuery(String entityId, int entityType, Map<PresetFeatureEnum, Object> queryParams) throws Exception;

    @DWRequestMapping(path = "/rule/query", method = DWRequestMethod.POST)
    Object postQuery(String entityId, int entityType) throws Exception;

    /**
     * PUT and DELETE both use the bare /rule path and differ only by HTTP method. PUT takes a
     * RuleDTO, whereas the save endpoints take Rule.
     */
    @DWRequestMapping(path = "/rule", method = DWRequestMethod.PUT)
    Object put(RuleDTO r) throws Exception;

    @DWRequestMapping(path = "/rule/save", method = DWRequestMethod.POST)
    Object postSave(Rule rule) throws Exception;

    @DWRequestMapping(path = "/rule/batchSave", method = DWRequestMethod.POST)
    Object postBatchSave(List<Rule> rules) throws Exception;

    @DWRequestMapping(path = "/rule/removeByPluginId", method = DWRequestMethod.POST)
    Object postRemoveByPluginId(Rule r) throws Exception;

    @DWRequestMapping(path = "/rule", method = DWRequestMethod.DELETE)
    Object delete(String ruleId) throws Exception;

    @DWRequestMapping(path = "/rule/batchSaveTanentRule", method = DWRequestMethod.POST)
    Object postBatchSaveTanentRule(List<Rule> ruleList) throws Exception;

    @DWRequestMapping(path = "/rule/romeveTanentRule", method = DWRequestMethod.POST)
    Object postRomeveTanentRule(String tenantId) throws Exception;
}
