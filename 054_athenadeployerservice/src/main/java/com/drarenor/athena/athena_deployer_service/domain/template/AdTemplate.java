/*
 * Chainable bean holding a template id and a tenant id.
 */
package com.drarenor.athena.athena_deployer_service.domain.template;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * SC 派工模板
 */
@Data
@Accessors(chain = true)
public class AdTemplate {

    private String id;

    private String tenantId;
}
