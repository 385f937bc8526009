/*
 * Holds the data of one action as a mutable bean: Lombok generates getters, setters, equals,
 * hashCode and toString over every field, plus an empty constructor and one that takes every
 * field.
 */
package com.drarenor.athena.uibot.activity.domain;

import com.drarenor.athena.uibot.domain.ActionParameterMapping;
import com.drarenor.athena.uibot.domain.ActionSearchInfoMapping;
import com.drarenor.athena.uibot.domain.ActionServiceId;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class Action implements Serializable {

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

    private Boolean isCustomize;

    private String type;

    private String schema;

    private List<ActionSearchInfoMapping> searchInfos;
}
