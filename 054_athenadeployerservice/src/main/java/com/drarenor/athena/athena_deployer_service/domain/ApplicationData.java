/*
 * Plain data holder whose Lombok setters return the object itself, so setter calls can be chained.
 */
package com.drarenor.athena.athena_deployer_service.domain;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@EqualsAndHashCode
public class ApplicationData {
    private String application;
    private String compileDataCode;
    private String appId;
}
