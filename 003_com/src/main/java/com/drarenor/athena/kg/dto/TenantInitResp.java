/*
 * Empty Lombok data class that holds nothing.
 */
package com.drarenor.athena.kg.dto;

import lombok.Data;

@Data
public class TenantInitResp {
}
