package com.drarenor.athena.atmc.http.restful.eoc.model;

import lombok.Data;

/**
 * EocUserDeptDTO
 */
@Data
public class EocUserDeptDTO {

    @Data
    public static class EocUserDept {
    }

    @Data
    public static class EocDept {
        private String directorId;
    }
}
