/*
 * Builds trans steps through static factories. Each factory sets the technique and name, then only
 * the definition part that technique uses: condition for filter, having and group; fields for
 * distinct; rule for calculate; type and fields for chooseColumn.
 */
package com.drarenor.athena.executionengine.model.trans;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * One step of a trans rule in the form the trans engine reads: technique, name and the
 * technique's definition (condition, fields, rule, type).
 */
@Data
public class StepElement {
    private String technique;
    private String name;
    private Map<String, Object> condition;
    /**
     * A raw list: chooseColumn passes it untyped, while distinct fills it with field names.
     */
    private List fields;
    private List<String> rule;
    private String type;

    /**
     * Private, so every step starts from a factory; technique and name are the only fields set in
     * every case.
     */
    private static StepElement build(String technique, String name) {
        StepElement stepElement = new StepElement();
        stepElement.setTechnique(technique);
        stepElement.setName(name);
        return stepElement;
    }

    /**
     * Spread and truncateKey carry no definition beyond technique and name.
     */
    public static StepElement buildSpread(String name) {
        return build("spread", name);
    }

    public static StepElement buildTruncateKey(String name) {
        return build("truncateKey", name);
    }

    public static StepElement buildFilter(String name, Map<String, Object> condition) {
        StepElement stepElement = build("filter", name);
        stepElement.setCondition(condition);
        return stepElement;
    }

    /**
     * A having condition filters the grouped rows.
     */
    public static StepElement buildHaving(String name, Map<String, Object> condition) {
        // Uses the filter technique, so the result is identical to a buildFilter step with the
        // same arguments.
        return buildFilter(name, condition);
    }

    public static StepElement buildGroup(String name, Map<String, Object> condition) {
        StepElement stepElement = build("group", name);
        stepElement.setCondition(condition);
        return stepElement;
    }

    public static StepElement buildDistinct(String name, List<String> fields) {
        StepElement stepElement = build("distinct", name);
        stepElement.setFields(fields);
        return stepElement;
    }

    public static StepElement buildCalculate(String name, List<String> rule) {
        StepElement stepElement = build("calculate", name);
        stepElement.setRule(rule);
        return stepElement;
    }

    /**
     * The type value is passed through unchecked; the chooseColumn technique decides what it
     * means.
     */
    public static StepElement buildChoose(String name, String type, List fields) {
        StepElement stepElement = build("chooseColumn", name);
        stepElement.setType(type);
        stepElement.setFields(fields);
        return stepElement;
    }
}
