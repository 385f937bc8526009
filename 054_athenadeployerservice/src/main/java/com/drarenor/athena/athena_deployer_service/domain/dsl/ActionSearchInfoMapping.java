/*
 * Plain data holder for one search setting, with Lombok-generated getters, setters, equals,
 * hashCode and toString.
 */
package com.drarenor.athena.athena_deployer_service.domain.dsl;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class ActionSearchInfoMapping {

    private String searchField;
    private String dataType;
    private List<Map<String,Object>> options;
    /**
     * Typed as Object, so any value type can be stored here.
     */
    private Object searchValue;
    private String paramType;
    private String searchOperator;
}
