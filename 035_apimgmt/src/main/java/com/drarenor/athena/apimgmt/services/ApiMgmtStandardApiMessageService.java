/*
 * Loads the data names of one message type for a version, links them into trees, and renders them
 * into a Jackson object made of a header and std_data. It then prints that object as indented JSON
 * or as hand-built XML. The column type decides where a node goes: H nodes go to the request
 * header, E nodes to the response execution part, and all others to parameter. toNode and toXml
 * recurse over children, and sampleValue supplies placeholder leaf values.
 */
package com.drarenor.athena.apimgmt.services;

import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiDataNameDao;
import com.drarenor.athena.apimgmt.enums.MessageFormatEnum;
import com.drarenor.athena.apimgmt.enums.MessageTypeEnum;
import com.drarenor.athena.apimgmt.model.StandardApi;
import com.drarenor.athena.apimgmt.model.StandardApiDataName;
import com.drarenor.athena.apimgmt.util.StandardApiMessageUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Builds sample messages of an API version from its data names.
 */
@Service
public class ApiMgmtStandardApiMessageService {

    public static final String MESSAGE_GENERATED = "MESSAGE_GENERATED";

    private final ObjectMapper mapper = new ObjectMapper();

    @Autowired
    private ApiMgmtStandardApiDataNameDao standardApiDataNameDao;

    /**
     * The sample of the given type (SYNC_REQUEST, SYNC_RESPONSE_SUCCESS, ..., FASYNC_CALLBACK_RESPONSE) in the given
     * format (json, json1.0 or xml), under key MESSAGE_GENERATED: the digi-* headers of a request and the std_data
     * body with the execution and parameter parts.
     */
    public Map<String, String> generateStandardApiMessage(Long pApiVerId, StandardApi pStandardApi, String pMsgFormat, String pHostProd,
                                                          String pServiceProd, String pSampleType, String pDeveloperRole, String pCustomUUID,
                                                          String pLocale) {
        // Only the suffix of the sample type matters: "...FAILED" means a failure response,
        // "...REQUEST" a request, and anything else a success response. For example,
        // FASYNC_CALLBACK_RESPONSE gives a success response.
        MessageTypeEnum tMessageType = pSampleType.endsWith("FAILED") ? MessageTypeEnum.RESPONSE_FAILED
                : pSampleType.endsWith("REQUEST") ? MessageTypeEnum.REQUEST : MessageTypeEnum.RESPONSE_SUCCESS;
        // Only top-level nodes come back; their descendants hang off getChildrens.
        List<StandardApiDataName> tNodes = StandardApiMessageUtil.generateListOfHierarchyNodes(
                standardApiDataNameDao.getByApiVerIdAndMsgType(pApiVerId, tMessageType.getValue(), true), pApiVerId);

        ObjectNode tMessage = mapper.createObjectNode();
        if (MessageTypeEnum.REQUEST.equals(tMessageType)) {
            ObjectNode tHeader = tMessage.putObject("header");
            ObjectNode tHost = mapper.createObjectNode();
            tHost.put("prod", pHostProd);
            tHost.put("ver", "1.0");
            tHost.put("acct", pDeveloperRole);
            ObjectNode tService = mapper.createObjectNode();
            tService.put("prod", pServiceProd);
            tService.put("name", pStandardApi == null ? null : pStandardApi.getName());
            tService.put("uid", pCustomUUID);
            // digi-type follows the prefix: "FASYNC..." gives "fasync", anything else "sync".
            tHeader.put("digi-type", pSampleType.startsWith("FASYNC") ? "fasync" : "sync");
            // digi-host and digi-service hold the JSON text of these objects as strings, not
            // nested objects.
            tHeader.put("digi-host", tHost.toString());
            tHeader.put("digi-service", tService.toString());
            // Header nodes get only their own sample value; their children are not rendered.
            StandardApiMessageUtil.filterHierarchyNodes(tNodes, "H").forEach(v -> tHeader.putPOJO(v.getStandardDataName(), sampleValue(v)));
        }
        ObjectNode tStdData = tMessage.putObject("std_data");
        if (!MessageTypeEnum.REQUEST.equals(tMessageType)) {
            ObjectNode tExecution = tStdData.putObject("execution");
            boolean tFailed = MessageTypeEnum.RESPONSE_FAILED.equals(tMessageType);
            // Failure samples carry code -1 and success samples carry 0.
            tExecution.put("code", tFailed ? "-1" : "0");
            tExecution.put("sql_code", tFailed ? "-1" : "0");
            tExecution.put("description", "");
            StandardApiMessageUtil.filterHierarchyNodes(tNodes, "E").forEach(v -> tExecution.set(v.getStandardDataName(), toNode(v)));
        }
        ObjectNode tParameter = tStdData.putObject("parameter");
        // The parameter part is filled for every message type.
        StandardApiMessageUtil.filterOutHierarchyNodesForParameter(tNodes).forEach(v -> tParameter.set(v.getStandardDataName(), toNode(v)));

        String tText;
        // Only "xml" selects XML. "json", "json1.0" and any other format, null included, give the
        // same indented JSON.
        if (MessageFormatEnum.XML.getMsgFormat().equalsIgnoreCase(pMsgFormat)) {
            StringBuilder tXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            // The root element is named "request" for every message type, responses included.
            toXml("request", tMessage, tXml);
            tText = tXml.toString();
        } else {
            tText = tMessage.toPrettyString();
        }
        Map<String, String> tResult = new HashMap<>();
        tResult.put(MESSAGE_GENERATED, tText);
        return tResult;
    }

