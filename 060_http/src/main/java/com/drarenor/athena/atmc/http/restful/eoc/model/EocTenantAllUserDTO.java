package com.drarenor.athena.atmc.http.restful.eoc.model;

import lombok.Data;

/**
 * EocTenantAllUserDTO
 */
@Data
public class EocTenantAllUserDTO {

    @Data
    public static class EocUserDTO {
    }
}
