/*
 * Chainable parameters for a form schema delete: token, appToken and the formId to remove.
 */
package com.drarenor.athena.athena_deployer_service.domain.param;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class DeleteFormSchemaParam {

    private String token;

    private String appToken;

    private String formId;
}
