/*
 * Lombok data holder for one employee record with identity and contact fields.
 */
package com.drarenor.athena.manager.eoc.sdk.meta.dto.response;

import lombok.Data;

/**
 * 员工信息
 */
@Data
public class EocEmployeeDTO {
    private String id;
    private String name;
    private String userId;
    private String email;
    private String telephone;
}
