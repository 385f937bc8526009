/*
 * Lombok data holder for a tenant, data map, project and data code request, with from and to state
 * codes, tags, done and excluded states, date features, extra info and an event id.
 */
package com.drarenor.athena.kmservice.povo;

import lombok.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Data
public class DataRequest {

    private String tenantId;

    private String dataMapId;

    private String projectCode;

    private String dataCode;

    private String fromStateCode;

    private String toStateCode;

    /**
     * Collection fields start empty rather than null, though Lombok setters can still replace them
     * with null.
     */
    private Map<String,String> tags = new HashMap<>();

    private List<String> doneStates = new ArrayList<>();

    private Boolean checked;

    private List<String> dateFeatures = new ArrayList<>();

    private List<String> excludeStateCodes = new ArrayList<>();

    private Map<String,Object> eocInfo = new HashMap<>();

    private String code;

    private String eventId;
}
