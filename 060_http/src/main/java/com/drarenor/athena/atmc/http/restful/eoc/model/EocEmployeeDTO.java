/*
 * An EOC employee: employee and user ids, tenant sid, name, status, the linked user and the agent
 * id and name, plus a list of department entries. Each department entry has its own id, name and
 * mainDept flag, and the nested User holds only an id and a name.
 */
package com.drarenor.athena.atmc.http.restful.eoc.model;

import lombok.Data;

import java.util.List;

/**
 * EocEmployeeDTO
 */
@Data
public class EocEmployeeDTO {
    private String id;
    private String userId;
    private Long tenantSid;
    private List<EocEmployeeDepartDTO> depts;
    private String name;
    private Boolean status;
    private User user;
    private String agentId;
    private String agentName;

    @Data
    public static class EocEmployeeDepartDTO {
        private String id;
        private Boolean mainDept;
        private String name;
    }

    @Data
    public static class User {
        private String id;
        private String name;
    }
}
