/*
 * Tenant details with getters, setters, equals, hashCode and toString generated by Lombok's @Data.
 */
package com.drarenor.athena.dto;

import lombok.Data;

@Data
public class TenantDetailDto {
    /**
     * sid is a Long while id is a String, so they are separate identifiers. Boxed fields may be
     * null when no value is set.
     */
    private Long sid;
    private String id;
    private String name;
    private String customerId;
    private String potentialCustomerId;
    private Integer confirm;
    private Integer enterpriseType;
    private Boolean testTenant;
    private Boolean experience;

    private String teamId;
    private String defaultLanguage;
    private Boolean isv;
    private Integer isvApplyStatus;

    private String status;

    private String imageUrl;

    private Integer isDefault;

}
