/*
 * Request carrying two optional 0/1 flags for saving a tenant portal.
 */
package com.drarenor.athena.semc.dto.homepage;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.Range;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class SaveTenantPortalReq implements Serializable {
    private static final long serialVersionUID = 8193174761814850831L;

    /**
     * Range accepts null, so each flag may be omitted; only non-null values outside 0..1 fail.
     */
    @Range(min=0,max=1,message = "门户类型标识不正确")
    private Integer portalType;

    @Range(min=0,max=1,message = "是否使用最近一次的门户标识不正确")
    private Integer useLatestFlag;
}
