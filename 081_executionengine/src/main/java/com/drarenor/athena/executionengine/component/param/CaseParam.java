/*
 * Fills a request field from the first matching branch of a JSON array instead of from another
 * action's data, so it reports no source. parEvalAndExclude must run first: it stores the chosen
 * value, and getData then returns that value whatever path is asked.
 */
package com.drarenor.athena.executionengine.component.param;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.executionengine.core.container.ExecuteContext;

import java.util.Map;
import java.util.Objects;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A request field whose value is chosen by branches: the first branch whose conditions all equal
 * the case input gives the value.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CaseParam extends ParamBase {
    private Map<String, Object> caseInput;
    private JSONArray caseBranches;
    private Object caseValue;

    @Override
    public String getSrcActionId(ExecuteContext context) {
        return null;
    }

    @Override
    protected String getSource() {
        return null;
    }

    @Override
    public Object getData(ExecuteContext context, String concreteJsonPath) {
        return caseValue;
    }

    @Override
    public boolean parEvalAndExclude(ExecuteContext context) {
        // With no branches at all the action is ruled out.
        if (caseBranches == null) {
            return false;
        }
        for (int i = 0; i < caseBranches.size(); i++) {
            JSONObject branch = caseBranches.getJSONObject(i);
            JSONObject condition = branch.getJSONObject("condition");
            // Values compare as strings, so input 1 matches condition "1". A missing condition
            // matches any input. A null caseInput fails every non-empty condition.
            boolean match = condition == null || condition.entrySet().stream()
                    .allMatch(e -> caseInput != null && Objects.equals(String.valueOf(caseInput.get(e.getKey())), String.valueOf(e.getValue())));
            if (match) {
                // The value stays in the field, so getData returns what the last successful
                // evaluation chose.
                caseValue = branch.get("value");
                return true;
            }
        }
        return false;
    }
}
