/*
 * Builds the serializable tab-and-area structure that explains how a metric query was interpreted,
 * from loosely typed request maps and a map of localized labels. Each outer static builder makes
 * one tab with a fixed id: 1 for the schema explanation, 2 for the process flow and 3 for the
 * generated SQL. Each delegates every area to a static factory on AreaInfo, which sets type,
 * title, display mode and collapse flag, then fills either a ValueInfo list or a selectValue map.
 * Tabs 2 and 3 also carry a tree selector list from the caller, which replaceMetricNamesAndIds can
 * reshape into title/key nodes.
 */
package com.drarenor.athena.agiledataecho.dto.mongodb.metric;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.Data;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

@Data
public class MetricCheckResDTO implements Serializable {

    private List<Tabs> tabs;

    /**
     * Only the process-flow and SQL tab builders set hasTreeList to true and attach a selectList;
     * the schema tab leaves both at their defaults.
     */
    @Data
    public static class Tabs {
        private String tabTile;
        private int tabId;
        private boolean hasTreeList;
        private List<AreaInfo> areas;
        private List<Map<String, Object>> selectList;
    }

    /**
     * Type 0 areas carry their content in values, while the type 1 area built by assembleGetSQL
     * carries it in selectValue; display is "line", "row" or "flow" in the builders shown.
     */
    @Data
    public static class AreaInfo {
        private int type;
        private String title;
        private String display;
        /**
         * For a boolean field named isCollapse, Lombok generates setCollapse/isCollapse, which is
         * why the builders call setCollapse.
         */
        private boolean isCollapse;
        private List<ValueInfo> values;
        private Map<String, Object> selectValue;


        /**
         * Builds a single-line, non-collapsed area with one copyable text value; a null appName is
         * stored as is, and the title is null if the label map lacks "appName".
         */
        public static AreaInfo assembleAppName(String appName, Map<String, String> multilingualMap) {
            AreaInfo areaInfo = new AreaInfo();
            areaInfo.setType(0);
            areaInfo.setTitle(multilingualMap.get("appName"));
            areaInfo.setDisplay("line");
            areaInfo.setCollapse(false);
            List<ValueInfo> values = new ArrayList<>();
            ValueInfo applicationName = new ValueInfo();
            applicationName.setCopy(true);
            applicationName.setValueType("text");
            applicationName.setValue(appName);
            values.add(applicationName);
            areaInfo.setValues(values);
            return areaInfo;
        }

        /**
         * Same shape as assembleAppName, but labelled with "appCode" and holding the application
         * code.
         */
        public static AreaInfo assembleAppCode(String appCode, Map<String, String> multilingualMap) {
            AreaInfo areaInfo = new AreaInfo();
            areaInfo.setType(0);
            areaInfo.setTitle(multilingualMap.get("appCode"));
            areaInfo.setDisplay("line");
            areaInfo.setCollapse(false);
            List<ValueInfo> values = new ArrayList<>();
            ValueInfo applicationCode = new ValueInfo();
            applicationCode.setCopy(true);
            applicationCode.setValueType("text");
            applicationCode.setValue(appCode);
            values.add(applicationCode);
            areaInfo.setValues(values);
            return areaInfo;
        }

