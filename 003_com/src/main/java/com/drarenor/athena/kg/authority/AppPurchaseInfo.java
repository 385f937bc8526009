/*
 * Carries a single tenant identifier string.
 */
package com.drarenor.athena.kg.authority;

import lombok.Data;

@Data
public class AppPurchaseInfo {

    private String tenantId;
}
