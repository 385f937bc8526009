/*
 * Bundles one application's publish entities, branch, description, compile data code, app id and
 * application info. DeployParamV3 carries a list of these, and the chained setters let all fields
 * be set in one expression.
 */
package com.drarenor.athena.athenadeployer.domain;

import java.util.List;

import com.drarenor.athena.athenadeployer.domain.deploy.PublishEntity;

import com.drarenor.athena.dto.application.ApplicationInfoDto;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class ApplicationData {
    private List<PublishEntity> publishEntityList;
    private String description;
    private String branch;
    private String application;
    private String compileDataCode;
    private String appId;
    private ApplicationInfoDto applicationInfoDto;
}
