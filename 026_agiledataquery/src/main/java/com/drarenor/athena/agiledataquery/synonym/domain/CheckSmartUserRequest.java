/*
 * Request body naming a tenant and user to check.
 */
package com.drarenor.athena.agiledataquery.synonym.domain;

import lombok.Data;

@Data
public class CheckSmartUserRequest {

    private String tenantId;

    private String userId;
}
