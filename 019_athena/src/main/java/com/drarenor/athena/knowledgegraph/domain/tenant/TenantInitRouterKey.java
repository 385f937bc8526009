/*
 * Lombok @Data holder for a router key string and its integer status.
 */
package com.drarenor.athena.knowledgegraph.domain.tenant;

import lombok.Data;

@Data
public class TenantInitRouterKey {

    private String routerKey;

    private int status;

}
