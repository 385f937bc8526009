/*
 * Declares the action operations: lookups by action code or id (product name, metadata, rule,
 * definition, source-id key), writes through two put overloads and a delete, execution-path and
 * execution-info queries, and tenant product settings. Most methods return Object and declare
 * Exception. Only the two methods marked AllowAnonymous declare no checked exception.
 */
package com.drarenor.athena.knowledgegraph.service;

import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWService;
import com.drarenor.athena.knowledgegraph.po.DimensionParam;

import java.util.List;

public interface IActionService extends DWService {

    Object delete(String actionCode) throws Exception;

    @SuppressWarnings("unchecked")
    String getProductName(String actionCode) throws Exception;

    @SuppressWarnings("unchecked")
    Object getMetadata(String actionCode) throws Exception;

    @SuppressWarnings("unchecked")
    Object getActionRule(String actionId) throws Exception;

    @SuppressWarnings("unchecked")
    Object getCompositAction(String esb, String esbCode) throws Exception;

    /**
     * Overloads the single-code getMetadata with an esb and esbCode pair, the same parameters
     * getCompositAction takes.
     */
    @SuppressWarnings("unchecked")
    Object getMetadata(String esb, String esbCode) throws Exception;

    @SuppressWarnings("unchecked")
    Object put(String code, String name, String labels) throws Exception;

    /**
     * Takes the whole action as one JSON string, where the three-string put takes code, name and
     * labels separately.
     */
    @SuppressWarnings("unchecked")
    Object put(String actionJson) throws Exception;
    
    @SuppressWarnings("unchecked")
    Object getDefinition(String actionId) throws Exception;

    Object postQueryExecutionPath(String api, String action, List<String> entityIdList) throws Exception;

    /**
     * Takes entity labels and label values as two lists, where the overload above takes one list
     * of entity ids.
     */
    Object postQueryExecutionPath(String api, String action, List<String> entityLabels, List<String> entityLabelValues) throws Exception;

    Object postActionConfig(DimensionParam param)  throws Exception;

    Object postQueryExecutionInfo(String actionId) throws Exception;

    Object getEspApi() throws Exception;

    Object getProduct(String productName) throws Exception;

    Object postSetProduct(String tenantId, String productName) throws Exception;

    Object postQueryActionInfo(String actionId) throws Exception;

    List<String> getTenantProductList() throws Exception;

    Object getSourceIdKey(String actionId) throws Exception;

    /**
     * Batch form of postQueryExecutionInfo that takes a list of action ids rather than one id.
     */
    Object postQueryExecutionInfo(List<String> actionIds) throws Exception;

    @AllowAnonymous
    Object postAddMdcApiMetadataToNeo4j(String mdcApiMetadataJson);


    @AllowAnonymous
    String postFindLastNodeShapeType(String nodeName, String propertyName, String propertyValue, String nodeShapeType, String excludeNodeUid);

    Object postMetaDataStruct(List<String> actions) throws Exception;

    Object postMetricActionData(List<String> actions) throws Exception;

}
