/*
 * Carries one API record's name, type, category, tenant id and gateway maps, with Lombok-generated
 * accessors.
 */
package com.drarenor.athena.uibot.esp.domain;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class EspApiDataDTO {

    private String api_name;

    private String type;

    private String category;

    private String tenant_id;

    private List<Map<String,Object>> gateway;

}
