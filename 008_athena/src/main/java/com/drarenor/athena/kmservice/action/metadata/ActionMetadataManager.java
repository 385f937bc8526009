/*
 * Reads action metadata from the actionMetadata Mongo collection for one tenant and an optional
 * version, looking it up by one action id, a list of ids, or a list of data-flow codes. Every
 * lookup goes through find, which adds the tenant and version filters and keeps one document per
 * action id. The list lookups then copy each result into the locale response type through a JSON
 * round trip.
 */
package com.drarenor.athena.kmservice.action.metadata;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.kg.action.EspActionMetadataDTO;
import com.drarenor.athena.kg.action.GetActionLocaleResponseDTO;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Component;

/**
 * The API metadata of actions (request parameters and response data), per tenant and version.
 */
@Component
public class ActionMetadataManager {

    private static final String ACTION_METADATA = "actionMetadata";

    @Autowired
    @Qualifier("knowledgegraphSystem")
    private MongoTemplate mongoTemplate;

    public EspActionMetadataDTO getActionMetadata(String actionId, String tenantId, String version) {
        List<EspActionMetadataDTO> metadatas = find(Criteria.where("actionId").is(actionId), tenantId, version);
        // All rows share the queried id, so after deduplication at most one remains; null means no
        // match.
        return metadatas.isEmpty() ? null : metadatas.get(0);
    }

    /**
     * An empty id list matches no documents, so the result is an empty list.
     */
    public List<GetActionLocaleResponseDTO> getActionMetadatas(List<String> actionIds, String tenantId, String version) {
        return toLocale(find(Criteria.where("actionId").in(actionIds), tenantId, version));
    }

    public List<GetActionLocaleResponseDTO> getActionMetadatasByDataFlowCode(List<String> dataFlowCodes, String tenantId, String version) {
        return toLocale(find(Criteria.where("dataFlowCode").in(dataFlowCodes), tenantId, version));
    }

    private List<EspActionMetadataDTO> find(Criteria criteria, String tenantId, String version) {
        // Matches the tenant's own rows, shared SYSTEM rows and rows with a null tenant; in Mongo,
        // null inside $in also matches documents lacking the field.
        criteria.and("tenantId").in(Arrays.asList(tenantId, "SYSTEM", null));
        if (StringUtils.isNotEmpty(version)) {
            // With a version given, rows of that version and rows with no version field both
            // match; with none, version is not filtered.
            criteria.orOperator(Criteria.where("version").is(version), Criteria.where("version").exists(false));
        }
        List<EspActionMetadataDTO> metadatas = mongoTemplate.find(Query.query(criteria), EspActionMetadataDTO.class, ACTION_METADATA);
        // Keeps the first document per action id. No sort is applied, so when a tenant row and a
        // SYSTEM row share an id, the one Mongo returned first wins; the output order follows the
        // HashMap.
        return metadatas.stream().collect(Collectors.toMap(EspActionMetadataDTO::getActionId, m -> m, (a, b) -> a)).values()
                .stream().collect(Collectors.toList());
    }

    private List<GetActionLocaleResponseDTO> toLocale(List<EspActionMetadataDTO> metadatas) {
        // Serializes each DTO to JSON and parses it as the response type, so fields carry over
        // where their JSON names match.
        return metadatas.stream().map(m -> JSON.parseObject(JSON.toJSONString(m), GetActionLocaleResponseDTO.class)).collect(Collectors.toList());
    }
}
