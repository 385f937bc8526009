/*
 * Flattens one JSON metadata object into a MetadataUnit: every non-object entry of the bk array,
 * at any depth, becomes a BkNode keyed by its bk name. constructMetadata handles the top level and
 * passes each object entry's field list to recursion, which adds one dotted path segment per
 * level. The LinkedHashMap keeps insertion order, and a repeated bk name replaces the earlier
 * node.
 */
package com.drarenor.athena.atmc.common.bk.parser.metadata;

import com.drarenor.athena.atmc.common.bk.parser.dto.BkNode;
import com.drarenor.athena.atmc.common.bk.parser.dto.metadata.MetadataUnit;
import com.drarenor.athena.atmc.common.util.StringUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public abstract class AbstractBkMetadataParser {

    /**
     * construct metadata
     * @param metaObj
     * @param rootName
     * @return
     */
    public static MetadataUnit constructMetadata(JSONObject metaObj, String rootName) {
        String entityName = metaObj.getString("entity_name");
        String source = "";
        // source is optional and stays empty when absent, while entity_name and bk are read with
        // getString and getJSONArray, which in json-lib throw when the key is missing.
        if (metaObj.containsKey("source")) {
            source = metaObj.getString("source");
        }
        JSONArray jsonArray = metaObj.getJSONArray("bk");
        boolean isRoot = false;
        Map<String, BkNode> bkFields = new LinkedHashMap<>(8);
        for(Object bk : jsonArray) {
            JSONObject tempBk = (JSONObject)bk;
            if ("object".equals(tempBk.getString("data_type"))) {
                String parentPath = tempBk.getString("data_name") + ".";
                JSONArray fieldBks = tempBk.getJSONArray("field");
                // The path ends with a dot so recursion can append child names, and the object's
                // own is_array flag is passed down as its children's parentIsArray.
                fieldBks.forEach(fieldBk -> recursion((JSONObject) fieldBk, bkFields, parentPath, tempBk.getBoolean("is_array")));
            }

            if (!"object".equals(tempBk.getString("data_type"))) {
                String bkName = null;
                if (tempBk.containsKey("bk_name")){
                    bkName = tempBk.getString("bk_name");
                }
                // Falls back to data_name when bk_name is absent or blank; for example, an entry
                // with data_name qty and bk_name " " is keyed qty.
                bkName = StringUtil.isBlank(bkName) ?  tempBk.getString("data_name") : tempBk.getString("bk_name");
                bkFields.put(bkName, new BkNode(bkName, rootName, bkName, tempBk.getBoolean("is_array")));
                // isRoot ends true if at least one top-level entry is a leaf; a bk array holding
                // only objects leaves it false.
                isRoot = true;
            }
        }

        return new MetadataUnit(source, entityName, bkFields, isRoot);
    }

    /**
     * recursion query bk field
     * @param tempBk
     * @param bkFields
     * @param parentPath
     * @param parentIsArray
     */
    private static void recursion(JSONObject tempBk, Map<String, BkNode> bkFields, String parentPath, boolean parentIsArray) {
        if ("object".equals(tempBk.getString("data_type"))) {
            String tempParentPath = parentPath + tempBk.getString("data_name") + ".";
            JSONArray fieldBks = tempBk.getJSONArray("field");
            fieldBks.forEach(fieldBk -> recursion((JSONObject) fieldBk, bkFields, tempParentPath, tempBk.getBoolean("is_array")));
        }

        if (!"object".equals(tempBk.getString("data_type"))) {
            String bkName = null;
            if (tempBk.containsKey("bk_name")){
                bkName = tempBk.getString("bk_name");
            }
            bkName = StringUtil.isBlank(bkName) ?  tempBk.getString("data_name") : tempBk.getString("bk_name");
            String nodePath = parentPath + tempBk.getString("data_name");
            // Drops the trailing dot: for a qty leaf under order then lines, nodePath is
            // order.lines.qty and the parent path is order.lines; nodePath uses data_name, never
            // the bk name.
            String parentRealPath =  parentPath.substring(0, parentPath.length() - 1);

            bkFields.put(bkName, new BkNode(bkName, parentRealPath, nodePath, parentIsArray));
        }

    }

}