        /**
         * Lists the synonym matches found under "synonymMatching" in the debug info, one line per
         * match, in a collapsible row area.
         */
        public static AreaInfo assembleSameWord(Map<String, Object> debugInfoMap, Map<String, String> multilingualMap) {
            AreaInfo areaInfo = new AreaInfo();
            areaInfo.setType(0);
            areaInfo.setTitle(multilingualMap.get("sameWord"));
            areaInfo.setDisplay("row");
            areaInfo.setCollapse(true);
            List<ValueInfo> values = new ArrayList<>();
            ValueInfo logic = new ValueInfo();

            logic.setCopy(true);
            logic.setValueType("text");
            // The value is added before the input checks, so empty or missing debug info still
            // yields one ValueInfo whose value stays null.
            values.add(logic);
            areaInfo.setValues(values);
            if (MapUtils.isEmpty(debugInfoMap)) {
                return areaInfo;
            }
            // Unchecked cast: a non-list value under "synonymMatching" throws ClassCastException
            // here.
            List<Map<String, Object>> sameWordList = (List<Map<String, Object>>) debugInfoMap.get("synonymMatching");
            if (CollectionUtils.isEmpty(sameWordList)) {
                return areaInfo;
            }
            StringBuilder builder = new StringBuilder();
            // Example: matchWord "revenue", standardWord "sales", entityType "metric", matchTip
            // "maps to" and entityTip "type" produce 【revenue】-maps to->【sales】(type:metric); with
            // no matchWord the line is 【sales】(description label).
            sameWordList.stream().forEach(item -> {
                String matchWord = MapUtils.getString(item, "matchWord");
                String standardWord = MapUtils.getString(item, "standardWord");
                String entityType = MapUtils.getString(item, "entityType");
                String matchTip = MapUtils.getString(multilingualMap, "matchTip");
                String entityTip = MapUtils.getString(multilingualMap, "entityTip");
                String description = MapUtils.getString(multilingualMap, "description");
                if (StringUtils.isNotEmpty(matchWord)) {
                    builder.append("【").append(matchWord).append("】");
                    builder.append("-").append(matchTip).append("->");
                    builder.append("【").append(standardWord).append("】");
                    if (StringUtils.isNotEmpty(entityType)) {
                        builder.append("(").append(entityTip).append(":").append(entityType).append(")");
                    }
                } else {
                    builder.append("【").append(standardWord).append("】");
                    builder.append("(").append(description).append(")");
                }
                // Every entry ends with a newline and the last one is stripped afterwards, so two
                // entries are joined by exactly one line break.
                builder.append("\n");
            });
            String sameWord = builder.toString();
            sameWord = StringUtils.removeEnd(sameWord, "\n");
            logic.setValue(sameWord);
            return areaInfo;
        }

        /**
         * semantic must be non-null because isEmpty is called on it; assembleSchemaExplain
         * substitutes an empty map for a null one. A missing key gives a null value, and a
         * non-string value throws ClassCastException.
         */
        public static AreaInfo assembleValueLogic(Map<String, Object> semantic, Map<String, String> multilingualMap) {
            String semanticSqlDescription = "";
            if (!semantic.isEmpty()) {
                semanticSqlDescription = (String) semantic.get("semanticSqlDescription");
            }

            AreaInfo areaInfo = new AreaInfo();
            areaInfo.setType(0);
            areaInfo.setTitle(multilingualMap.get("valueLogic"));
            areaInfo.setDisplay("row");
            areaInfo.setCollapse(true);
            List<ValueInfo> values = new ArrayList<>();
            ValueInfo logic = new ValueInfo();
            logic.setCopy(true);
            logic.setValueType("text");
            logic.setValue(semanticSqlDescription);
            values.add(logic);
            areaInfo.setValues(values);
            return areaInfo;
        }

        /**
         * Mirrors assembleValueLogic, reading "semanticSql" and using the "sql" label as title.
         */
        public static AreaInfo assembleSql(Map<String, Object> semantic, Map<String, String> multilingualMap) {
            String semanticSql = "";
            if (!semantic.isEmpty()) {
                semanticSql = (String) semantic.get("semanticSql");
            }

            AreaInfo areaInfo = new AreaInfo();
            areaInfo.setType(0);
            areaInfo.setTitle(multilingualMap.get("sql"));
            areaInfo.setDisplay("row");
            areaInfo.setCollapse(true);
            List<ValueInfo> values = new ArrayList<>();
            ValueInfo sql = new ValueInfo();
            sql.setCopy(true);
            sql.setValueType("text");
            sql.setValue(semanticSql);
            values.add(sql);
            areaInfo.setValues(values);
            return areaInfo;
        }

        /**
         * Has no values list: the caller's selectValue map is attached directly as the flow data,
         * under the "valueLogic" label.
         */
        public static AreaInfo assembleProcessFlow(Map<String, Object> selectValue, Map<String, String> multilingualMap) {
            AreaInfo areaInfo = new AreaInfo();
            areaInfo.setType(0);
            areaInfo.setTitle(multilingualMap.get("valueLogic"));
            areaInfo.setDisplay("flow");
            areaInfo.setCollapse(true);
            areaInfo.setSelectValue(selectValue);
            return areaInfo;
        }

