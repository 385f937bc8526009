/*
 * Describes one report rule: the field it applies to, direction, operation, area definitions and a
 * rule value mapping, with Lombok supplying accessors.
 */
package com.drarenor.athena.show.domain.agileDataDTO;

import com.drarenor.athena.show.domain.ActionParameterMapping;
import lombok.Data;

import java.util.List;

@Data
public class AgileReportRuleInfoDTO {

    private String applyToField;

    private String direction;

    /**
     * A list, so one rule can hold several area definitions.
     */
    private List<AgileDataAreaDefine> areaDefine;

    private String operation;

    private ActionParameterMapping ruleValue;

    private String nowField;

    private String previousField;

    private String type;

    private String name;

    private String fieldsLayout;

}
