/*
 * Employee record carrying user, department and employee ids with names and a Boolean status, with
 * accessors generated by Lombok @Data.
 */
package com.drarenor.athena.atmc.http.restful.eoc.model;

import lombok.Data;

/**
 * EocDirectEmployeeDTO
 */
@Data
public class EocDirectEmployeeDTO {
    private String userId;
    private String userName;
    private String deptId;
    private String deptName;
    private String id;
    private String name;
    private Boolean status;
}
