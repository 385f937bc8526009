/*
 * Turns an action's request fields and response data tree into one multi-statement graph create
 * script. Each public Generate method passes a fixed type tag and one optional extra property to
 * createScript. createScript calls actionScript to build the node and edge statements, then
 * appends a set clause. FormulaActionDO also reuses actionScript, and quote escapes every string
 * value placed between single quotes.
 */
package com.drarenor.athena.knowledgegraph.pullingMap.model;

import com.drarenor.athena.dto.ApiDataFieldMetadataDTO;

import java.util.List;

import lombok.Builder;
import lombok.Data;

/**
 * A data-pulling action of the pulling map, written to the graph as an Action node that Requires its
 * request fields and Creates its response entity (DataEntity Contains DataField, nested).
 */
@Data
@Builder
public class DataPullingActionDO {

    private String actionId;

    private String name;

    private List<ApiDataFieldMetadataDTO> request;

    private ApiDataFieldMetadataDTO response;

    private String sceneNodeType;

    public String GeneratePullDataCreateScript(String nameSpace) {
        return createScript(nameSpace, "DATA_PULLING", "sceneNodeType", sceneNodeType);
    }

    public String GenerateBmdCreateScript(String nameSpace, String querySchema) {
        return createScript(nameSpace, "BMD_GENERAL", "querySchema", querySchema);
    }

    public String GenerateBmdNewCreateScript(String nameSpace, Object spName) {
        // spName may be any object and its toString text is stored. A non-null sceneNodeType adds
        // a second set line after the spName one.
        return createScript(nameSpace, "BMD", "spName", spName == null ? null : spName.toString())
                + (sceneNodeType == null ? "" : "\nset a.sceneNodeType = '" + quote(sceneNodeType) + "'");
    }

    public String GenerateMicroTransCreateScript(String nameSpace, String microTrans) {
        return createScript(nameSpace, "MICRO_TRANS", "microTrans", microTrans);
    }

    private String createScript(String nameSpace, String type, String extraKey, String extraValue) {
        // The set line is added only when extraValue is non-null. It refers to a, the variable
        // bound by the first create statement, so the lines only work when run together as one
        // script.
        return actionScript(actionId, name, nameSpace, type, request, response)
                + (extraValue == null ? "" : "\nset a." + extraKey + " = '" + quote(extraValue) + "'");
    }

    /** create of the Action node a with its request fields and response entity */
    static String actionScript(String actionId, String name, String nameSpace, String type,
                               List<ApiDataFieldMetadataDTO> request, ApiDataFieldMetadataDTO response) {
        // type is inserted without quote because every caller passes a fixed tag, such as
        // DATA_PULLING or FormulaAction.
        StringBuilder script = new StringBuilder(String.format(
                "create (a:Action {actionId:'%s', name:'%s', nameSpace:'%s', type:'%s'})",
                quote(actionId), quote(name), quote(nameSpace), type));
        // A one-element array serves as a mutable counter shared with the recursive contains
        // calls, so every DataField variable gets a distinct name. With two request fields and a
        // response holding one field, the names are rq0, rq1, then f2.
        int[] seq = {0};
        if (request != null) {
            for (ApiDataFieldMetadataDTO field : request) {
                String node = "rq" + seq[0]++;
                script.append(String.format("\ncreate (a)-[:Requires]->(%s:DataField {name:'%s', dataType:'%s'})",
                        node, quote(field.getName()), quote(field.getData_type())));
            }
        }
        if (response != null) {
            // The response entity is bound to re, which the first contains call uses as the parent
            // of the top-level fields.
            script.append(String.format("\ncreate (a)-[:Creates]->(re:DataEntity {name:'%s'})", quote(response.getName())));
            contains(script, "re", response.getField(), seq);
        }
        return script.toString();
    }

    private static void contains(StringBuilder script, String parent, List<ApiDataFieldMetadataDTO> fields, int[] seq) {
        if (fields == null) {
            return;
        }
        for (ApiDataFieldMetadataDTO field : fields) {
            String node = "f" + seq[0]++;
            script.append(String.format("\ncreate (%s)-[:Contains]->(%s:DataField {name:'%s', dataType:'%s'})",
                    parent, node, quote(field.getName()), quote(field.getData_type())));
            // Recursion walks nested fields depth-first, and each child is linked to its own
            // parent's variable.
            contains(script, node, field.getField(), seq);
        }
    }

    static String quote(String value) {
        // Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
        // not doubled again. For O'Brien the result is O\'Brien, and null becomes an empty string.
        return value == null ? "" : value.replace("\\", "\\\\").replace("'", "\\'");
    }
}
