/*
 * Pairs an application id with its secret key in a data class.
 */
package com.drarenor.athena.knowledgegraph.domain.application;

import lombok.Data;

@Data
public class TenantApplication {

    private String secretKey;

    private String id;
}