        /**
         * Flattens each list-valued entry of selectValue into rows of title, query text and copy
         * flag. Non-list entries are dropped, as are keys whose list has no inner map containing
         * "query".
         */
        public static AreaInfo assembleGetSQL(Map<String, Object> selectValue, Map<String, String> multilingualMap) {
            Map<String, Object> newMap = new HashMap<>();
            for (Map.Entry<String, Object> entry : selectValue.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();

                if (value instanceof List) {
                    List<Map<String, Object>> originalList = (List<Map<String, Object>>) value;
                    List<Map<String, Object>> newList = new ArrayList<>();

                    for (Map<String, Object> innerMap : originalList) {
                        if (innerMap.containsKey("query")) {
                            // Unchecked cast: the "query" value must be a list of strings, or
                            // iteration fails.
                            List<String> queryList = (List<String>) innerMap.get("query");

                            // Produces one row per query string. Example: actionName "Load",
                            // actionId 7 and queries ["q1","q2"] give two rows titled "Load (7)";
                            // when both are null or the text "null", the title becomes " ()".
                            for (String query : queryList) {
                                Object actionName = innerMap.get("actionName");
                                if (Objects.isNull(actionName) || "null".equals(String.valueOf(actionName))) {
                                    actionName = "";
                                }
                                Object actionId = innerMap.get("actionId");
                                if (Objects.isNull(actionId) || "null".equals(String.valueOf(actionId))) {
                                    actionId = "";
                                }
                                Map<String, Object> newInnerMap = new HashMap<>();
                                newInnerMap.put("title", actionName + " (" + actionId + ")");
                                newInnerMap.put("value", query);
                                newInnerMap.put("copy", true);
                                newList.add(newInnerMap);
                            }
                        }
                    }
                    // Keys that produced no rows are left out, so the outer builder can drop the
                    // area when nothing remains.
                    if (!newList.isEmpty()) {
                        newMap.put(key, newList);
                    }
                }

            }

            AreaInfo areaInfo = new AreaInfo();
            // Type 1 marks selectValue as the content holder; this area has an empty title and no
            // values list.
            areaInfo.setType(1);
            areaInfo.setTitle("");
            areaInfo.setDisplay("row");
            areaInfo.setCollapse(true);
            areaInfo.setSelectValue(newMap);
            return areaInfo;
        }

        /**
         * Mirrors assembleValueLogic, reading the "explain4Gpt" entry and using the "idea" label.
         */
        public static AreaInfo assembleIdea(Map<String, Object> semanticData, Map<String, String> multilingualMap) {
            String ideaStr = "";
            if (!semanticData.isEmpty()) {
                ideaStr = (String) semanticData.get("explain4Gpt");
            }

            AreaInfo areaInfo = new AreaInfo();
            areaInfo.setType(0);
            areaInfo.setTitle(multilingualMap.get("idea"));
            areaInfo.setDisplay("row");
            areaInfo.setCollapse(true);
            List<ValueInfo> values = new ArrayList<>();
            ValueInfo idea = new ValueInfo();
            idea.setCopy(true);
            idea.setValueType("text");
            idea.setValue(ideaStr);
            values.add(idea);
            areaInfo.setValues(values);
            return areaInfo;
        }

        /**
         * Lombok maps the isCopy field to setCopy/isCopy, which is why the builders call setCopy.
         */
        @Data
        public static class ValueInfo {
            private String value;
            private String valueType;
            private boolean isCopy;
        }

    }

    /**
     * Builds tab 1 from the request's app name and code plus its "semantic" and "debugInfo" maps;
     * casts of appCode and appName fail if they are not strings.
     */
    public static Tabs assembleSchemaExplain(Map<String, Object> request, Map<String, String> multilingualMap) {

        String appCode = (String) request.get("appCode");
        String appName = (String) request.get("appName");
        String metricId = (String) request.get("metricId");
        String schema = multilingualMap.get("schema");

        Object semantic = request.get("semantic");
        Object debugInfo = request.get("debugInfo");
        // A null "semantic" or "debugInfo" is replaced by an empty map, so the area builders'
        // isEmpty calls do not throw; non-map values throw ClassCastException.
        Map<String, Object> semanticData = (Objects.nonNull(request.get("semantic"))) ? (Map<String, Object>) semantic : new HashMap<>();
        Map<String, Object> debugInfoData = (Objects.nonNull(request.get("debugInfo"))) ? (Map<String, Object>) debugInfo : new HashMap<>();

        Tabs schemaExplain = new Tabs();
        schemaExplain.setTabId(1);
        schemaExplain.setTabTile(schema);

        AreaInfo name = AreaInfo.assembleAppName(appName, multilingualMap);

        AreaInfo code = AreaInfo.assembleAppCode(appCode, multilingualMap);

        AreaInfo sameWord = AreaInfo.assembleSameWord(debugInfoData, multilingualMap);

        AreaInfo idea = AreaInfo.assembleIdea(semanticData, multilingualMap);

        AreaInfo valueLogic = AreaInfo.assembleValueLogic(semanticData, multilingualMap);

        AreaInfo sql = AreaInfo.assembleSql(semanticData, multilingualMap);


        // Areas are always added in a fixed order: name, code, synonyms, idea, value logic, SQL.
        List<AreaInfo> areaInfos = new ArrayList<>();
        areaInfos.add(name);
        areaInfos.add(code);
        areaInfos.add(sameWord);
        areaInfos.add(idea);
        areaInfos.add(valueLogic);
        areaInfos.add(sql);
        schemaExplain.setAreas(areaInfos);
        return schemaExplain;
    }

