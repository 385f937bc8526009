/*
 * Holds an application's id and its secret key as plain strings.
 */
package com.drarenor.athena.agiledataquery.domain.application;

import lombok.Data;

@Data
public class TenantApplication {

    private String secretKey;

    private String id;
}
