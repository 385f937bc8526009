/*
 * Request holding a scene code, two free-form parameter maps and a request type string.
 */
package com.drarenor.athena.adt.agileReport.controller.dto;

import lombok.Data;

import java.util.Map;

@Data
public class AgileDataMoreActionDTO {

    private String sceneCode;

    private Map<String, Object> eocMap;

    private Map<String, Object> fixedParams;

    private String requestType;
}
