package com.drarenor.athena.apimgmt.util;

import com.drarenor.athena.apimgmt.enums.MessageTypeEnum;
import com.drarenor.athena.apimgmt.model.AdvanceSearchValue;
import com.drarenor.athena.apimgmt.model.StandardApiDataName;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class StandardApiMessageUtil {

    /**
     * Data names grouped by message type; the keys 1 (request), 2 (success) and 3 (failure) are always present.
     */
    public static Map<Integer, List<StandardApiDataName>> getMsgTypeMap(List<StandardApiDataName> pDataNames) {
        // LinkedHashMap keeps the enum keys first, in order 1, 2, 3, and then any other msgType in
        // order of appearance. pDataNames must not be null.
        Map<Integer, List<StandardApiDataName>> tMap = new LinkedHashMap<>();
        for (MessageTypeEnum type : MessageTypeEnum.values()) {
            tMap.put(type.getValue(), new ArrayList<>());
        }
        for (StandardApiDataName tDataName : pDataNames) {
            tMap.computeIfAbsent(tDataName.getMsgType(), k -> new ArrayList<>()).add(tDataName);
        }
        return tMap;
    }

    /**
     * Links the flat data names of one version into trees (by parentId) and returns the top-level nodes in
     * their original order.
     */
    public static List<StandardApiDataName> generateListOfHierarchyNodes(List<StandardApiDataName> pDataNames, Long pApiVerId) {
        if (pDataNames == null) {
            return Collections.emptyList();
        }
        Map<Long, StandardApiDataName> tById = new LinkedHashMap<>();
        for (StandardApiDataName tDataName : pDataNames) {
            // A null pApiVerId, or a node without a version, is kept. Nodes of other versions are
            // left out.
            if (pApiVerId == null || tDataName.getApiVerId() == null || pApiVerId.equals(tDataName.getApiVerId())) {
                // Clearing the children first means a second call on the same nodes does not add
                // each child twice.
                tDataName.getChildrens().clear();
                // For a duplicate id, the later node replaces the earlier one but keeps the
                // earlier one's place in the order.
                tById.put(tDataName.getId(), tDataName);
            }
        }
        List<StandardApiDataName> tRoots = new ArrayList<>();
        for (StandardApiDataName tDataName : tById.values()) {
            // A node whose parent is absent or belongs to another version becomes a root.
            StandardApiDataName tParent = tDataName.getParentId() == null ? null : tById.get(tDataName.getParentId());
            if (tParent == null) {
                tRoots.add(tDataName);
            } else {
                tParent.getChildrens().add(tDataName);
            }
        }
        return tRoots;
    }

    /**
     * The top-level nodes of the given column type (e.g. "H" header, "E" execution).
     */
    public static List<StandardApiDataName> filterHierarchyNodes(List<StandardApiDataName> pNodes, String pColumnType) {
        // Case is ignored. A node with a null column type never matches, and pColumnType must not
        // be null.
        return pNodes.stream().filter(v -> pColumnType.equalsIgnoreCase(v.getColumnType())).collect(Collectors.toList());
    }

    /**
     * The top-level nodes of the parameter part: all but header ("H") and execution ("E") nodes.
     */
    public static List<StandardApiDataName> filterOutHierarchyNodesForParameter(List<StandardApiDataName> pNodes) {
        // A null column type counts as a parameter node.
        return pNodes.stream().filter(v -> !"H".equalsIgnoreCase(v.getColumnType()) && !"E".equalsIgnoreCase(v.getColumnType()))
                .collect(Collectors.toList());
    }

    /**
     * Search groups from the request: each entry of conditionList ({condition, equation, content, mark}) is one group,
     * and each given filter (category, status, project, project version, tenant) one more group joined with AND.
     * The search type only selects the search of the DAO and adds no term.
     */
    public static List<List<AdvanceSearchValue>> generateQuery(ArrayNode pConditionList, JsonNode pCategoryId, JsonNode pApiStatus,
                                                               JsonNode pSearchType, JsonNode pProjectId, JsonNode pProjectVersionId,
                                                               JsonNode pTenantId) {
        List<List<AdvanceSearchValue>> tQuery = new ArrayList<>();
        if (pConditionList != null) {
            for (JsonNode tCondition : pConditionList) {
                String tField = text(tCondition.get("condition"));
                // Entries without a condition are skipped. Content and equation may be null, and a
                // missing mark means "and".
                if (tField == null) {
                    continue;
                }
                String tMark = text(tCondition.get("mark"));
                List<AdvanceSearchValue> tGroup = new ArrayList<>();
                tGroup.add(new AdvanceSearchValue(text(tCondition.get("content")), text(tCondition.get("equation")),
                        tMark == null ? "and" : tMark, tField, 0));
                tQuery.add(tGroup);
            }
        }
        addFilter(tQuery, "apiCategory", pCategoryId);
        addFilter(tQuery, "apiStatus", pApiStatus);
        addFilter(tQuery, "projectId", pProjectId);
        addFilter(tQuery, "projectVersionId", pProjectVersionId);
        addFilter(tQuery, "tenantId", pTenantId);
        return tQuery;
    }

    private static void addFilter(List<List<AdvanceSearchValue>> pQuery, String pField, JsonNode pValue) {
        String tValue = text(pValue);
        // Empty or missing values add no group. A given value becomes an "=" term joined with
        // "and".
        if (tValue != null && !tValue.isEmpty()) {
            List<AdvanceSearchValue> tGroup = new ArrayList<>();
            tGroup.add(new AdvanceSearchValue(tValue, "=", "and", pField, 0));
            pQuery.add(tGroup);
        }
    }

    private static String text(JsonNode pNode) {
        // A missing node and a JSON null both give null. Numbers come back as text, e.g.
        // categoryId 1 gives "1". Object and array nodes give "", which addFilter skips.
        return pNode == null || pNode.isNull() ? null : Objects.toString(pNode.asText(), null);
    }
}
