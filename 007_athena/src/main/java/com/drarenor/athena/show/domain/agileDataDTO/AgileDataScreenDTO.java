/*
 * Plain Lombok data carrier that pairs a scene code and a request type with two string-keyed maps
 * of object values.
 */
package com.drarenor.athena.show.domain.agileDataDTO;

import lombok.Data;

import java.util.Map;

@Data
public class AgileDataScreenDTO {
    private String sceneCode;
    private Map<String,Object> eocMap;
    private Map<String,Object> fixedParams;
    private String requestType;
}
