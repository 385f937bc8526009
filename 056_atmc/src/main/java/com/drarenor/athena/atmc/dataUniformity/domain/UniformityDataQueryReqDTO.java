/*
 * Request holder for a uniformity data query; Lombok generates its accessors, equals, hashCode and
 * toString.
 */
package com.drarenor.athena.atmc.dataUniformity.domain;

import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class UniformityDataQueryReqDTO {
    private String type;
    private String processSerialNumber;
    private Long cardId;
    private Boolean forceNeedEntityName;
    /**
     * Package-private, yet Lombok still generates its getter and setter.
     */
    List<Map<String,Object>> bkList;
}
