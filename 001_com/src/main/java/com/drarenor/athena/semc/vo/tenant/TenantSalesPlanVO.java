/*
 * Serializable Lombok data type whose only field is the static serialVersionUID.
 */
package com.drarenor.athena.semc.vo.tenant;

import lombok.Data;

import java.io.Serializable;

@Data
public class TenantSalesPlanVO implements Serializable {

    private static final long serialVersionUID = 1L;
}
