/*
 * Holds tenant details with Lombok-generated accessors whose setters return this for chaining,
 * while equals, hashCode and toString cover every field; judgeCustomerTenant reads the nullable
 * customer flag.
 */
package com.drarenor.athena.domain.pagedesign;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@ToString
@NoArgsConstructor
@EqualsAndHashCode
public class TenantInfo {

    @Schema(description = "租户id")
    private String tenantId;

    private Long tenantSid;

    @Schema(description = "客服代号")
    private String customId;

    @Schema(description = "云")
    private String serviceId;

    private String serviceName;

    @Schema(description = "租户名")
    private String tenantName;

    @Schema(description = "是否客户租户")
    private Boolean customerTenant;

    /**
     * Unboxes the flag without a NullPointerException: null and false both give false, and only
     * Boolean.TRUE gives true.
     */
    public Boolean judgeCustomerTenant() {
        return customerTenant != null && customerTenant;
    }
}
