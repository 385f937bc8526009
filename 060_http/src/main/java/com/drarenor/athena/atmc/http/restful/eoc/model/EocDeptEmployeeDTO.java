/*
 * One employee row under a department director: user, department and employee ids with their
 * names, plus a Boolean status.
 */
package com.drarenor.athena.atmc.http.restful.eoc.model;

import lombok.Data;

/**
 * EocDeptEmployeeDTO
 */
@Data
public class EocDeptEmployeeDTO {
    private String userId;
    private String userName;
    private String deptId;
    private String deptName;
    private String empId;
    private String empName;
    private Boolean status;
}