    /**
     * Builds tab 2; selectList is attached as passed, and selectValue must be non-null because its
     * emptiness is checked below.
     */
    public static Tabs assembleProcessFlow(List<Map<String, Object>> selectList, Map<String, Object> selectValue, Map<String, String> multilingualMap) {
        Tabs processFlow = new Tabs();
        processFlow.setTabId(2);
        processFlow.setTabTile(multilingualMap.get("processFlow"));
        processFlow.setHasTreeList(true);
        processFlow.setSelectList(selectList);
        AreaInfo processFlowData = AreaInfo.assembleProcessFlow(selectValue, multilingualMap);

        List<AreaInfo> areaInfos = new ArrayList<>();
        // The flow area is added only when selectValue has entries, so an empty selection gives a
        // tab with an empty areas list.
        if (!processFlowData.selectValue.isEmpty()) {
            areaInfos.add(processFlowData);
        }
        processFlow.setAreas(areaInfos);
        return processFlow;
    }

    /**
     * Builds tab 3; the selectList is attached as passed, and selectValue is flattened into query
     * rows first.
     */
    public static Tabs assembleGetSQL(List<Map<String, Object>> selectList, Map<String, Object> selectValue, Map<String, String> multilingualMap) {
        Tabs sql = new Tabs();
        sql.setTabId(3);
        sql.setTabTile(multilingualMap.get("getSql"));
        sql.setHasTreeList(true);
        sql.setSelectList(selectList);
        AreaInfo sqlData = AreaInfo.assembleGetSQL(selectValue, multilingualMap);

        List<AreaInfo> areaInfos = new ArrayList<>();
        // Checks the flattened map, not the input, so a selection with no query entries also gives
        // an empty areas list.
        if (!sqlData.selectValue.isEmpty()) {
            areaInfos.add(sqlData);
        }
        sql.setAreas(areaInfos);
        return sql;
    }

    /**
     * Returns a new tree in which uuid becomes "key" and metricName is copied to "title"; a null
     * or empty input gives an empty list.
     */
    public static List<Map<String, Object>> replaceMetricNamesAndIds(List<Map<String, Object>> selectList) {

        List<Map<String, Object>> newSelectList = new ArrayList<>();
        if (CollectionUtils.isEmpty(selectList)) {
            return newSelectList;
        }
        for (Map<String, Object> item : selectList) {
            Map<String, Object> newItem = new HashMap<>();

            // Copy items that are not metricId or uuid
            for (Map.Entry<String, Object> entry : item.entrySet()) {
                // Every other key is copied, including metricName and a children entry that is
                // replaced below.
                if (!"metricId".equals(entry.getKey()) && !"uuid".equals(entry.getKey())) {
                    newItem.put(entry.getKey(), entry.getValue());
                }
            }

            // Add "title" and "key" if they exist
            if (item.containsKey("metricName")) {
                // Example: {metricId:"m1", uuid:"u1", metricName:"GMV"} becomes {metricName:"GMV",
                // title:"GMV", key:"u1"}; a null name becomes the text "null".
                newItem.put("title", String.valueOf(item.get("metricName")));
            }
            if (item.containsKey("uuid")) {
                newItem.put("key", item.get("uuid"));
            }

            // The node is added before its children are processed; the later put still shows in
            // the list because the same map is referenced.
            newSelectList.add(newItem);
            // Process children recursively
            if (item.containsKey("children")) {
                // Unchecked cast: a non-list children value throws here. A null children list
                // keeps the copied null, and recursion depth follows the tree depth.
                List<Map<String, Object>> childrenList = (List<Map<String, Object>>) item.get("children");
                if (childrenList != null) {
                    List<Map<String, Object>> newChildrenList = replaceMetricNamesAndIds(childrenList);
                    newItem.put("children", newChildrenList);
                }
            }

        }

        return newSelectList;
    }


}
