/*
 * A user's selected personnel structure within a tenant, with a creation date, a numeric unique id
 * and the raw JSON data.
 */
package com.drarenor.athena.atmc.project.model;

import lombok.Data;
import net.sf.json.JSONObject;

import java.time.LocalDateTime;

/**
 * SelectedPersonnelStructureDTO
 */
@Data
public class SelectedPersonnelStructureDTO {
    private String userId;
    private String tenantId;
    private String personnelStructureId;
    private LocalDateTime createDate;
    private long uniqueId;
    private JSONObject data;
}
