/*
 * Mutable data holder whose getters, setters, equals, hashCode and toString are generated by
 * Lombok's @Data from the fields below.
 */
package com.drarenor.athena.atdm.importstatistics.application;

import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class ParamApi {

    private String from;

    private String queryApi;

    private String updateApi;

    private List<FieldDescription> paramDescription;

    private List<FieldDescription> queryRequestParmas;

    private List<FieldDescription> headerParams;

    /**
     * Defaults to false when never set, since it is a primitive boolean.
     */
    private boolean supportOperationUnit;

    private Map<String, String> operationUnitMap;

    private Object baseData;

    private ApiParamDescription apiParamDescription;

}
