/*
 * Chainable Lombok data holder describing an application on a branch, with its compile data code,
 * id, common-app flag and application record.
 */
package com.drarenor.athena.dto;

import com.drarenor.athena.mongodb.domain.application.Application;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class ApplicationData {
    private String application;
    private String branch;
    private String description;
    private String compileDataCode;
    private String appId;
    private Boolean commonApp;
    private Application applicationInfoDto;


}
