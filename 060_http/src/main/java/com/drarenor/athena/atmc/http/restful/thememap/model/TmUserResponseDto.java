/*
 * Holds one user's ids and names for the user, department and employee, plus a boxed status flag
 * that may be null.
 */
package com.drarenor.athena.atmc.http.restful.thememap.model;

import lombok.Data;

/**
 * TmUserResponseDto
 */
@Data
public class TmUserResponseDto {
    private String userId;
    private String userName;
    private String deptId;
    private String empId;
    private Boolean status;
    private String deptName;
    private String empName;
}
