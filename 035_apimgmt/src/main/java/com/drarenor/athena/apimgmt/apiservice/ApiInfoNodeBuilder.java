/*
 * Static helpers that turn API version entities into Jackson object trees for the query services.
 * apiInfo flattens a version, and its StandardApi when loaded, into one node. It picks localized
 * texts by comparing the locale string with the ZH_TW and EN_US types and falls back to simplified
 * Chinese. putSpec groups a version's data names by message type, lets StandardApiMessageUtil
 * build each hierarchy, and writes every node recursively through dataName.
 */
package com.drarenor.athena.apimgmt.apiservice;

import com.drarenor.athena.apimgmt.enums.LocaleEnum;
import com.drarenor.athena.apimgmt.model.StandardApi;
import com.drarenor.athena.apimgmt.model.StandardApiDataName;
import com.drarenor.athena.apimgmt.model.StandardApiVersion;
import com.drarenor.athena.apimgmt.util.StandardApiMessageUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Map;

import cn.hutool.core.date.DateUtil;

/**
 * The JSON views of API versions the query services answer with.
 */
class ApiInfoNodeBuilder {

    /**
     * Only createObjectNode is ever called on this mapper, so it needs no configuration and can be
     * shared.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Private constructor, since every member is static.
     */
    private ApiInfoNodeBuilder() {
    }

    /**
     * One API version of a search result (the fields of the advanced search answer).
     */
    static ObjectNode apiInfo(StandardApiVersion pVersion, String pLocale) {
        ObjectNode tNode = MAPPER.createObjectNode();
        StandardApi tApi = pVersion.getStandardApi();
        // Any other locale, null included, fails both equals checks and falls to the zh_CN branch
        // of each ternary below.
        boolean tTw = LocaleEnum.ZH_TW.getType().equals(pLocale);
        boolean tEn = LocaleEnum.EN_US.getType().equals(pLocale);
        tNode.put("apiId", pVersion.getApiId());
        tNode.put("apiVerId", pVersion.getId());
        tNode.put("version", pVersion.getVersion());
        tNode.put("approvedStatusCode", pVersion.getApprovedStatusCode());
        // approvedStatus is left out entirely when the status relation is not loaded, while
        // approvedStatusCode above is written even when null.
        if (pVersion.getApprovedStatus() != null) {
            tNode.put("approvedStatus", tTw ? pVersion.getApprovedStatus().getNameZhTw() : tEn ? pVersion.getApprovedStatus().getNameEnUs()
                    : pVersion.getApprovedStatus().getNameZhCn());
        }
        // hutool formats the time in its standard yyyy-MM-dd HH:mm:ss form; a null time becomes
        // JSON null instead of throwing.
        tNode.put("approvedTime", pVersion.getApprovedTime() == null ? null : DateUtil.formatLocalDateTime(pVersion.getApprovedTime()));
        tNode.put("lastApplicant", pVersion.getApplicant());
        tNode.put("userId", pVersion.getUserId());
        // Without a loaded StandardApi, the node carries only the version-level fields above.
        if (tApi != null) {
            tNode.put("name", tApi.getName());
            tNode.put("branch", tApi.getBranch());
            tNode.put("tenantId", tApi.getTenantId());
            tNode.put("designTenantId", tApi.getDesignTenantId());
            tNode.put("teamId", tApi.getTeamId());
            tNode.put("description", tTw ? tApi.getDescriptionZhTw() : tEn ? tApi.getDescriptionEnUs() : tApi.getDescriptionZhCn());
            tNode.put("remark", tTw ? tApi.getRemarkZhTw() : tEn ? tApi.getRemarkEnUs() : tApi.getRemarkZhCn());
            tNode.put("msgFormat", tApi.getMsgFormat());
            tNode.put("provider", tApi.getProvider());
            tNode.put("requester", tApi.getRequester());
            tNode.put("apiBuildAcct", tApi.getBuildAcct());
            tNode.put("apiBuildTime", tApi.getBuildTime() == null ? null : DateUtil.formatLocalDateTime(tApi.getBuildTime()));
            tNode.put("firstApplicant", tApi.getFirstApplicant());
            tNode.put("apiType", tApi.getApiType());
            // categoryId is sent as a string; for example, category 7 becomes "7". categoryName
            // needs the loaded category relation.
            tNode.put("categoryId", tApi.getCategory() == null ? null : String.valueOf(tApi.getCategory()));
            if (tApi.getStandardApiCategory() != null) {
                tNode.put("categoryName", tTw ? tApi.getStandardApiCategory().getNameZhTw() : tEn ? tApi.getStandardApiCategory().getNameEnUs()
                        : tApi.getStandardApiCategory().getNameZhCn());
            }
            if (tApi.getStandardApiSyncType() != null) {
                // syncType is always the en_US name, whatever the locale.
                tNode.put("syncType", tApi.getStandardApiSyncType().getNameEnUs());
            }
            tNode.put("projectName", tApi.getProjectName());
            // The array is omitted when the list is null; an empty list gives an empty array.
            if (tApi.getProjectVersionNameList() != null) {
                ArrayNode tNames = tNode.putArray("projectVersionNameList");
                tApi.getProjectVersionNameList().forEach(tNames::add);
            }
        }
        return tNode;
    }