    public Map<Integer, List<StandardApiDataName>> getMsgTypeMap(Map<String, StandardApiDataName> pAddDataName) {
        // Groups the map's values; its keys are ignored.
        return StandardApiMessageUtil.getMsgTypeMap(new ArrayList<>(pAddDataName.values()));
    }

    private JsonNode toNode(StandardApiDataName pNode) {
        JsonNode tValue;
        // A node with children becomes an object of its children, and a leaf takes a sample value.
        // For example, parent "a" with a numeric child "b" that has no value gives {"a":{"b":0}}.
        if (!pNode.getChildrens().isEmpty()) {
            ObjectNode tObject = mapper.createObjectNode();
            pNode.getChildrens().forEach(v -> tObject.set(v.getStandardDataName(), toNode(v)));
            tValue = tObject;
        } else {
            tValue = mapper.valueToTree(sampleValue(pNode));
        }
        // An array node wraps its value in a one-element array, such as [0]. A null isArray counts
        // as false.
        if (Boolean.TRUE.equals(pNode.getIsArray())) {
            ArrayNode tArray = mapper.createArrayNode();
            tArray.add(tValue);
            return tArray;
        }
        return tValue;
    }

    private Object sampleValue(StandardApiDataName pNode) {
        // A stored value wins and stays a string, even for numeric types. Otherwise numeric gives
        // 0, boolean gives false, and anything else (null type included) gives an empty string.
        if (pNode.getValue() != null && !pNode.getValue().isEmpty()) {
            return pNode.getValue();
        }
        String tType = pNode.getDataType() == null ? "string" : pNode.getDataType().toLowerCase();
        switch (tType) {
            case "numeric":
                return 0;
            case "boolean":
                return false;
            default:
                return "";
        }
    }

    private void toXml(String pName, JsonNode pNode, StringBuilder pXml) {
        // Array elements repeat the element name. For example, [1,2] under "x" gives
        // <x>1</x><x>2</x>.
        if (pNode.isArray()) {
            pNode.forEach(v -> toXml(pName, v, pXml));
            return;
        }
        pXml.append('<').append(pName).append('>');
        if (pNode.isObject()) {
            for (Iterator<Map.Entry<String, JsonNode>> it = pNode.fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> tField = it.next();
                toXml(tField.getKey(), tField.getValue(), pXml);
            }
        } else {
            // "&" is escaped first so that the "&lt;" and "&gt;" produced after it are not escaped
            // again.
            pXml.append(pNode.asText().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        }
        pXml.append("</").append(pName).append('>');
    }
}
