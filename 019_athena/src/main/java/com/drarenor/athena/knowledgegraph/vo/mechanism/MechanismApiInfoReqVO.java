/*
 * Holds a mechanism API request's settings with no logic of its own; Lombok @Data generates
 * getters, setters, equals, hashCode and toString.
 */
package com.drarenor.athena.knowledgegraph.vo.mechanism;

import java.util.LinkedList;
import java.util.Map;

import lombok.Data;

@Data
public class MechanismApiInfoReqVO {

    private String mechanismCode;

    private String api;

    private String abilityType;

    private String limitConditionType;

    private String limitActionType;

    private Boolean isNeedEsp;

    /**
     * Typed as Object, so any value fits here and readers must check its type before casting.
     */
    private Object requestJson;

    private Object tableData;

    private Map<String, String> openWindow;

    private Object ability;

    private LinkedList<String> keyFieldNameList;
}