    /**
     * The data names of a version as the spec trees requestMessageSpec, responseMessageSuccessSpec and
     * responseMessageFailedSpec.
     */
    static void putSpec(ObjectNode pNode, List<StandardApiDataName> pDataNames, Long pApiVerId) {
        // getMsgTypeMap groups the data names by message type. Index i+1 maps types 1, 2 and 3
        // onto the three names below, so i=0 reads type 1 into requestMessageSpec and i=2 reads
        // type 3 into responseMessageFailedSpec.
        Map<Integer, List<StandardApiDataName>> tByType = StandardApiMessageUtil.getMsgTypeMap(pDataNames);
        String[] tNames = {"requestMessageSpec", "responseMessageSuccessSpec", "responseMessageFailedSpec"};
        for (int i = 0; i < tNames.length; i++) {
            ArrayNode tSpec = pNode.putArray(tNames[i]);
            // The order of tNames must match the numbering of the message types.
            StandardApiMessageUtil.generateListOfHierarchyNodes(tByType.get(i + 1), pApiVerId).forEach(v -> tSpec.add(dataName(v)));
        }
    }

    /**
     * Renders one data name and, recursively, all of its children.
     */
    private static ObjectNode dataName(StandardApiDataName pDataName) {
        ObjectNode tNode = MAPPER.createObjectNode();
        tNode.put("dataName", pDataName.getStandardDataName());
        tNode.put("columnType", pDataName.getColumnType());
        tNode.put("dataType", pDataName.getDataType());
        // Only Boolean.TRUE gives "Y", so a null flag is reported as "N", the same as false.
        tNode.put("isRequired", Boolean.TRUE.equals(pDataName.getIsRequired()) ? "Y" : "N");
        tNode.put("isArray", Boolean.TRUE.equals(pDataName.getIsArray()) ? "Y" : "N");
        tNode.put("isDatakey", Boolean.TRUE.equals(pDataName.getIsDatakey()) ? "Y" : "N");
        tNode.put("isBusinessKey", Boolean.TRUE.equals(pDataName.getIsBusinesskey()) ? "Y" : "N");
        tNode.put("canSort", Boolean.TRUE.equals(pDataName.getCanSort()) ? "Y" : "N");
        tNode.put("canFilter", Boolean.TRUE.equals(pDataName.getCanFilter()) ? "Y" : "N");
        tNode.put("value", pDataName.getValue());
        // Unlike apiInfo, which picks a single language, these texts keep all three locales side
        // by side.
        ObjectNode tDesc = tNode.putObject("dataDescriptionMultilingual");
        tDesc.put("zh_TW", pDataName.getDescriptionZhTw());
        tDesc.put("zh_CN", pDataName.getDescriptionZhCn());
        tDesc.put("en_US", pDataName.getDescriptionEnUs());
        ObjectNode tRemark = tNode.putObject("dataNameRemarkMultilingual");
        tRemark.put("zh_TW", pDataName.getRemarkZhTw());
        tRemark.put("zh_CN", pDataName.getRemarkZhCn());
        tRemark.put("en_US", pDataName.getRemarkEnUs());
        ObjectNode tEnum = tNode.putObject("listEnumMultilingual");
        tEnum.put("zh_TW", pDataName.getListEnumZhTw());
        tEnum.put("zh_CN", pDataName.getListEnumZhCn());
        tEnum.put("en_US", pDataName.getListEnumEn());
        // getChildrens() is dereferenced directly, so it must not be null; leaf nodes get no
        // childrens key at all.
        if (!pDataName.getChildrens().isEmpty()) {
            ArrayNode tChildren = tNode.putArray("childrens");
            pDataName.getChildrens().forEach(v -> tChildren.add(dataName(v)));
        }
        return tNode;
    }
}
