/*
 * Collects the settings of every step kind in one Lombok bean; each step reads only the fields its
 * technique uses, as InputStep does with path and nullDefaultConstruct.
 */
package com.drarenor.athena.executionengine.trans.pojo.element;

import com.drarenor.athena.executionengine.trans.pojo.dto.CalculateRuleDto;

import java.util.List;

import lombok.Data;

/**
 * One parsed step of a trans rule; which fields are filled depends on the technique.
 */
@Data
public class StepElement {
    private String technique;
    private String name;
    private String type;
    /**
     * Raw List types fix no element type, so readers must cast what they take out.
     */
    private List fields;
    private List rules;
    private List<NumberRangeRuleElement> rule;
    private List<Statistic> statistics;
    private List<CollectCondition> collectConditions;
    private List<CalculateRuleDto> calculateRuleDtoList;
    private List<RuntimeInfoElement> runtimeInfoStepRule;
    private boolean truncateKey;
    private boolean returnAll;
    /**
     * A Boolean object, unlike truncateKey and returnAll, so it stays null when unset.
     */
    private Boolean isEject;
    private String nullJudge;
    private String variableName;
    private String eocLevel;
    private String path;
    /**
     * Read by InputStep: "list" or "map", in any case, replaces missing data with an empty
     * collection; any other value lets the step fail as data-null.
     */
    private String nullDefaultConstruct;
    private String dataLt;
    private String dataRt;
    private boolean enableOnFieldCompletion;
    private List<String> leftFields;
    private List<String> rightFields;
    private List<JoinSelectElement> selectLtFields;
    private List<JoinSelectElement> selectRtFields;
    private String newField;
    private String column;
    private String defaultValue;
    private String defaultValueType;
    private String defaultValueDataType;
}
