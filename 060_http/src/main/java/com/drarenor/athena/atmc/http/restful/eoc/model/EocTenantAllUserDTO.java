/*
 * Empty outer class whose nested EocUserDTO holds one tenant user: employee id and name, user id
 * and name, department, status and a numeric sid.
 */
package com.drarenor.athena.atmc.http.restful.eoc.model;

import lombok.Data;

/**
 * EocTenantAllUserDTO
 */
@Data
public class EocTenantAllUserDTO {

    @Data
    public static class EocUserDTO {
        private String id;
        private String name;
        private String userId;
        private String userName;
        private String deptId;
        private String deptName;
        private Boolean status;
        private Long sid;
    }
}
