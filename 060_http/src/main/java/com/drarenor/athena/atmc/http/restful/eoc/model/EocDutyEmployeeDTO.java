/*
 * Employee record keyed by department, employee id and user, each with a name, plus a Boolean
 * status; Lombok generates the accessors.
 */
package com.drarenor.athena.atmc.http.restful.eoc.model;

import lombok.Data;

/**
 * EocDutyEmployeeDTO
 */
@Data
public class EocDutyEmployeeDTO {
    private String deptId;
    private String deptName;
    private String id;
    private String name;
    private String userId;
    private String userName;
    private Boolean status;
}
