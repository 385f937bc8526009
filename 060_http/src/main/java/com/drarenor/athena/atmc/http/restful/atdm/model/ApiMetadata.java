/*
 * Lombok data holder for one API action; QueryResult reads the first response field's "name".
 */
package com.drarenor.athena.atmc.http.restful.atdm.model;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class ApiMetadata {
    private String actionId;
    private String serviceName;
    private String sceneNodeType;
    private String showType;
    private String name;
    private List<Map> responseFields;
}
