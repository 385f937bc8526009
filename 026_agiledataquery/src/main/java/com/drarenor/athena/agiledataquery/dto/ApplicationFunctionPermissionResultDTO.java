/*
 * Lombok result holder with a method string, a list of function module names and a module info
 * map.
 */
package com.drarenor.athena.agiledataquery.dto;

import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class ApplicationFunctionPermissionResultDTO {

    private String method;
    private List<String> functionModules;
    /**
     * Keys are typed Object, so any key type can be stored.
     */
    private Map<Object , ApplicationModuleFunctionInfoResultDTO> moduleInfo;

}
