/*
 * Holds one project card record as a Lombok bean. It has both an id and a projectCardId, and its
 * state is a String rather than a number. businessUnit is a net.sf.json JSONObject, the only field
 * typed by a JSON library.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import net.sf.json.JSONObject;
import lombok.Data;

import java.time.LocalDateTime;
import java.util.Map;

/**
 * PtmProjectCardRecordDTO
 */
@Data
public class PtmProjectCardRecordDTO {
    private String personInCharge;
    private Long id;
    private String projectName;
    private String personInChargeName;
    private String tenantId;
    private String projectDefCode;
    private Long projectCardId;
    private LocalDateTime startTime;
    private LocalDateTime endTime;
    private String projectDefName;
    private String engine;
    private String state;
    private String targetName;
    private String projectWithName;
    private String projectDefWithName;
    private String projectDefPattern;
    private LocalDateTime createTime;
    private String sourceName;
    /**
     * Being a JSONObject, this field holds its values as a JSON tree rather than as a map of typed
     * fields.
     */
    private JSONObject businessUnit;
    private String sourceIds;
}
