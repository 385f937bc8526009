/*
 * Mutable holder pairing an api string with its data-fetch query action, display map and update
 * schema entries; Lombok generates accessors, value equality and toString.
 */
package com.drarenor.athena.atdm.activity.domain;

import java.util.List;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class TmOperationAPIDefine {
    private TmQueryAction getDataAction;
    private String api;
    private Map<String, Object> display;
    private List<Map<String, Object>> updateSchema ;
}
