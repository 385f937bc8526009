/*
 * Mutable bean pairing an application string with its compile-data code, app id and
 * ApplicationInfoDto; Lombok generates accessors, and chained setters return this.
 */
package com.drarenor.athena.athena_deployer_service.domain;

import com.drarenor.athena.dto.application.ApplicationInfoDto;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class ApplicationData {
    private String application;
    private String compileDataCode;
    private String appId;
    private ApplicationInfoDto applicationInfoDto;
}
