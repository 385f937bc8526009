/*
 * Turns a solution step criteria into a version-2 trans rule with three steps in a fixed chain:
 * spread_1, then polymerize_2 with isTruncateKey, then the requested technique. The technique step
 * is filled from the schema: a nested condition tree for filter, the distinct fields for distinct,
 * and group fields with statistics for group. Any other technique stops the conversion with a
 * verification exception before the rule is built.
 */
package com.drarenor.athena.executionengine.service.facade.convert.trans.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.executionengine.enumtype.ErrorCodeEnum;
import com.drarenor.athena.executionengine.service.facade.convert.trans.ITransDefinitionConvertor;
import com.drarenor.athena.executionengine.util.ExceptionUtils;

import org.springframework.stereotype.Service;

/**
 * Turns a solution step criteria ({"technique":..., "schema":...}) into a trans rule. The data
 * comes as {dataKey: rows}, so the rule first spreads it into rows and drops the key prefix
 * (polymerize with isTruncateKey), then runs the technique: filter, distinct or group.
 */
@Service
public class TransDefinitionConvertor implements ITransDefinitionConvertor {

    @Override
    public JSONObject convert(JSONObject input) {
        String technique = input.getString("technique");
        JSONObject schema = input.getJSONObject("schema");
        JSONObject step = new JSONObject(true);
        // The name ends in "_3" because the technique is the third step; for example, "filter_3"
        // is also the target of the second order edge.
        step.put("name", technique + "_3");
        if ("filter".equals(technique)) {
            step.put("technique", "filter");
            step.put("isEject", false);
            step.put("condition", toCondition(schema.getString("logic"), schema.getJSONArray("children")));
        } else if ("distinct".equals(technique)) {
            step.put("technique", "distinct");
            step.put("fields", schema.getJSONArray("distinctFields"));
        } else if ("group".equals(technique)) {
            step.put("technique", "group");
            step.put("condition", toGroupCondition(schema));
        } else {
            // An unknown or null technique throws here, naming the technique in the error.
            throw ExceptionUtils.buildVerificationException(ErrorCodeEnum.TRANS_RULE_DEFINE_ERROR, technique);
        }
        JSONObject spread = new JSONObject(true);
        spread.put("name", "spread_1");
        spread.put("technique", "spread");
        JSONObject truncate = new JSONObject(true);
        truncate.put("name", "polymerize_2");
        truncate.put("technique", "polymerize");
        truncate.put("isTruncateKey", true);

        JSONObject rule = new JSONObject(true);
        rule.put("version", "2");
        // Steps are listed in run order, and the order array repeats that order as from/to edges:
        // spread_1 to polymerize_2 to the technique step.
        rule.put("step", new JSONArray().fluentAdd(spread).fluentAdd(truncate).fluentAdd(step));
        rule.put("order", new JSONArray().fluentAdd(order("spread_1", "polymerize_2")).fluentAdd(order("polymerize_2", step.getString("name"))));
        return rule;
    }

    private JSONObject order(String from, String to) {
        return new JSONObject(true).fluentPut("from", from).fluentPut("to", to);
    }

    /**
     * Filter children {left, operator, right[], logic, children} become trans filter items; the
     * right side is a field (column) or a constant, several constants are joined with commas.
     */
    private JSONObject toCondition(String logic, JSONArray children) {
        JSONArray items = new JSONArray();
        for (int i = 0; children != null && i < children.size(); i++) {
            JSONObject child = children.getJSONObject(i);
            // A child with a non-empty "children" list becomes a nested condition with its own
            // logic, and its left/right fields are ignored.
            if (child.getJSONArray("children") != null && !child.getJSONArray("children").isEmpty()) {
                items.add(toCondition(child.getString("logic"), child.getJSONArray("children")));
                continue;
            }
            JSONObject left = child.getJSONObject("left");
            JSONArray rights = child.getJSONArray("right");
            StringBuilder right = new StringBuilder();
            String type = "constant";
            // Right-side entries without a dataObject are skipped, and one "field" entry marks the
            // whole item as "column".
            for (int j = 0; rights != null && j < rights.size(); j++) {
                JSONObject dataObject = rights.getJSONObject(j).getJSONObject("dataObject");
                if (dataObject == null) {
                    continue;
                }
                if ("field".equals(dataObject.getString("contentType"))) {
                    type = "column";
                }
                // Rights with constant contents "A" and "B" give right "A,B" and type "constant";
                // an empty or absent right list gives "".
                right.append(right.length() > 0 ? "," : "").append(dataObject.getString("content"));
            }
            JSONObject item = new JSONObject(true);
            item.put("logitype", "single");
            // A missing left side leaves both left and its value type null.
            item.put("left", left == null ? null : left.getString("content"));
            item.put("left_value_type", left == null ? null : left.getString("dataType"));
            item.put("op", child.getString("operator"));
            item.put("right", right.toString());
            item.put("type", type);
            items.add(item);
        }
        // A null logic defaults to "and" at every nesting level.
        return new JSONObject(true).fluentPut("logitype", logic == null ? "and" : logic).fluentPut("items", items);
    }

    /**
     * functionFields {method, fields, newFields} become group statistics.
     */
    private JSONObject toGroupCondition(JSONObject schema) {
        JSONArray statistics = new JSONArray();
        JSONArray functionFields = schema.getJSONArray("functionFields");
        for (int i = 0; functionFields != null && i < functionFields.size(); i++) {
            JSONObject function = functionFields.getJSONObject(i);
            JSONObject statistic = new JSONObject(true);
            statistic.put("statisticalMethod", function.getString("method"));
            statistic.put("statisticalFields", function.getJSONArray("fields"));
            // The schema's "newFields" is read as a single string and written as "newField".
            statistic.put("newField", function.getString("newFields"));
            statistic.put("type", function.getString("valueType"));
            statistics.add(statistic);
        }
        // Group fields are copied as given; an absent functionFields list gives an empty
        // statistics array.
        return new JSONObject(true).fluentPut("fields", schema.getJSONArray("groupFields")).fluentPut("statistics", statistics);
    }
}
