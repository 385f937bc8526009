/*
 * Lombok-generated accessors carry a mechanism code and its variable map.
 */
package com.drarenor.athena.knowledgegraph.component;

import java.util.Map;

import lombok.Data;

@Data
public class ComponentApplyContext
{
    private String mechanismCode;
    private Map mechanismVariables;
}
