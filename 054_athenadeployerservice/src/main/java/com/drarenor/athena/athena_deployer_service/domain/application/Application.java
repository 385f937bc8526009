/*
 * Chainable bean identifying an application by code, name and version string.
 */
package com.drarenor.athena.athena_deployer_service.domain.application;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class Application {

    private String code;

    private String name;

    private String version;
}
