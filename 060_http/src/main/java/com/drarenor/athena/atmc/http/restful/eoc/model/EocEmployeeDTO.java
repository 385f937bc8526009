package com.drarenor.athena.atmc.http.restful.eoc.model;

import lombok.Data;

import java.util.List;

/**
 * EocEmployeeDTO
 */
@Data
public class EocEmployeeDTO {
    private String id;
    private String tenantSid;
    private List<EocEmployeeDepartDTO> depts;
    private String name;
    private String status;
    private String user;
    private String agentId;
    private String agentName;

    @Data
    public static class EocEmployeeDepartDTO {
        private String id;
        private String mainDept;
        private String name;
    }
}
