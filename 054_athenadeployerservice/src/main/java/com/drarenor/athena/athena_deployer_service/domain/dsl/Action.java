/*
 * Holds one action's settings as a plain serializable bean, with accessors, equals, hashCode and
 * toString generated by Lombok.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The all-arguments constructor takes the fields in declaration order, so reordering or adding
 * fields changes its parameter list.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Action  implements Serializable {

    private String title;

    private String actionId;

    private String actionType;

    private String invokeType;

    private String category;

    private ActionServiceId serviceId;

    private Map<String, Object> paras;

    private Map<String, String> businessUnit;

    private List<ActionParameterMapping> actionParams;

    private Map<String, Object> extendedFields;

    private List<Map> appendRowBusinessUnitSelect;

    private String trackCode;

    /**
     * Boxed Boolean, so it stays null when unset rather than defaulting to false.
     */
    private Boolean isCustomize;

    // 表單類型
    private String type;

    private String schema;
    private List<ActionSearchInfoMapping> searchInfos;
}
